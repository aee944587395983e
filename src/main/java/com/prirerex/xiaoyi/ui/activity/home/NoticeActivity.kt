package com.prirerex.xiaoyi.ui.activity.home

import androidx.recyclerview.widget.LinearLayoutManager
import com.kingja.loadsir.core.LoadService
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.DoingsListEntityBean
import com.prirerex.xiaoyi.ext.LoadServiceInit
import com.prirerex.xiaoyi.ext.init
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.net.loadCallBack.EmptyCallback
import com.prirerex.xiaoyi.net.loadCallBack.ErrorCallback
import com.prirerex.xiaoyi.net.loadCallBack.LoadingCallback
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.adapter.home.NoticeAdapter
import kotlinx.android.synthetic.main.common_list.*

/**
 * 系统消息
 */
class NoticeActivity : BaseActivity() {
    private var lastPage = 0
    private lateinit var loadsir: LoadService<*>
    private val mAdapter by lazy { NoticeAdapter(ArrayList()) }

    override fun layoutId() = R.layout.common_list

    override fun initView() {
        mTopBar.setTitle("系统消息")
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
    }

    override fun initData() {
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    private fun loadData() {
        ApiServerResponse.getInstence().getNoticeList(mapOf("page" to CURRENT_PAGE), object : RetrofitObserver<BaseResponse<DoingsListEntityBean>>(this) {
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
