/*
 * Renders a single section with a fixed title, a more link that opens ActActivity, and a vertical
 * list of the item's doingsList entries. Each bind creates a new HomePro2ItemAdapter over that
 * list and attaches it to the nested RecyclerView. Tapping an entry opens H5UrlActivity with a
 * Bundle holding the entry's id, a fixed title and type 2.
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
import com.prirerex.doctor.R
import com.prirerex.xiaoyi.bean.IndexListBean
import com.prirerex.xiaoyi.ui.activity.H5UrlActivity
import com.prirerex.xiaoyi.ui.activity.home.ActActivity

class HomePro2Adapter(layoutHelper: LayoutHelper, layoutResId: Int, data: List<IndexListBean>?) :
    BaseVlayoutAdapter<IndexListBean>(
        layoutHelper, layoutResId, data,
        VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    ) {

    /**
     * Only one row is ever shown for this section.
     */
    override fun getItemCount(): Int {
        return 1
    }

    override fun convert(helper: BaseViewHolder, item: IndexListBean?, position: Int, offsetTotal: Int) {
        // A null item leaves the row's views as they were, including any listener and adapter from
        // an earlier bind.
        if (item == null) return

        helper.getView<TextView>(R.id.title_tv).text = "最新活动"

        helper.getView<TextView>(R.id.more_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mContext.startActivity(Intent(mContext, ActActivity::class.java))
            }
        })

        // The nullable cast keeps null, so a missing doingsList reaches the list adapter as null.
        val adapter = HomePro2ItemAdapter(item.doingsList as MutableList<IndexListBean.DoingsListBean>?)
        helper.getView<RecyclerView>(R.id.recycler).apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }

        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The entry is read back from the clicked adapter's data, so the id matches the
                // tapped row. The outer item is shadowed here.
                val item: IndexListBean.DoingsListBean = adapter.getItem(position) as IndexListBean.DoingsListBean
                val bundle = Bundle()
                bundle.putInt("id", item.id)
                bundle.putString("title", "活动详情")
                bundle.putInt("type", 2)
                mContext.startActivity(Intent(mContext, H5UrlActivity::class.java).putExtras(bundle))
            }
        })
    }
}
