/*
 * Binds goods rows that show an image, a name, a minimum price and a checkbox whose checked state
 * is stored on each bean. One mode flag, changed through setType, decides for every row whether
 * the checkbox is shown. Any value other than 0 shows it.
 */
package com.prirerex.xiaoyi.ui.adapter

import android.widget.CheckBox
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.CommenlyGoodsCheckBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils

class CommonlyAdapter(list: List<CommenlyGoodsCheckBean.List2Bean>?) :
    BaseQuickAdapter<CommenlyGoodsCheckBean.List2Bean, BaseViewHolder>(
        R.layout.item_commonly,
        list as MutableList<CommenlyGoodsCheckBean.List2Bean>?
    ) {
    private var mType = 0
    override fun convert(holder: BaseViewHolder, item: CommenlyGoodsCheckBean.List2Bean) {

        GlideUtils.showImageView(
            context,
            R.mipmap.ic_placeholder_1_1,
            item.goods.thumbnailimage,
            holder.getView<ImageView>(R.id.user_img)
        )
        holder.setText(R.id.name, item.goods.name)
            .setText(R.id.money, item.goods.min_price)
        val checkBox = holder.getView<CheckBox>(R.id.checkbox)
        // The listener is replaced before isChecked is assigned, so a recycled checkbox writes
        // into this row's bean and not into the bean it showed before.
        checkBox.setOnCheckedChangeListener { _, isChecked -> item.isCheck = isChecked }
        checkBox.isChecked = item.isCheck
        // Type 0 hides the checkbox
        if (mType == 0) {
            holder.setGone(R.id.checkbox, true)
        } else {
            holder.setGone(R.id.checkbox, false)
        }
    }

    fun setType(type: Int) {
        mType = type
        notifyDataSetChanged()
    }
}
