/*
 * Shows one page-by-page list of doctor advisory records, filtered by the status passed in through
 * getInstance, inside a pull-to-refresh layout. initView reads the status, wires the refresh and
 * load-more listeners and the item clicks, and shows the loading state. lazyLoad then requests the
 * page held in CURRENT_PAGE. onRefresh, onLoadMore and refreshEmr change CURRENT_PAGE before
 * calling lazyLoad again. The success callback either replaces the list (page 1) or appends to it,
 * and records last_page so onLoadMore knows when to stop.
 */
package com.prirerex.xiaoyi.ui.fragment.home

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.base.BaseFragment
import com.prirerex.xiaoyi.bean.GetDoctorsAdvisoryList
import com.prirerex.xiaoyi.event.AdvisoryEvent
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
import com.prirerex.xiaoyi.ui.activity.home.EMRActivity
import com.prirerex.xiaoyi.ui.adapter.ConsultingAdapter
import com.hwangjr.rxbus.annotation.Subscribe
import com.kingja.loadsir.core.LoadService
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_consulting.*

class HelpForMeFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    // Status values stored under the "type" argument; each one maps to the EMRActivity mode of the
    // same name when an item is clicked.
    companion object {
        const val  ON_GOING = 1
        const val  COMPLETED = 2
        const val  TIME_OUT = 3

        fun getInstance(type: Int): Fragment {
            val fragment = HelpForMeFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    // last_page from the latest non-empty response; it stays 0 until the first such response
    // arrives.
    private var lastPage = 0
    private lateinit var loadsir: LoadService<Any>
    var type: Int? = null
    private  var list: ArrayList<GetDoctorsAdvisoryList.DataBean> = arrayListOf()
    private val mAdapter: ConsultingAdapter by lazy { ConsultingAdapter(list) }
    override fun getLayoutId(): Int = R.layout.fragment_consulting

    override fun initView() {
        // A missing "type" key gives ON_GOING, while null arguments leave type null; lazyLoad
        // later falls back to ON_GOING in that case.
        type = arguments?.getInt("type", ON_GOING)
        fragment_consulting_srl.setOnRefreshListener(this)
        fragment_consulting_srl.setOnLoadMoreListener(this)

        mAdapter.setNbOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as GetDoctorsAdvisoryList.DataBean
            // A type outside the three constants matches no branch, so the click opens nothing.
            when(type) {
                ON_GOING -> EMRActivity.startEMRActivity(context, EMRActivity.ON_GOING, bean.id)
                COMPLETED -> EMRActivity.startEMRActivity(context, EMRActivity.COMPLETED, bean.id)
                TIME_OUT -> EMRActivity.startEMRActivity(context, EMRActivity.TIME_OUT, bean.id)
            }
        }

        fragment_consulting_rv.init(LinearLayoutManager(context), mAdapter, true)

        // The lambda is the retry action of the load-state view, so tapping the error or empty
        // view reloads the current page.
        loadsir = LoadServiceInit(fragment_consulting_srl) {
            lazyLoad()
        }
        loadsir.showCallback(LoadingCallback::class.java)
    }

    override fun lazyLoad() {
        val map = hashMapOf<String, Any>()
        map["page"] = CURRENT_PAGE
        if (type == null) type = ON_GOING

        // The status filter sent with the request is the fragment's type.
        map["status"] = type!!
        map["is_shift"] = DoctorConsultingFragment.IS_SHIFT
        ApiServerResponse.getInstence().getDoctorsAdvisoryList(map, object : RetrofitObserver<BaseResponse<GetDoctorsAdvisoryList>>(this){
            override fun onSuccess(response: BaseResponse<GetDoctorsAdvisoryList>) {
                fragment_consulting_srl.finishRefresh()
                fragment_consulting_srl.finishLoadMore()
                loadsir.showSuccess()
                mAdapter?.let {
                    // An empty first page shows the empty view; an empty later page leaves the
                    // existing rows as they are and skips the lastPage update.
                    if (response.data.data.isNullOrEmpty() && CURRENT_PAGE ==1) {
                        loadsir.showCallback(EmptyCallback::class.java)
                        return
                    }
                    if (response.data.data.isNullOrEmpty() && CURRENT_PAGE > 1){
                        return
                    }
                    // Page 1 swaps in the response collection as the backing list, and setList
                    // then hands that list to the adapter.
                    if (CURRENT_PAGE == 1) {
                        list.clear()
                        list = response.data.data as ArrayList<GetDoctorsAdvisoryList.DataBean>
                    } else {
                        mAdapter.run {
                            list.addAll(response.data.data!!)
                        }
                    }
                    it.setList(list)
                    // The value onLoadMore compares against.
                    lastPage = response.data.last_page
                }
            }

            override fun onServiceError(response: BaseResponse<GetDoctorsAdvisoryList>) {
                showToast(response.msg)
                dismissLoading()
                // The error view's retry runs lazyLoad again with the same CURRENT_PAGE.
                loadsir.showCallback(ErrorCallback::class.java)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                loadsir.showCallback(ErrorCallback::class.java)
                ExceptionHandle.handleException(e)
            }
        })
    }

    // Clearing the no-more-data flag lets load-more fire again after a full list had been reached.
    override fun onRefresh(refreshLayout: RefreshLayout?) {
        fragment_consulting_srl?.setNoMoreData(false)
        CURRENT_PAGE = 1
        lazyLoad()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout?) {
        // For example, with CURRENT_PAGE 3 and lastPage 3, load-more ends with no more data; with
        // lastPage 4, page 4 is requested.
        if (CURRENT_PAGE >= lastPage) {
            fragment_consulting_srl?.finishLoadMoreWithNoMoreData()
        } else {
            CURRENT_PAGE++
            lazyLoad()
        }
    }

    // An AdvisoryEvent on the RxBus reloads from page 1, just as a pull-to-refresh does.
    @Subscribe
    fun refreshEmr(event: AdvisoryEvent) {
        fragment_consulting_srl?.setNoMoreData(false)
        CURRENT_PAGE = 1
        lazyLoad()
    }
}
