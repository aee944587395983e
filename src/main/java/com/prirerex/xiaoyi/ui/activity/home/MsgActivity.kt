/*
 * Builds a fixed message-centre menu of six categories, each a
 * MessageCenterBean.PropertyMessageBean with an id from 1 to 6, a name and an icon, and shows it
 * in a RecyclerView through MsgAdapter. A tap is routed by the tapped item's id, not its position,
 * to the matching screen. Ids 2 and 6 both open MyClinicActivity, and id 5 only shows a toast.
 * Nothing is loaded from the network here, and pull to refresh and load more are switched off.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.MessageCenterBean
import com.prirerex.xiaoyi.ext.setNbOnItemClickListener
import com.prirerex.xiaoyi.ui.activity.mine.MyOrderActivity
import com.prirerex.xiaoyi.ui.adapter.home.MsgAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MsgActivity : BaseActivity() {

    companion object {
        fun startMsgActivity(context: Context?) {
            context?.startActivity(Intent(context, MsgActivity::class.java))
        }
    }

    private var id_2 = 0
    private var title = ""
    private var isResume = false
    private var baseList = arrayListOf<MessageCenterBean.PropertyMessageBean>()

    /**
     * Lazy, so the adapter is first built at the setList call below, after baseList holds all six
     * entries.
     */
    private val mAdapter: MsgAdapter by lazy { MsgAdapter(baseList) }
    override fun layoutId() = R.layout.common_list
    override fun initView() {
        mTopBar.setTitle("消息中心")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        // List order sets display order: position 0 holds id 1 and position 5 holds id 6. A new
        // category needs both an entry here and a branch in the click handler; an id with no
        // branch falls through the when, and the tap is ignored.
        var bean = MessageCenterBean.PropertyMessageBean()
        bean.id = 1
        bean.name = "系统消息"
        bean.logo = R.mipmap.xitong
        baseList.add(bean)
        bean = MessageCenterBean.PropertyMessageBean()
        bean.id = 2
        bean.name = "预约消息"
        bean.logo = R.mipmap.yuyue
        baseList.add(bean)
        bean = MessageCenterBean.PropertyMessageBean()
        bean.id = 3
        bean.name = "咨询消息"
        bean.logo = R.mipmap.zixun
        baseList.add(bean)
        bean = MessageCenterBean.PropertyMessageBean()
        bean.id = 4
        bean.name = "交易物流"
        bean.logo = R.mipmap.jiaoyi
        baseList.add(bean)
        bean = MessageCenterBean.PropertyMessageBean()
        bean.id = 5
        bean.name = "健康预警"
        bean.logo = R.mipmap.jiankang
        baseList.add(bean)
        bean = MessageCenterBean.PropertyMessageBean()
        bean.id = 6
        bean.name = "团队会诊"
        bean.logo = R.mipmap.huizhen
        baseList.add(bean)

        mAdapter.setList(baseList)
        mAdapter.setNbOnItemClickListener(){
            adapter,view,position ->
            when(baseList[position].id){
                //系统消息
                1 -> startActivity(Intent(this, NoticeActivity::class.java))
                //预约消息
                2 -> com.prirerex.xiaoyi.ui.activity.home.MyClinicActivity.startMyClinicActivity(this)
                //咨询消息
                3 -> DoctorConsultingActivity.startDoctorConsultingActivity(this)
                //交易物流
                4 -> startActivity(Intent(this, MyOrderActivity::class.java).putExtra("position", 0))
                //健康预警 暂未开放
                5 -> {ToastUtils.showShort("暂未开放") }
                //团队会诊
                6 -> { com.prirerex.xiaoyi.ui.activity.home.MyClinicActivity.startMyClinicActivity(this) }
            }
        }
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.setHasFixedSize(true)
        // Turned off so the list does not take part in a parent's nested scrolling.
        recycler.isNestedScrollingEnabled = false
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = mAdapter
    }

    override fun initData() {
    }

    /**
     * Calls start once each time isResume is set, clearing the flag first so that a later resume
     * does not repeat the call.
     */
    override fun onResume() {
        super.onResume()
        if (isResume) {
            isResume = false
            start()
        }
    }

    override fun start() {

    }
}
