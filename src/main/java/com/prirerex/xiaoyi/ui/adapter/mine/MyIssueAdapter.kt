/*
 * Binds the user's published articles: title and creation time, a number in the good view and the
 * article_like count in the star view. The star icon for each row is picked from two drawables
 * that the caller supplies through setDrawable before binding. Until then both are null, and the
 * star shows no icon.
 */
package com.prirerex.xiaoyi.ui.adapter.mine

import android.graphics.drawable.Drawable
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.ArticleListBean

/**
 * 我的发布适配器
 */
class MyIssueAdapter(data: MutableList<ArticleListBean.DataBean>?) : BaseQuickAdapter<ArticleListBean.DataBean, BaseViewHolder>(R.layout.item_issue, data) {

    private var mDrawableStar: Drawable? = null
    private var mDrawableUnStar: Drawable? = null

    override fun convert(helper: BaseViewHolder, item: ArticleListBean.DataBean) {
        helper.setText(R.id.tv_title, item.title)
            .setText(R.id.time, item.createtime)

        val good: TextView = helper.getView(R.id.good)
        val star: TextView = helper.getView(R.id.star)
        good.text = item.number.toString()
        star.text = item.article_like.toString()

        // Any positive like count selects the filled star (3 → mDrawableStar); 0 or a negative
        // count selects mDrawableUnStar.
        if(item.article_like > 0) {
            star.setCompoundDrawables(mDrawableStar, null, null, null)
        } else {
            star.setCompoundDrawables(mDrawableUnStar, null, null, null)
        }
    }

    /**
     * setCompoundDrawables draws each drawable at its own bounds, so the caller must have called
     * setBounds on both drawables or they will not show.
     */
    fun setDrawable(drawableStar: Drawable, drawableUnStar: Drawable) {
        mDrawableStar = drawableStar
        mDrawableUnStar = drawableUnStar
    }
}
