/*
 * Builds a home screen as one RecyclerView of stacked sections, each section its own adapter,
 * inside a pull-to-refresh layout with a load-state overlay around it. initView creates each
 * section adapter once and shows only the menu section. lazyLoad (also the retry action) and
 * pull-to-refresh both go through loadData, which empties the section list and fires a banner
 * request and an index request. Each successful response adds its sections to the shared mAdapters
 * list and hands that list to mDelegateAdapter, so the on-screen order is whatever mAdapters holds
 * after both replies. Only the index request moves the overlay to success or error; the banner
 * request never changes it.
 */
package com.prirerex.xiaoyi.ui.fragment.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.blankj.utilcode.util.ConvertUtils
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseFragment
import com.prirerex.xiaoyi.bean.BannerListBean
import com.prirerex.xiaoyi.bean.IndexListBean
import com.prirerex.xiaoyi.ext.LoadServiceInit
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.net.loadCallBack.ErrorCallback
import com.prirerex.xiaoyi.net.loadCallBack.LoadingCallback
import com.prirerex.xiaoyi.ui.activity.home.MsgActivity
import com.prirerex.xiaoyi.ui.activity.home.SignInActivity
import com.prirerex.xiaoyi.ui.adapter.DoctorMenuAdapter
import com.prirerex.xiaoyi.ui.adapter.HomeNoticeAdapter
import com.prirerex.xiaoyi.ui.adapter.HomePro2Adapter
import com.prirerex.xiaoyi.ui.adapter.HomePro3Adapter
import com.prirerex.xiaoyi.ui.adapter.HomePro4Adapter
import com.prirerex.xiaoyi.ui.adapter.HomeTopBarAdapter
import com.kingja.loadsir.core.LoadService
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zj.singclick.SingleClick

import java.util.LinkedList

/**
 * Registers itself as the click handler for the message icon and the sign-in text.
 */
