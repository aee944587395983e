/*
 * Shows collected goods with title, minimum price and thumbnail. In edit mode each row also shows
 * a checkbox that reflects the item's choose flag.
 */
package com.prirerex.xiaoyi.ui.adapter.mine

import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.MyGoodsCollect
import com.prirerex.xiaoyi.utils.glide.GlideUtils

class Focus1Adapter(data: List<MyGoodsCollect.DataBean>?) :
    BaseQuickAdapter<MyGoodsCollect.DataBean, BaseViewHolder>(R.layout.item_focus_1, data as MutableList<MyGoodsCollect.DataBean>?) {

    private var edit: Boolean = false

    override fun convert(holder: BaseViewHolder, item: MyGoodsCollect.DataBean) {
        holder.setText(R.id.tv_title, item.name)
            .setText(R.id.money, item.min_price)
        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_1_1, item.thumbnailimage, holder.getView(R.id.image))

        val checkbox = holder.getView<CheckBox>(R.id.checkbox)
        // the first item carries the edit state for the whole list
        if (holder.adapterPosition == 0) {
            // edit is cached in the adapter and refreshed only when row 0 is bound. A change to
            // item 0's flag reaches other rows only if row 0 is rebound before them.
            edit = item.edit
        }
        if (edit) {
            checkbox.visibility=View.VISIBLE
            // No listener is attached here, so a tap does not update choose through this class.
            checkbox.isChecked = item.choose
        }else{
            checkbox.visibility=View.GONE
        }

    }


}
