/*
 * Renders a single section that holds a horizontally scrolling list of the item's collegeList
 * entries and a more link that opens ClassRoomActivity. Each bind builds a new HomePro3ItemAdapter
 * and sets it on the nested RecyclerView. Tapping an entry passes its id under the key "id" to
 * SchoolDetailsActivity.
 */
package com.prirerex.xiaoyi.ui.adapter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.IndexListBean
import com.prirerex.xiaoyi.ui.activity.SchoolDetailsActivity
import com.prirerex.xiaoyi.ui.activity.home.ClassRoomActivity

class HomePro3Adapter(layoutHelper: LayoutHelper, layoutResId: Int, data: List<IndexListBean>?) :
    BaseVlayoutAdapter<IndexListBean>(
        layoutHelper, layoutResId, data,
        VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    ) {

    override fun convert(helper: BaseViewHolder, item: IndexListBean?, position: Int, offsetTotal: Int) {
        // Without an item there is nothing to list, so binding stops and the row keeps its
        // previous views.
        if (item == null) return

        helper.getView<TextView>(R.id.more_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mContext.startActivity(Intent(mContext, ClassRoomActivity::class.java))
            }
        })

        val adapter = HomePro3ItemAdapter(item.collegeList as MutableList<IndexListBean.CollegeListBean>?)
        helper.getView<RecyclerView>(R.id.recycler).apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            (layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
            this.adapter = adapter
        }

        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The tapped entry comes from the inner adapter's data at the clicked position.
                val item: IndexListBean.CollegeListBean = adapter.getItem(position) as IndexListBean.CollegeListBean
                val bundle = Bundle()
                bundle.putInt("id", item.id)
                SchoolDetailsActivity.startSchoolDetailsActivity(mContext, bundle)
            }
        })
    }

    /**
     * The section gives exactly one row, whatever the size of the data.
     */
    override fun getItemCount(): Int {
        return 1
    }
}
