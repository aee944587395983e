/*
 * Binds patient check records into item_patient_check: an avatar loaded through GlideUtils with a
 * default head image, the nickname and the creation time.
 */
package com.prirerex.xiaoyi.ui.adapter.mine

import android.annotation.SuppressLint
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.OrderCheckingListBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils

class MyPatientCheckAdapter (data: MutableList<OrderCheckingListBean>?) : BaseQuickAdapter<OrderCheckingListBean, BaseViewHolder>(R.layout.item_patient_check, data) {
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: OrderCheckingListBean) {
        // The image is requested on every bind, so a recycled row's headImg gets this item's
        // avatar and does not keep the previous one.
        GlideUtils.showImageView(context, R.mipmap.ic_default_head, item.avatar, helper.getView<ImageView>(R.id.headImg))

        helper.setText(R.id.title, item.nickname)
            .setText(R.id.time, item.createtime)
    }
}
