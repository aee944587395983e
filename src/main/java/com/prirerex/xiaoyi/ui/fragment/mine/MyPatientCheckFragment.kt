/*
 * Shows a paged list of patient check orders, filtered by whether they are diagnosed, with
 * loading, empty and error states over the refresh layout. getInstance stores the filter in the
 * arguments, and initView reads it back, wires pull-to-refresh and load-more, shows the loading
 * state and attaches the adapter. lazyLoad requests the page in CURRENT_PAGE for that filter. Page
 * 1 replaces the list and later pages append to it. Refresh, retry and a PatientEvent reset
 * CURRENT_PAGE to 1 before loading, while load-more increments it first.
 */
package com.prirerex.xiaoyi.ui.fragment.mine

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseFragment
import com.prirerex.xiaoyi.bean.OrderCheckingListBean
import com.prirerex.xiaoyi.event.PatientEvent
import com.prirerex.xiaoyi.ext.LoadServiceInit
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.net.loadCallBack.EmptyCallback
import com.prirerex.xiaoyi.net.loadCallBack.ErrorCallback
import com.prirerex.xiaoyi.net.loadCallBack.LoadingCallback
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.activity.mine.MyPatientCheckDetailsActivity
import com.prirerex.xiaoyi.ui.adapter.mine.MyPatientCheckAdapter
import com.hwangjr.rxbus.annotation.Subscribe
import com.kingja.loadsir.core.LoadService
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.common_list_top10.*

class MyPatientCheckFragment : BaseFragment(),
    OnRefreshListener,OnLoadMoreListener{
    private lateinit var loadsir:LoadService<Any>
    companion object {
        // The filter goes into the arguments bundle under "type", because initView reads it from
        // there rather than from a field.
        fun getInstance(type:Int): Fragment{
            var fragment = MyPatientCheckFragment()
            val bundle = Bundle()
            bundle.putInt("type",type)
            fragment.arguments = bundle
            return fragment

        }
        //1 已诊断
        //2 待诊断
        const val IS_DIAGNOSIS = 1
        // These values are sent unchanged as the is_diagnose request parameter.
        const val NO_DIAGNOSIS = 2
    }

    var type:Int? = null

    // This is a var because a first-page response replaces the list object instead of filling it.
    private var baseList: ArrayList<OrderCheckingListBean> = ArrayList()
    // The adapter is created on first use and is null if no activity is attached then, so the !!
    // in initView needs the fragment to be attached.
    private val mAdapter by lazy {
        if (activity != null) MyPatientCheckAdapter(baseList) else null
    }

    override fun getLayoutId(): Int =R.layout.common_list_top10

    override fun initView() {
        // A missing "type" key falls back to IS_DIAGNOSIS, but null arguments leave type null, and
        // lazyLoad's type!! would then throw.
        type = arguments?.getInt("type",IS_DIAGNOSIS)
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
        //界面状态管理者
        loadsir  = LoadServiceInit(refreshLayout) {
            //点击重试时触发的操作
            CURRENT_PAGE = 1
            // Retry always starts again from the first page.
            lazyLoad()
        }
        //一进页面会显示加载中的状态
        loadsir.showCallback(LoadingCallback::class.java)
        recycler!!.setHasFixedSize(true)
        recycler!!.isNestedScrollingEnabled = false
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = mAdapter
        // A tap opens the details screen with the tapped bean as the "item" extra.
        mAdapter!!.setOnItemClickListener { adapter, view, position ->
            var item = adapter.getItem(position) as OrderCheckingListBean
            startActivity(
                Intent(
                context,
                MyPatientCheckDetailsActivity::class.java).putExtra("item",item))
            }

    }
    override fun lazyLoad() {

        val map = hashMapOf<String,Any>()

        map["is_diagnose"] = type!!
        map["page"]=CURRENT_PAGE

        ApiServerResponse.getInstence().orderCheckingList(map,
            object : RetrofitObserver<BaseResponse<List<OrderCheckingListBean>>>(this){
                override fun onSuccess(response: BaseResponse<List<OrderCheckingListBean>>){
                    // Both finish calls run, so whichever gesture started the request has its
                    // spinner stopped.
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    loadsir.showSuccess()
                    mAdapter?.let {adapter ->
                        if (null==response.data||!response.data!!.isNotEmpty()){
                            if ( CURRENT_PAGE == 1){
                                loadsir.showCallback(EmptyCallback::class.java)
                                return
                            }
                            // an empty later page leaves the list as it is
                            else if (CURRENT_PAGE > 1) return
                        }
                        if (CURRENT_PAGE == 1){
                            baseList.clear()
                            // On page 1 the response list itself becomes baseList, which requires
                            // the data to actually be an ArrayList for the cast.
                            baseList = response.data as ArrayList<OrderCheckingListBean>
                        }else{
                            // On later pages the results are appended, so with pages 1 and 2
                            // loaded the adapter holds both pages in request order.
                            baseList.addAll(response.data!!)
                        }
                        adapter.setList(baseList)
                    }
                }
                override fun onServiceError(response: BaseResponse<List<OrderCheckingListBean>>){
                    // The error state replaces the whole list view even when a later page fails,
                    // and the server message is toasted.
                    loadsir.showCallback(ErrorCallback::class.java)

                    showToast(response.msg)
                }
                override fun onNetError(e:Throwable){
                    loadsir.showCallback(ErrorCallback::class.java)

                    ExceptionHandle.handleException(e)
                }
            }
        )
    }

    override fun onRefresh(refreshLayout: RefreshLayout?) {
        CURRENT_PAGE = 1
        lazyLoad()

    }

    override fun onLoadMore(refreshLayout: RefreshLayout?) {
        // The counter moves before the request, so after page 1 a load-more asks for page 2.
        CURRENT_PAGE += 1
        lazyLoad()
    }
    // Any PatientEvent delivered by RxBus reloads the list from page 1.
    @Subscribe
    fun refrshFinish(event: PatientEvent){
        CURRENT_PAGE = 1
        lazyLoad()
    }
}
