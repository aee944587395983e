/*
 * Lists the user's orders, filtered by the selected tab and paged through PageList. The tab index
 * picks a code from statuses, and load sends that code together with the page number to
 * getOrderList. Tapping a 去评价 button opens the evaluate screen for the order's first goods and
 * sets isResume. onResume then reloads the list once when the user returns, so the reviewed
 * order's new state is fetched.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.os.Bundle
import android.widget.TextView
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.OrderListBean
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.ui.PageList
import com.prirerex.xiaoyi.ui.adapter.mine.OrderAdapter

/** 我的订单: tab (extra position 0..4) filters by status; 去评价 reviews the order's first item. */
class MyOrderActivity : BaseActivity() {
    /**
     * Tab index maps to status code by position: indexes 0..4 send "0", "1", "2", "3" and "5". For
     * example, 待评价 at index 4 sends "5", and no tab sends "4".
     */
    private val statuses = arrayOf("0", "1", "2", "3", "5")
    /**
     * load reads this when each request is built, so it must change before list.reload is called.
     */
    private var status = "0"
    /**
     * Set only when the evaluate screen is launched. onResume reloads once and clears it, so
     * returning from any other screen does not reload.
     */
    private var isResume = false
    private lateinit var list: PageList

    override fun layoutId() = R.layout.activity_tab_list

    override fun initView() {
        mTopBar.setTitle("我的订单")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        val adapter = OrderAdapter(arrayListOf())
        // Only taps on btn1 reach the child click listener below.
        adapter.addChildClickViewIds(R.id.btn1)
        adapter.setOnItemChildClickListener { _, view, position ->
            val order = adapter.getItem(position)
            // An order with null or empty order_goods gives null here, and the tap then does
            // nothing.
            val goods = order.order_goods?.firstOrNull()
            // The button's current label decides the action. Any other label on btn1 is ignored
            // here.
            if ((view as TextView).text.toString() == "去评价" && goods != null) {
                isResume = true
                MyOrderEvaluateActivity.startMyOrderEvaluateActivity(this, Bundle().apply {
                    putInt("goodsId", goods.goods_id)
                    putInt("sku_id", goods.sku_id)
                    putInt("id", order.id)
                    putString("img", goods.images)
                    putString("goodsName", goods.goods_name)
                })
            }
        }
        list = PageList(findViewById(R.id.refreshLayout), findViewById(R.id.recycler), adapter) { load(it) }
        // Clamping keeps a missing or out-of-range extra inside statuses. For example, 7 becomes 4
        // (status "5"), and -1 becomes 0 (status "0").
        val position = intent.getIntExtra("position", 0).coerceIn(0, 4)
        status = statuses[position]
        findViewById<SegmentTabLayout>(R.id.tabs).run {
            setTabData(arrayOf("全部", "待付款", "待发货", "待收货", "待评价"))
            currentTab = position
            setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // The status is switched first so that the reload that follows asks for the
                    // newly selected tab.
                    status = statuses[position]
                    list.reload()
                }

                override fun onTabReselect(position: Int) {}
            })
        }
    }

    override fun initData() = list.reload()

    /**
     * status and page are sent together. On success, the rows and last_page go to show; a server
     * error passes its message, and a network error passes the throwable.
     */
    private fun load(page: Int) {
        ApiServerResponse.getInstence().getOrderList(mapOf("status" to status, "page" to page), object : RetrofitObserver<BaseResponse<OrderListBean>>(this) {
            override fun onSuccess(response: BaseResponse<OrderListBean>) = list.show(response.data.data, response.data.last_page)
            override fun onServiceError(response: BaseResponse<OrderListBean>) = list.fail(response.msg)
            override fun onNetError(e: Throwable) = list.fail(null, e)
        })
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading, so later resumes do not fetch again.
        if (isResume) {
            isResume = false
            list.reload()
        }
    }

    override fun start() {}
}
