/*
 * Loads the URL into the view through Glide, showing the placeholder while loading and on failure;
 * a null context falls back to the view's own.
 */
package com.prirerex.xiaoyi.utils.glide

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

object GlideUtils {
    fun showImageView(context: Context?, placeholder: Int, url: String?, imageView: ImageView) {
        Glide.with(context ?: imageView.context).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }
}
