/*
 * Shows the wallet balance in the subtitle and two lists, records and withdrawals, that share one
 * PageList. Selecting a tab swaps list.adapter and reloads. The load lambda checks which adapter
 * is current to pick the request: records are fetched as one unpaged list, and withdrawals are
 * paged with last_page.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.MoneyListBean
import com.prirerex.xiaoyi.bean.WithoutListBean
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.ui.PageList
import com.prirerex.xiaoyi.ui.adapter.mine.MyWalletAdapter
import com.prirerex.xiaoyi.ui.adapter.mine.WithoutListAdapter
import com.prirerex.xiaoyi.utils.MMKVUtil

/** 钱包: the balance MeFragment cached, with tabs for the records (明细) and withdrawals (提现记录). */
class MyWalletActivity : BaseActivity() {
    private lateinit var list: PageList
    /**
     * Both adapters live for the whole screen, so switching tabs reuses them, and the load lambda
     * can compare list.adapter against records.
     */
    private val records = MyWalletAdapter(arrayListOf())
    private val withdrawals = WithoutListAdapter(arrayListOf())

    override fun layoutId() = R.layout.activity_tab_list

    override fun initView() {
        mTopBar.setTitle("钱包")
        // The balance comes from MMKV under SP_KEY_MONEY, and 0.00 is shown when nothing is
        // stored. Nothing on this screen refreshes it.
        mTopBar.setSubTitle("余额：" + (MMKVUtil.decodeString("SP_KEY_MONEY") ?: "0.00"))
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        // When records is the current adapter, the page number is ignored. Otherwise the page is
        // passed to the withdrawals request.
        list = PageList(findViewById(R.id.refreshLayout), findViewById(R.id.recycler), records) { if (list.adapter == records) loadRecords() else loadWithdrawals(it) }
        findViewById<SegmentTabLayout>(R.id.tabs).run {
            setTabData(arrayOf("明细", "提现记录"))
            setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // The adapter is swapped before reload, so the load lambda already sees the
                    // newly selected tab. Position 0 is records, and any other position is
                    // withdrawals.
                    list.adapter = if (position == 0) records else withdrawals
                    list.reload()
                }

                override fun onTabReselect(position: Int) {}
            })
        }
    }

    override fun initData() = list.reload()

    /**
     * Sends an empty map. On success only the rows go to show, with no last_page.
     */
    private fun loadRecords() {
        ApiServerResponse.getInstence().getMoneyList(mapOf(), object : RetrofitObserver<BaseResponse<MoneyListBean>>(this) {
            override fun onSuccess(response: BaseResponse<MoneyListBean>) = list.show(response.data.list)
            override fun onServiceError(response: BaseResponse<MoneyListBean>) = list.fail(response.msg)
            override fun onNetError(e: Throwable) = list.fail(null, e)
        })
    }

    /**
     * On success, the page's rows and last_page go to show. Failures go to list.fail, with either
     * the server message or the throwable.
     */
    private fun loadWithdrawals(page: Int) {
        ApiServerResponse.getInstence().getWithoutList(mapOf("page" to page), object : RetrofitObserver<BaseResponse<WithoutListBean>>(this) {
            override fun onSuccess(response: BaseResponse<WithoutListBean>) = list.show(response.data.data, response.data.last_page)
            override fun onServiceError(response: BaseResponse<WithoutListBean>) = list.fail(response.msg)
            override fun onNetError(e: Throwable) = list.fail(null, e)
        })
    }

    override fun start() {}
}
