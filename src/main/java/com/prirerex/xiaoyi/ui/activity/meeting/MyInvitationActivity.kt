/*
 * Sets up an invitations screen with a titled top bar whose back button closes it. A refresh
 * layout delivers refresh and load-more callbacks to this activity itself. A linear list is shown
 * through MyInvitationAdapter, built lazily from list.
 */
package com.prirerex.xiaoyi.ui.activity.meeting

import androidx.recyclerview.widget.LinearLayoutManager

import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.ext.init
import com.prirerex.xiaoyi.ext.setNbOnItemClickListener
import com.prirerex.xiaoyi.ui.adapter.doctor.MyInvitationAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_invitation.*

class MyInvitationActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {

    var list: List<String>? = null
    // The cast keeps a null list as null, so the adapter receives null while list is unset.
    private val myAdapter: MyInvitationAdapter by lazy { MyInvitationAdapter(list as MutableList<String>?) }

    override fun layoutId(): Int = R.layout.activity_invitation

    override fun initView() {
        mTopBar.setTitle("我的邀请")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        invitation_srl.setOnRefreshListener(this)
        invitation_srl.setOnLoadMoreListener(this)
        myAdapter.setNbOnItemClickListener { _, _, _ ->

        }
        // This first touch of myAdapter is what creates it.
        invitation_rv.init(LinearLayoutManager(this), myAdapter, true)

    }

    override fun initData() {
    }

    override fun onRefresh(refreshLayout: RefreshLayout?) {
    }

    override fun onLoadMore(refreshLayout: RefreshLayout?) {
    }

    private fun loadMore(){

    }

    override fun start() {
    }
}
