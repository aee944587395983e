/*
 * Renders one section that lays out the item's goodsList as a two-column grid. Tapping a product
 * opens CheckMerchantActivity with that product's id under the key "goods_id". A new
 * HomePro4ItemAdapter is created and attached on every bind.
 */
package com.prirerex.xiaoyi.ui.adapter

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.doctor.R
import com.prirerex.xiaoyi.bean.IndexListBean
import com.prirerex.xiaoyi.ui.activity.pharmacy.CheckMerchantActivity

class HomePro4Adapter(layoutHelper: LayoutHelper, layoutResId: Int, data: List<IndexListBean>?) :
    BaseVlayoutAdapter<IndexListBean>(
        layoutHelper, layoutResId, data,
        VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    ) {

    override fun convert(helper: BaseViewHolder, item: IndexListBean?, position: Int, offsetTotal: Int) {
        if (item == null) return

        val adapter = HomePro4ItemAdapter(item.goodsList as MutableList<IndexListBean.GoodsListBean>?)
        helper.getView<RecyclerView>(R.id.recycler).apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            // Two columns: for example, five goods fill rows of two, two and one.
            layoutManager = GridLayoutManager(context, 2)
            this.adapter = adapter
        }

        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val bundle = Bundle()
                // The id is read from the outer item's goodsList at the clicked position. This
                // matches the grid because the inner adapter was built from that same list.
                bundle.putInt("goods_id", item.goodsList?.get(position)?.id!!)
                CheckMerchantActivity.startCheckMerchantActivity(mContext, bundle)
            }
        })
    }

    /**
     * Always a single row for this section.
     */
    override fun getItemCount(): Int {
        return 1
    }
}