class HomeFragment : BaseFragment(), View.OnClickListener {
    /**
     * Ordered sections to show; it is null until initView, and the !! uses in the response
     * callbacks assume initView ran first.
     */
    private var mAdapters: LinkedList<DelegateAdapter.Adapter<*>>? = null
    private var mDelegateAdapter: DelegateAdapter? = null
    /**
     * Section adapters are built once in initView and reused across reloads; loadData only removes
     * them from mAdapters, so their content stays until the next setNewData.
     */
    private var homeMenuAdapter: DoctorMenuAdapter? = null
    private var homeNoticeAdapter: HomeNoticeAdapter? = null
    private var homePro2Adapter: HomePro2Adapter? = null
    private var homePro3Adapter: HomePro3Adapter? = null
    private var homePro4Adapter: HomePro4Adapter? = null
    private var homeTopBarAdapter: HomeTopBarAdapter? = null
    /**
     * Set in initView; lazyLoad and the response callbacks use it, so calling them before initView
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var loadsir: LoadService<Any>


    companion object {
        fun getInstance(title: String): HomeFragment {
            // Attaches an empty arguments Bundle to a new instance.
            val fragment = HomeFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun lazyLoad() {
        // The loading overlay is shown only on this path; pull-to-refresh calls loadData directly,
        // so a refresh keeps the current content and relies on the refresh header instead.
        loadsir.showCallback(LoadingCallback::class.java)
        //请求相关接口
        loadData()
    }

    override fun initView() {
        // The view is sized to exactly the status bar height, so it works as a spacer under the
        // status bar.
        requireView().findViewById<RelativeLayout>(R.id.real_lib_lay).layoutParams.height =
            QMUIStatusBarHelper.getStatusbarHeight(context)
        //状态页配置
        loadsir = LoadServiceInit(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
            //点击重试
            lazyLoad()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // loadData empties the section lists and fetches them again.
                    loadData()
                }
            })
        // Only pull-down refresh is used; loading more at the bottom is switched off.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<RecyclerView>(R.id.recycler).apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = VirtualLayoutManager(context)
            mDelegateAdapter = DelegateAdapter(layoutManager as VirtualLayoutManager, false)
            adapter = mDelegateAdapter
            val viewPool = RecyclerView.RecycledViewPool()
            // Keeps up to 10 spare views of type 0 in the pool before extras are discarded.
            viewPool.setMaxRecycledViews(0, 10)
            setRecycledViewPool(viewPool)
        }
        // Must be created before the init calls, because initMenu appends to it with !!.
        mAdapters = LinkedList<DelegateAdapter.Adapter<*>>()
        //设置banner
        initBanner()
        //设置menu
        initMenu()
        //初始化notice
        initNotice()
        //初始化大区
        initHomePro2()
        initHomePro3()
        //产品推荐
        initHomePro4()
        requireView().findViewById<ImageView>(R.id.msgIv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.signTv).setOnClickListener(this)
        // At this point mAdapters holds only the menu section, so that section is all the screen
        // shows until data arrives.
        mDelegateAdapter?.setAdapters(mAdapters)
    }

    private fun loadData() {
        // Both lists are emptied here; each response adds its sections again (the banner on top).
        mAdapters?.clear()
        // The delegate adapter is cleared as well, so it drops its old sections before either
        // response rebuilds them.
        mDelegateAdapter?.clear()
        //获取首页banner
        getBannerList()
        //获取首页数据
        getIndexList()
    }

    private fun getBannerList() {
        val map = HashMap<String, Any>()
        map["type"] = 1
        ApiServerResponse.getInstence().getBannerList(map, object : RetrofitObserver<BaseResponse<BannerListBean>>(this) {
            override fun onSuccess(bannerInfoBean: BaseResponse<BannerListBean>) {
                // A null or empty banner list leaves the banner section out entirely, and nothing
                // else on screen changes.
                if (bannerInfoBean.data.list != null && bannerInfoBean.data.list!!.isNotEmpty()) {
                    //广告banner
                    val mTopInfo: ArrayList<Any> = ArrayList()
                    // The adapter gets a one-element list holding the whole BannerListBean, not
                    // the banner items themselves.
                    mTopInfo.add(bannerInfoBean.data)
                    // Index 0 keeps the banner on top whether it arrives before or after the index
                    // sections; for example [menu, notice] becomes [topBar, menu, notice].
                    mAdapters!!.add(0, homeTopBarAdapter!!)
                    homeTopBarAdapter!!.setNewData(mTopInfo)
                    showSections()
                }
            }

            override fun onServiceError(bannerInfoBean: BaseResponse<BannerListBean>) {
                showToast(bannerInfoBean.msg)
                // A banner failure leaves the overlay and the refresh header to the index request.
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                // Network failures here only go to ExceptionHandle; the overlay is not switched to
                // error for the banner alone.
                ExceptionHandle.handleException(e)
            }
        })
    }


    private fun getIndexList() {
        val params = HashMap<String, Any>()
        ApiServerResponse.getInstence().getIndexList(params, object : RetrofitObserver<BaseResponse<IndexListBean>>(this) {
            override fun onSuccess(data: BaseResponse<IndexListBean>) {
                // The overlay is cleared and the refresh header closed before the sections are
                // rebuilt.
                loadsir.showSuccess()
                dismissRefresh(requireView().findViewById(R.id.refreshLayout))
                val mInfoList = ArrayList<Any>()
                // Each section adapter below receives this same one-element list holding the whole
                // IndexListBean.
                mInfoList.add(data.data)
                //两大服务
                mAdapters!!.add(homeMenuAdapter!!)
                homeMenuAdapter!!.setNewData(mInfoList)
                //新闻公告
                if (data.data.topInfo != null || data.data.noticeList != null) {
                    mAdapters!!.add(homeNoticeAdapter!!)
                    homeNoticeAdapter!!.setNewData(mInfoList)
                }

                //金牌产品
                if (data.data.doingsList != null && data.data.doingsList!!.isNotEmpty()) {
                    mAdapters!!.add(homePro2Adapter!!)
                    homePro2Adapter!!.setNewData(mInfoList)
                }
                //临床案例
                if (data.data.collegeList != null && data.data.collegeList!!.isNotEmpty()) {
                    mAdapters!!.add(homePro3Adapter!!)
                    homePro3Adapter!!.setNewData(mInfoList)
                }
                if (data.data.goodsList != null && data.data.goodsList!!.isNotEmpty()) {
                    mAdapters!!.add(homePro4Adapter!!)
                    homePro4Adapter!!.setNewData(mInfoList)
                }
                mDelegateAdapter!!.notifyDataSetChanged()
                // Hands the section list built so far to the RecyclerView.
                showSections()
            }

            override fun onServiceError(data: BaseResponse<IndexListBean>) {
                showToast(data.msg)
                // The error page's retry action runs lazyLoad, which repeats both requests.
                loadsir.showCallback(ErrorCallback::class.java)
                dismissRefresh(requireView().findViewById(R.id.refreshLayout))
            }

            override fun onNetError(error: Throwable) {
                // Unlike the banner request, a network failure here also switches the overlay to
                // the error page.
                ExceptionHandle.handleException(error)
                loadsir.showCallback(ErrorCallback::class.java)
                dismissRefresh(requireView().findViewById(R.id.refreshLayout))
            }
        })
    }

    /**
     * setAdapters numbers the sections from 0 again, so rows laid out for an earlier list (the
     * index before a late banner, or a banner before a retry) would be reused for other sections;
     * setting the adapter again drops them.
     */
    private fun showSections() {
        mDelegateAdapter!!.setAdapters(mAdapters)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = mDelegateAdapter
    }

