/*
 * Binds each comment to item_schoole_comment with the commenter's nickname, the startime text, the
 * star_desc text and the avatar. The row of five star images appears only when is_star is 1. In
 * that case setStar colors the first n stars blue and the rest white, based on the item's star
 * value. When the item has no user, the row is left unbound.
 */
package com.prirerex.xiaoyi.ui.adapter.doctor

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.SchoolCommentBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils

class DoctorCommentAdapter(data: ArrayList<SchoolCommentBean.DataBean>?) :
    BaseQuickAdapter<SchoolCommentBean.DataBean, BaseViewHolder>(R.layout.item_schoole_comment, data) {

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun convert(holder: BaseViewHolder, item: SchoolCommentBean.DataBean) {
        // The five star views are looked up on every bind because setStar needs all of them to
        // repaint each one.
        val llStar = holder.getView<View>(R.id.ll_star) as LinearLayout
        val im_one = holder.getView<View>(R.id.im_one) as ImageView
        val im_two = holder.getView<View>(R.id.im_two) as ImageView
        val im_three = holder.getView<View>(R.id.im_three) as ImageView
        val im_four = holder.getView<View>(R.id.im_four) as ImageView
        val im_five = holder.getView<View>(R.id.im_five) as ImageView
        val user = item.user
        // With a null user nothing is set, so a recycled row keeps the text, stars and avatar of
        // the item it showed before.
        if (user != null) {
            holder.setText(R.id.name, user.nickname)
            .setText(R.id.nameTip, item.startime)
            .setText(R.id.des, item.star_desc)

            // Any is_star value other than 1 hides the whole star row, whatever star holds.
            if (item.is_star == 1) {
                llStar.visibility = View.VISIBLE
                setStar(item.star, im_one, im_two, im_three, im_four, im_five)
            } else {
                llStar.visibility = View.GONE
            }

            // Falls back to the default head image while the avatar loads or when none is given.
            GlideUtils.showImageView(context, R.mipmap.ic_default_head, user.avatar, holder.getView<View>(R.id.image) as ImageView)
        }
    }

    /**
     * Repaints all five stars on each call so that a recycled row never keeps stars from an
     * earlier item. For example, n = 3 turns stars one to three blue and stars four and five
     * white. A value outside 0..5 matches no branch and leaves the images unchanged.
     */
    private fun setStar(n: Int, im_one: ImageView, im_two: ImageView, im_three: ImageView, im_four: ImageView, im_five: ImageView) {
        when (n) {
            // Zero paints every star white.
            0 -> {
                //无评价
                im_one.setImageResource(R.mipmap.ic_star_pinglun_white)
                im_two.setImageResource(R.mipmap.ic_star_pinglun_white)
                im_three.setImageResource(R.mipmap.ic_star_pinglun_white)
                im_four.setImageResource(R.mipmap.ic_star_pinglun_white)
                im_five.setImageResource(R.mipmap.ic_star_pinglun_white)
            }
            1 -> {
                im_one.setImageResource(R.mipmap.ic_star_pinglun_blue)
                im_two.setImageResource(R.mipmap.ic_star_pinglun_white)
                im_three.setImageResource(R.mipmap.ic_star_pinglun_white)
                im_four.setImageResource(R.mipmap.ic_star_pinglun_white)
                im_five.setImageResource(R.mipmap.ic_star_pinglun_white)
            }
            2 -> {
                im_one.setImageResource(R.mipmap.ic_star_pinglun_blue)
                im_two.setImageResource(R.mipmap.ic_star_pinglun_blue)
                im_three.setImageResource(R.mipmap.ic_star_pinglun_white)
                im_four.setImageResource(R.mipmap.ic_star_pinglun_white)
                im_five.setImageResource(R.mipmap.ic_star_pinglun_white)
            }
            3 -> {
                im_one.setImageResource(R.mipmap.ic_star_pinglun_blue)
                im_two.setImageResource(R.mipmap.ic_star_pinglun_blue)
                im_three.setImageResource(R.mipmap.ic_star_pinglun_blue)
                im_four.setImageResource(R.mipmap.ic_star_pinglun_white)
                im_five.setImageResource(R.mipmap.ic_star_pinglun_white)
            }
            4 -> {
                im_one.setImageResource(R.mipmap.ic_star_pinglun_blue)
                im_two.setImageResource(R.mipmap.ic_star_pinglun_blue)
                im_three.setImageResource(R.mipmap.ic_star_pinglun_blue)
                im_four.setImageResource(R.mipmap.ic_star_pinglun_blue)
                im_five.setImageResource(R.mipmap.ic_star_pinglun_white)
            }
            // Five paints every star blue.
            5 -> {
                im_one.setImageResource(R.mipmap.ic_star_pinglun_blue)
                im_two.setImageResource(R.mipmap.ic_star_pinglun_blue)
                im_three.setImageResource(R.mipmap.ic_star_pinglun_blue)
                im_four.setImageResource(R.mipmap.ic_star_pinglun_blue)
                im_five.setImageResource(R.mipmap.ic_star_pinglun_blue)
            }
        }
    }
}
