/*
 * Shows the user's fans as a paged list with totals, backed by the getFans request. start and the
 * LoadSir retry reset paging to page 1 and go through initData, which shows the loading view
 * before calling loadData. Pull-to-refresh also resets to page 1 but calls loadData directly,
 * while load-more advances CURRENT_PAGE only while it is below lastPage. loadData's success
 * callback fills the counters, replaces or appends baseList and pushes it to the adapter, and its
 * error callbacks switch LoadSir to the error view.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.FansBean
import com.prirerex.xiaoyi.ext.LoadServiceInit
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.net.loadCallBack.EmptyCallback
import com.prirerex.xiaoyi.net.loadCallBack.ErrorCallback
import com.prirerex.xiaoyi.net.loadCallBack.LoadingCallback
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.adapter.mine.MyFansAdapter
import com.kingja.loadsir.core.LoadService
import kotlinx.android.synthetic.main.activity_my_fans.*

/**
 * 我的粉丝
 */
class MyFansActivity : BaseActivity() {
    private var isResume = false
    private var lastPage = 0
    // Wraps refreshLayout to switch between the loading, empty, error and content views; initData
    // reads it, so initView must assign it first.
    private lateinit var loadsir: LoadService<*>
    private var baseList = ArrayList<FansBean.ListBean.DataBean>()
    // The adapter is built from baseList on first use; once page 1 reassigns baseList, new rows
    // reach the adapter through setList rather than this constructor argument.
    private val mAdapter: MyFansAdapter by lazy { MyFansAdapter(baseList) }
    override fun initView() {
        // Retry from the error or empty view: clears the no-more-data footer and reloads page 1
        // with the loading view.
        loadsir = LoadServiceInit(refreshLayout) {
            refreshLayout.setNoMoreData(false)
            CURRENT_PAGE = 1
            initData()
        }
        mTopBar.setTitle("粉丝")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        //下拉刷新
        refreshLayout.setOnRefreshListener {
            refreshLayout.setNoMoreData(false)
            CURRENT_PAGE = 1
            loadData()
        }
        //加载更多
        refreshLayout.setOnLoadMoreListener {
            // lastPage comes from the last successful response; with lastPage 3 and CURRENT_PAGE
            // 3, no request is made and the footer shows no more data.
            if (CURRENT_PAGE < lastPage) {
                CURRENT_PAGE++
                loadData()
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData()
            }
        }
        recycler.run {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            adapter = mAdapter
        }
    }

    override fun start() {
        refreshLayout.setNoMoreData(false)
        CURRENT_PAGE = 1
        initData()
    }

    override fun layoutId(): Int = R.layout.activity_my_fans
    override fun initData() {
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    private fun loadData() {
        val map: MutableMap<String, Any> = HashMap()
        // The request carries only the page number.
        map["page"] = CURRENT_PAGE
        ApiServerResponse.getInstence().getFans(map, object :
                RetrofitObserver<BaseResponse<FansBean>>(this) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<FansBean>) {
                dismissRefresh(refreshLayout)
                loadsir.showSuccess()
                // The totals are refreshed on every successful response, including one whose list
                // turns out to be empty.
                num.text = response.data.zong_num.toString()
                userNum.text = "患者: " + response.data.user_num
                doctorNum.text = "医生: " + response.data.doctors_num
                mAdapter?.run {
                    // An empty or null first page shows the empty view and returns before lastPage
                    // is updated.
                    if ((response.data.list.data == null || response.data.list.data!!.isEmpty())
                            && CURRENT_PAGE == 1) {
                        loadsir.showCallback(EmptyCallback::class.java)
                        return
                    }
                    if ((response.data.list.data == null || response.data.list.data!!.isEmpty())
                            && CURRENT_PAGE <= 1) {
                        return
                    }
                    // Page 1 replaces the backing list with the response list, and later pages
                    // append to it, so two pages of 20 give 40 rows.
                    if (CURRENT_PAGE == 1) {
                        baseList.clear()
                        baseList = response.data.list.data as ArrayList<FansBean.ListBean.DataBean>
                    } else {
                        baseList.addAll(response.data.list.data!!)
                    }
                    mAdapter.setList(baseList)
                    // Saved last, so the next load-more compares against the page count from this
                    // response.
                    lastPage = response.data.list.last_page
                }
            }

            override fun onServiceError(response: BaseResponse<FansBean>) {
                dismissRefresh(refreshLayout)
                // A server-reported failure shows its message as a toast, then the error view,
                // whose retry reloads page 1.
                showToast(this@MyFansActivity, response.msg)
                loadsir.showCallback(ErrorCallback::class.java)
            }

            override fun onNetError(e: Throwable) {
                dismissRefresh(refreshLayout)
                loadsir.showCallback(ErrorCallback::class.java)
                // Network exceptions show the error view first and are then passed to
                // ExceptionHandle.
                ExceptionHandle.handleException(e)
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading, so only one resume triggers a refetch each time it
        // is set.
        if (isResume) {
            isResume = false
            initData()
        }
    }

}
