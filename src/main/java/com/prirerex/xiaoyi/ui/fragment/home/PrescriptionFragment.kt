/*
 * Shows a paged list of prescriptions filtered by type (ON_GOING or COMPLETED), fetched through
 * getPrescriptionList for the page held in CURRENT_PAGE. Pull-to-refresh and each
 * PrescriptionDetail bus event reset to page 1 and reload. Load-more advances the page until it
 * reaches lastPage, which each successful response updates. A LoadSir wrapper around the refresh
 * layout shows a loading view at start, an empty view when page 1 has no rows, and an error view
 * on failure, and its retry reruns lazyLoad. Tapping a row opens PrescriptionDetailsActivity with
 * that row's id and the type.
 */
package com.prirerex.xiaoyi.ui.fragment.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseFragment
import com.prirerex.xiaoyi.bean.PrescriptionListBean
import com.prirerex.xiaoyi.event.PrescriptionDetail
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
import com.prirerex.xiaoyi.ui.activity.home.PrescriptionDetailsActivity
import com.prirerex.xiaoyi.ui.adapter.PrescriptionAdapter
import com.hwangjr.rxbus.annotation.Subscribe
import com.kingja.loadsir.core.LoadService
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class PrescriptionFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Nullable. It is filled from the arguments in initView and falls back to ON_GOING in lazyLoad
     * if it is still null.
     */
    var type: Int? = null


    companion object {

        const val ON_GOING=0
        const val COMPLETED=1
        fun getInstance(type: Int): Fragment {
            val fragment = PrescriptionFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var loadsir : LoadService<Any>

    private var list:ArrayList<PrescriptionListBean.DataBean> = arrayListOf()

    private val mAdapter: PrescriptionAdapter by lazy { PrescriptionAdapter(list) }

    /**
     * Total page count from the latest successful response. It stays 0 until then, so a load-more
     * before the first success ends with no more data.
     */
    private var lastPage = 0


    override fun getLayoutId(): Int = R.layout.fragment_consulting


    override fun initView() {
        // A missing key gives ON_GOING. With no arguments bundle at all, type stays null here.
        type = arguments?.getInt("type",ON_GOING)
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_consulting_srl).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_consulting_srl).setOnLoadMoreListener(this)
        mAdapter.setNbOnItemClickListener { _, _, position ->
            val bundle= Bundle()
            bundle.putInt("id", list[position].id)
            // Rows only exist after lazyLoad has run, and lazyLoad sets type to a non-null value.
            bundle.putInt("type",type!!)
            PrescriptionDetailsActivity.startPrescriptionDetailsActivity(context,bundle)
        }
        requireView().findViewById<RecyclerView>(R.id.fragment_consulting_rv).init(LinearLayoutManager(context), mAdapter,true)
        // Retry from the empty or error view calls lazyLoad again with the current CURRENT_PAGE.
        loadsir= requireView().findViewById<SmartRefreshLayout>(R.id.fragment_consulting_srl).LoadServiceInit({
            lazyLoad()
        })
        loadsir.showCallback(LoadingCallback::class.java)

    }


    override fun lazyLoad() {
        val map=HashMap<String,Any>()
        map["page"] = CURRENT_PAGE
        if(type==null){
            type=ON_GOING
        }
        map["type"] = type!!
        ApiServerResponse.getInstence().getPrescriptionList(map,object :RetrofitObserver<BaseResponse<PrescriptionListBean>>(this){
            override fun onSuccess(response: BaseResponse<PrescriptionListBean>) {
                requireView().findViewById<SmartRefreshLayout>(R.id.fragment_consulting_srl).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.fragment_consulting_srl).finishLoadMore()
                loadsir.showSuccess()
                // A null or empty page 1 shows the empty view and returns, leaving list and the
                // adapter unchanged.
                if ((response.data.data == null || response.data.data?.isEmpty() == true) && CURRENT_PAGE == 1) {
                    loadsir.showCallback(EmptyCallback::class.java)
                    return
                }
                //无数据
                val hasData = response.data.data?.isNotEmpty() == true
                if (!hasData && CURRENT_PAGE <= 1) {
                    return
                }
                // Page 1 replaces list with the response's own list object, and later pages append
                // to it. For example, 10 rows on page 1 followed by 10 on page 2 gives 20 rows,
                // which are handed to the adapter.
                if (CURRENT_PAGE == 1) {
                    list.clear()
                    list = response.data.data as ArrayList<PrescriptionListBean.DataBean>
                } else {
                    mAdapter.let { list.addAll(response.data.data!!) }
                }
                mAdapter.setList(list)
                // onLoadMore compares CURRENT_PAGE against this value.
                lastPage=response.data.last_page
            }

            override fun onServiceError(response: BaseResponse<PrescriptionListBean>) {
                showToast(response.msg)
                dismissLoading()
                // CURRENT_PAGE is not rolled back, so a retry from the error view requests the
                // same page that failed.
                loadsir.showCallback(ErrorCallback::class.java)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                loadsir.showCallback(ErrorCallback::class.java)
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun onRefresh(refreshLayout: RefreshLayout?) {
        // Clears the no-more-data footer state so that load-more works again after the reset.
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_consulting_srl)?.setNoMoreData(false)
        CURRENT_PAGE = 1
        lazyLoad()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout?) {
        // With CURRENT_PAGE 2 and lastPage 3, page 3 is requested. At page 3 no request is sent
        // and the footer shows no more data.
        if (CURRENT_PAGE < lastPage) {
            CURRENT_PAGE += 1
            lazyLoad()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.fragment_consulting_srl)?.finishLoadMoreWithNoMoreData()
        }
    }


    /**
     * RxBus subscriber that does the same reset as onRefresh, so each PrescriptionDetail event
     * reloads the list from page 1.
     */
    @Subscribe
    fun refreshEmr(event: PrescriptionDetail) {
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_consulting_srl)?.setNoMoreData(false)
        CURRENT_PAGE = 1
        lazyLoad()
    }

}
