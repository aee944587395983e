/*
 * Renders the home page's notice block as one row of the virtual layout: a title, the notice names
 * stacked one per line, and a tap anywhere on the row opening NoticeActivity.
 */
package com.prirerex.xiaoyi.ui.adapter

import android.content.Intent
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.IndexListBean
import com.prirerex.xiaoyi.ui.activity.home.NoticeActivity

class HomeNoticeAdapter(layoutHelper: LayoutHelper, layoutResId: Int, data: List<IndexListBean>?) :
    BaseVlayoutAdapter<IndexListBean>(
        layoutHelper, layoutResId, data,
        VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    ) {

    /**
     * The block is always one row, however many entries the data list holds.
     */
    override fun getItemCount() = 1

    override fun convert(helper: BaseViewHolder, item: IndexListBean?, position: Int, offsetTotal: Int) {
        if (item == null) return
        // The title falls back to 新闻公告 when topInfo or its name is null; a notice with a null name
        // still takes up an empty line.
        helper.setText(R.id.title, item.topInfo?.name ?: "新闻公告")
            .setText(R.id.content, item.noticeList?.joinToString("\n") { it.name.orEmpty() })
        // The listener sits on the whole row, not on single notices.
        helper.itemView.setOnClickListener { mContext.startActivity(Intent(mContext, NoticeActivity::class.java)) }
    }
}
