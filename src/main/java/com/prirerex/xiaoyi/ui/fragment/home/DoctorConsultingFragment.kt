/*
 * Shows a paged, pull-to-refresh list of doctor advisory records filtered by a status taken from
 * the fragment arguments. initView wires the refresh layout, the item click handler and the
 * load-state service, then lazyLoad requests page CURRENT_PAGE. A successful response replaces the
 * list on page 1 or appends it on later pages, and records last_page so onLoadMore knows when to
 * stop. Refresh and an AdvisoryEvent both reset to page 1 before loading again.
 */
package com.prirerex.xiaoyi.ui.fragment.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseFragment
import com.prirerex.xiaoyi.bean.GetDoctorsAdvisoryList
import com.prirerex.xiaoyi.bean.GetDoctorsAdvisoryList.DataBean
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
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.activity.home.EMRActivity
import com.prirerex.xiaoyi.ui.adapter.ConsultingAdapter
import com.hwangjr.rxbus.annotation.Subscribe
import com.kingja.loadsir.core.LoadService
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_consulting.*

class DoctorConsultingFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    // Holds the loading, empty, error and success states drawn over the refresh layout.
    private lateinit var loadsir: LoadService<Any>
    var type: Int? = null
    private var lastPage: Int = 0
    private var list = arrayListOf<DataBean>()
    private val mAdapter: ConsultingAdapter by lazy { ConsultingAdapter(list) }

    companion object {
        /**
         * NOT_SHIFT and IS_SHIFT are values for the is_shift request key, while ON_GOING,
         * COMPLETED and TIME_OUT are status values, so IS_SHIFT and ON_GOING both equal 1 without
         * clashing.
         */
        const val NOT_SHIFT = 0
        const val IS_SHIFT = 1
        const val ON_GOING = 1
        const val COMPLETED = 2
        const val TIME_OUT = 3
        /**
         * Stores the status under "type", the key that initView reads back.
         */
        fun getInstance(type: Int): Fragment {
            val fragment = DoctorConsultingFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_consulting

    override fun initView() {
        // With no arguments type stays null, and lazyLoad then falls back to ON_GOING.
        type = arguments?.getInt("type", ON_GOING)
        fragment_consulting_srl.setOnRefreshListener(this)
        fragment_consulting_srl.setOnLoadMoreListener(this)
        mAdapter.setNbOnItemClickListener { adapter, _, position ->
            var item = adapter.getItem(position) as DataBean
            // Each status opens EMRActivity in the matching mode, and any other type opens
            // nothing.
            when (type) {
                ON_GOING -> {
                    EMRActivity.startEMRActivity(context, EMRActivity.ON_GOING, item.id)
                }
                COMPLETED -> {
                    EMRActivity.startEMRActivity(context, EMRActivity.COMPLETED, item.id)

                }
                TIME_OUT -> {
                    EMRActivity.startEMRActivity(context, EMRActivity.TIME_OUT, item.id)
                }
            }
        }
        fragment_consulting_rv.init(LinearLayoutManager(context), mAdapter, true)
        // The block given here reloads the current page whenever the load service calls it.
        loadsir = fragment_consulting_srl.LoadServiceInit {
            lazyLoad()
        }
        // The loading state stays up until a response switches it to success, empty or error.
        loadsir.showCallback(LoadingCallback::class.java)
    }

    override fun lazyLoad() {
        var param = HashMap<String, Any>()
        param["page"] = CURRENT_PAGE
        if (type == null) type = ON_GOING
        param["status"] = type!!
        param["is_shift"] = NOT_SHIFT
        ApiServerResponse.getInstence().getDoctorsAdvisoryList(param, object : RetrofitObserver<BaseResponse<GetDoctorsAdvisoryList>>(this) {
            override fun onSuccess(response: BaseResponse<GetDoctorsAdvisoryList>) {
                // Both are finished because either a refresh or a load-more may have started this
                // request.
                fragment_consulting_srl.finishRefresh()
                fragment_consulting_srl.finishLoadMore()
                loadsir.showSuccess()
                mAdapter?.let {
                    // An empty first page shows the empty state and returns before lastPage is
                    // updated.
                    if ((response.data.data.isNullOrEmpty()) && CURRENT_PAGE == 1) {
                        loadsir.showCallback(EmptyCallback::class.java)
                        return
                    }
                    if (response.data.data.isNullOrEmpty() && CURRENT_PAGE <= 1) {
                        return
                    }
                    if (CURRENT_PAGE == 1) {
                        list.clear()
                        // Page 1 swaps in the response's own list, and setList below hands that
                        // list to the adapter.
                        list =
                            response.data.data as ArrayList<DataBean>
                    } else {
                        // Later pages are appended so earlier rows stay in place.
                        list.addAll(response.data.data!!)
                    }
                    it.setList(list)
                }
                // For example, with last_page 3, load-more on page 2 fetches page 3, and on page 3
                // it reports no more data.
                lastPage = response.data.last_page
            }


            override fun onServiceError(response: BaseResponse<GetDoctorsAdvisoryList>) {
                showToast(response.msg)
                dismissLoading()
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
        // Clears any earlier no-more-data flag so load-more works again after a reset.
        fragment_consulting_srl?.setNoMoreData(false)
        CURRENT_PAGE = 1
        lazyLoad()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout?) {
        if (CURRENT_PAGE < lastPage) {
            CURRENT_PAGE++
            lazyLoad()
        } else {
            fragment_consulting_srl?.finishLoadMoreWithNoMoreData()
        }
    }

    // Receives AdvisoryEvent through the bus and reloads from page 1 the same way onRefresh does.
    @Subscribe
    fun refreshEmr(event: AdvisoryEvent) {
        fragment_consulting_srl?.setNoMoreData(false)
        CURRENT_PAGE = 1
        lazyLoad()
    }
}
