/*
 * Shows each fan's nickname, mobile number, avatar and creation time, formatted as yyyy-MM-dd
 * HH:mm in a China locale.
 */
package com.prirerex.xiaoyi.ui.adapter.mine

import android.annotation.SuppressLint
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.FansBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MyFansAdapter(list: MutableList<FansBean.ListBean.DataBean>?) : BaseQuickAdapter<FansBean.ListBean.DataBean, BaseViewHolder>(R.layout.item_fans,list){
    private val format=SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA)
    /**
     * One Date and one formatter are shared by every bind, and the Date is reset per row. Binding
     * must therefore stay on one thread.
     */
    private val date= Date()
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: FansBean.ListBean.DataBean) {
        // createtime is parsed as milliseconds since the epoch, as Date.time expects. A
        // non-numeric string throws on toLong.
        date.time=item.createtime.toLong()
        holder.setText(R.id.title,item.nickname)
            .setText(R.id.time,item.mobile)
            .setText(R.id.des,format.format(date))
        GlideUtils.showImageView(
            context , R.mipmap.ic_default_head, item.avatar,holder.getView(R.id.headImg)
        )
    }
}
