/*
 * Sets up the health screen with a titled top bar and a refresh layout. The activity is itself the
 * refresh and load-more listener: pull-to-refresh calls initData and load-more calls loadMore.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.content.Context
import android.content.Intent
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_my_health.*

class MyHealthActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {

    var pageNumber = 1

    var pageSize = 10

    var isLastPager = false

    companion object {
        /**
         * Launches this screen from any Context.
         */
        fun startMyHealthActivity(context: Context) {
            context.startActivity(Intent(context, MyHealthActivity::class.java))
        }
    }

    override fun initView() {
        mTopBar.setTitle("健康")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        // Passing this activity means onRefresh and onLoadMore below receive the layout's
        // gestures.
        my_health_srl.setOnRefreshListener(this)
        my_health_srl.setOnLoadMoreListener(this)
    }

    override fun start() {
    }

    override fun initData() {
    }


    private fun loadMore() {
    }

    override fun layoutId(): Int = R.layout.activity_my_health


    override fun onRefresh(refreshLayout: RefreshLayout?) {
        initData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout?) {
        loadMore()
    }


}
