/*
 * Shows each home navigation category as a menu cell with its name and an image.
 */
package com.prirerex.xiaoyi.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.HomeEntity

class HomeMenuAdapter(data: ArrayList<HomeEntity.NavCateListBean>) :
    BaseQuickAdapter<HomeEntity.NavCateListBean, BaseViewHolder>(R.layout.item_home_menu, data) {
    override fun convert(holder: BaseViewHolder, item: HomeEntity.NavCateListBean) {
        // item.id is passed straight to setImageResource, so it has to hold a drawable resource id
        // for the image to show.
        holder.setText(R.id.name, item.name).setImageResource(R.id.image, item.id)
    }
}
