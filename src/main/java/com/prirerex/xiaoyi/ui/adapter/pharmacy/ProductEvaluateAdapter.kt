/*
 * Binds product reviews to item_discuss_list rows. Each row shows the reviewer's nickname and
 * avatar, the note, SKU name and time, the star rating and a grid of review images.
 */
package com.prirerex.xiaoyi.ui.adapter.pharmacy

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.App
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.GoodsCommentBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils
import com.prirerex.xiaoyi.widget.NineGridView
import com.prirerex.xiaoyi.widget.StarBar

class ProductEvaluateAdapter(data: List<GoodsCommentBean>?) :
    BaseQuickAdapter<GoodsCommentBean, BaseViewHolder>(R.layout.item_discuss_list,data as MutableList<GoodsCommentBean>?) {

    override fun convert(holder: BaseViewHolder, item: GoodsCommentBean) {
        // The nickname and avatar both come from item.user, which is read without a null check.
        val user = item.user
        holder.setText(R.id.title,user.nickname)
            .setText(R.id.content,item.note)
            .setText(R.id.goods_sku_name,item.goods_sku_name)
            .setText(R.id.create_time,item.createtime)
        // The avatar loads through App.context rather than the adapter's context, with
        // ic_default_head passed as the default resource.
        GlideUtils.showImageView(App.context,R.mipmap.ic_default_head,user.avatar,holder.getView(R.id.image))
        val ratingBar = holder.getView<StarBar>(R.id.ratingBar)
        val nineGrid = holder.getView<NineGridView>(R.id.nine_grid)
        // The rating bar is made non-clickable on every bind before star is written to starMark,
        // so each row shows its own review's rating.
        ratingBar.clickable(false)
        ratingBar.starMark = item.star
        // Each bind reassigns the image list from commentimages, so a reused row takes the current
        // review's images.
        nineGrid.urlList = item.commentimages
    }

}
