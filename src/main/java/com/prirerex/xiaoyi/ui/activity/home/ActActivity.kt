package com.prirerex.xiaoyi.ui.activity.home

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.kingja.loadsir.core.LoadService
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.DoingsListEntityBean
import com.prirerex.xiaoyi.ext.LoadServiceInit
import com.prirerex.xiaoyi.ext.init
import com.prirerex.xiaoyi.ext.setNbOnItemClickListener
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.net.loadCallBack.EmptyCallback
import com.prirerex.xiaoyi.net.loadCallBack.ErrorCallback
import com.prirerex.xiaoyi.net.loadCallBack.LoadingCallback
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.activity.H5UrlActivity
import com.prirerex.xiaoyi.ui.adapter.home.ActAdapter
import kotlinx.android.synthetic.main.common_list.*

/**
 * 最新活动
 */
class ActActivity : BaseActivity() {
    private var lastPage = 0
    private lateinit var loadsir: LoadService<*>
    private val mAdapter by lazy { ActAdapter(ArrayList()) }

    override fun layoutId() = R.layout.common_list

    override fun initView() {
        mTopBar.setTitle("最新活动")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        loadsir = LoadServiceInit(refreshLayout) {
            CURRENT_PAGE = 1
            initData()
        }
        refreshLayout.setOnRefreshListener {
            CURRENT_PAGE = 1
            loadData()
        }
        refreshLayout.setOnLoadMoreListener {
            if (CURRENT_PAGE < lastPage) {
                CURRENT_PAGE++
                loadData()
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData()
            }
        }
        recycler.init(LinearLayoutManager(this), mAdapter, true)
        mAdapter.setNbOnItemClickListener { _, _, position ->
            startActivity(Intent(this, H5UrlActivity::class.java).putExtra("type", 2)
                .putExtra("id", mAdapter.getItem(position).id).putExtra("title", "活动详情"))
        }
    }

    override fun initData() {
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    private fun loadData() {
        ApiServerResponse.getInstence().getDoingsList(mapOf("page" to CURRENT_PAGE), object : RetrofitObserver<BaseResponse<DoingsListEntityBean>>(this) {
            override fun onSuccess(response: BaseResponse<DoingsListEntityBean>) {
                dismissRefresh(refreshLayout)
                val data = response.data.data.orEmpty()
                lastPage = response.data.last_page
                when {
                    CURRENT_PAGE > 1 -> mAdapter.addData(data)
                    data.isEmpty() -> loadsir.showCallback(EmptyCallback::class.java)
                    else -> {
                        loadsir.showSuccess()
                        mAdapter.setList(data)
                    }
                }
            }

            override fun onServiceError(response: BaseResponse<DoingsListEntityBean>) {
                dismissRefresh(refreshLayout)
                showToast(response.msg)
                loadsir.showCallback(ErrorCallback::class.java)
            }

            override fun onNetError(e: Throwable) {
                dismissRefresh(refreshLayout)
                loadsir.showCallback(ErrorCallback::class.java)
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun start() {}
}
