/*
 * Shows a paged, pull-to-refresh list of consultation records for one of two types and opens a
 * record's detail screen when a row is tapped. getInstance stores the type in the arguments, and
 * initView reads it back, wires the refresh layout, adapter and load-state service, then shows the
 * loading view. lazyLoad sends the page number and type and fills the list from the response.
 * onRefresh and onLoadMore only change the shared CURRENT_PAGE counter before calling lazyLoad,
 * and the success callback uses that counter to decide whether to replace or append rows.
 */
package com.prirerex.xiaoyi.ui.fragment.mine

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseFragment
import com.prirerex.xiaoyi.bean.GetDoctorsAdvisoryListBean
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
import com.prirerex.xiaoyi.ui.activity.mine.MyReferrRecordActivity
import com.prirerex.xiaoyi.ui.adapter.MyReferrAdapter
import com.kingja.loadsir.core.LoadService
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_consulting.*

/**
 * description:会诊有关的界面列表
 */
class MyReferrFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    // Set from the arguments in initView and defaulted to MY in lazyLoad if still null; it is sent
    // as the request type and passed on when a row is opened.
    var type: Int? = null

    private lateinit var loadsir: LoadService<Any>
    // Backing rows for the adapter; replaced by the first page's data and appended to on later
    // pages.
    private var list: ArrayList<GetDoctorsAdvisoryListBean.DataBean> =
        ArrayList()
    private val mAdapter: MyReferrAdapter by lazy { MyReferrAdapter(list) }
    override fun getLayoutId() = R.layout.fragment_consulting

    companion object {
        const val MY = 1//我发起的
        const val OTHER = 2//别人邀请我的
        /**
         * The type is stored under the "type" key, which initView reads back.
         */
        fun getInstance(type: Int): Fragment {
            val fragment = MyReferrFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView() {
        // Falls back to MY when the key is absent; stays null only when there are no arguments at
        // all.
        this.type = arguments?.getInt("type", MY)
        fragment_consulting_srl.setOnRefreshListener(this)
        fragment_consulting_srl.setOnLoadMoreListener(this)
        // Opens the detail screen with the tapped row's id and this list's type.
        mAdapter.setNbOnItemClickListener { adapter, _, position ->
            val bean: GetDoctorsAdvisoryListBean.DataBean =
                adapter.getItem(position) as GetDoctorsAdvisoryListBean.DataBean
            MyReferrRecordActivity.startMyReferrRecordActivity(
                context,
                bean.id,
                type!!
            )
        }
        fragment_consulting_rv.init(LinearLayoutManager(context), mAdapter, true)
        // Retrying from the load-state views calls lazyLoad again with the current page.
        loadsir = LoadServiceInit(fragment_consulting_srl) { lazyLoad() }
        loadsir.showCallback(LoadingCallback::class.java)
    }

    /**
     * real fetch data
     */
    override fun lazyLoad() {
        val paramsMap = HashMap<String, Any>()
        paramsMap["page"] = CURRENT_PAGE//页数
        if (type == null)
            type = MY
        paramsMap["type"] = type!!
        ApiServerResponse.getInstence()
            .userConsultationList(
                paramsMap,
                object : RetrofitObserver<BaseResponse<GetDoctorsAdvisoryListBean>>(this) {
                    override fun onSuccess(response: BaseResponse<GetDoctorsAdvisoryListBean>) {
                        fragment_consulting_srl.finishRefresh()
                        fragment_consulting_srl.finishLoadMore()
                        loadsir.showSuccess()
                        mAdapter.let { adapter ->
                            val data = response.data.data
                            // An empty first page shows the empty view; an empty later page keeps
                            // the current rows and leaves lastPage unchanged.
                            if ((data.isNullOrEmpty()) && CURRENT_PAGE == 1) {
                                //默认加载的第一页没有数据
                                loadsir.showCallback(EmptyCallback::class.java)
                                return
                            }
                            if ((data.isNullOrEmpty()) && CURRENT_PAGE > 1) {
                                return
                            }

                            // Page 1 swaps in the new data, so a refresh drops the previous rows;
                            // later pages append, e.g. 10 rows plus a 10-row page 2 gives 20.
                            if (CURRENT_PAGE == 1) {
                                list.clear()
                                list = data as ArrayList<GetDoctorsAdvisoryListBean.DataBean>
                            } else {
                                list.addAll(data!!)
                            }
                            adapter.setList(list)
                            // Only a non-empty response updates lastPage, which onLoadMore checks.
                            lastPage = response.data.last_page
                        }
                    }

                    // Server and network failures both stop the refresh or load-more spinner and
                    // switch to the error view, whose retry calls lazyLoad.
                    override fun onServiceError(response: BaseResponse<GetDoctorsAdvisoryListBean>) {
                        fragment_consulting_srl.finishRefresh()
                        fragment_consulting_srl.finishLoadMore()
                        this@MyReferrFragment.showToast(response.msg)
                        dismissLoading()
                        loadsir.showCallback(ErrorCallback::class.java)
                    }

                    override fun onNetError(e: Throwable) {
                        fragment_consulting_srl.finishRefresh()
                        fragment_consulting_srl.finishLoadMore()
                        dismissLoading()
                        loadsir.showCallback(ErrorCallback::class.java)
                        ExceptionHandle.handleException(e)
                    }
                })
    }

    override fun onRefresh(
        refreshlayout: RefreshLayout?
    ) { //刷新
        // Clears the no-more-data state set by onLoadMore, so loading more works again after a
        // refresh.
        fragment_consulting_srl?.setNoMoreData(false)
        CURRENT_PAGE = 1
        lazyLoad()
    }

    override fun onLoadMore(refreshlayout: RefreshLayout?) {//加载更多
        // Loads the next page only while the current page is below lastPage: with lastPage 3,
        // pages 2 and 3 load, and a further pull at page 3 shows no more data.
        if (CURRENT_PAGE < lastPage) {
            CURRENT_PAGE++
            lazyLoad()
        } else
            fragment_consulting_srl?.finishLoadMoreWithNoMoreData()
    }

    // Last page number reported by the server; it stays 0 until the first non-empty response, so
    // load-more ends at once before then.
    private var lastPage = 0

}