    private fun initBanner() {
        val layoutHelper = LinearLayoutHelper()
        // The banner adapter is only created here; it joins mAdapters when a non-empty banner list
        // arrives.
        homeTopBarAdapter = HomeTopBarAdapter(layoutHelper, R.layout.item_home_topbar, null)
    }

    private fun initMenu() {
        val layoutHelper = LinearLayoutHelper()
        // dp2px converts to pixels for the current screen density; the menu gets 9dp above and
        // below and 15dp on each side.
        layoutHelper.marginTop = ConvertUtils.dp2px(9f)
        layoutHelper.marginBottom = ConvertUtils.dp2px(9f)
        layoutHelper.marginLeft = ConvertUtils.dp2px(15f)
        layoutHelper.marginRight = ConvertUtils.dp2px(15f)
        homeMenuAdapter = DoctorMenuAdapter(layoutHelper, R.layout.item_home_recylview, null)
        // This is the only section added during setup, so it is visible before any response;
        // loadData removes it and the index response adds it back.
        mAdapters!!.add(homeMenuAdapter!!)
    }

    private fun initNotice() {
        val layoutHelper = LinearLayoutHelper()
        // The same 15dp side margins as the menu, so the two sections line up.
        layoutHelper.marginLeft = ConvertUtils.dp2px(15f)
        layoutHelper.marginRight = ConvertUtils.dp2px(15f)
        homeNoticeAdapter = HomeNoticeAdapter(layoutHelper, R.layout.item_home_notice, null)
    }

    private fun initHomePro2() {
        val layoutHelper = LinearLayoutHelper()
        // No margins are set, so this section and the next one span the full width.
        homePro2Adapter = HomePro2Adapter(layoutHelper, R.layout.item_home_pro_1, null)
    }

    private fun initHomePro3() {
        val layoutHelper = LinearLayoutHelper()
        homePro3Adapter = HomePro3Adapter(layoutHelper, R.layout.item_home_pro_3, null)
    }

    private fun initHomePro4() {
        val layoutHelper = LinearLayoutHelper()
        layoutHelper.marginTop = ConvertUtils.dp2px(20f)
        // This section is appended last whenever it is present, so its 30dp bottom margin is the
        // space under the final section.
        layoutHelper.marginBottom = ConvertUtils.dp2px(30f)
        layoutHelper.marginLeft = ConvertUtils.dp2px(5f)
        layoutHelper.marginRight = ConvertUtils.dp2px(5f)
        homePro4Adapter = HomePro4Adapter(layoutHelper, R.layout.item_home_pro_4, null)
    }

    @SingleClick
    override fun onClick(view: View) {
        // Routes by view id: msgIv opens the message screen and signTv the sign-in screen, while
        // any other id does nothing.
        when (view.id) {
            com.prirerex.doctor.R.id.msgIv -> {
                MsgActivity.startMsgActivity(context)
            }
            com.prirerex.doctor.R.id.signTv -> {
                SignInActivity.startSignInActivity(context)
            }
        }

    }

}
