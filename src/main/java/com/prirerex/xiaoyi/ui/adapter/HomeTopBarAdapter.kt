/*
 * Shows a single banner carousel as one section of a vlayout page. The row count is fixed at one.
 * convert collects the image of every entry in the item's list into a URL list, then configures
 * the Banner with a circle indicator, the default transition, auto-play every 3000 ms and a
 * centered indicator. After that it starts the Banner. A QR-code click listener can also be stored
 * on the adapter through initClickListener.
 */
package com.prirerex.xiaoyi.ui.adapter

import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.doctor.R
import com.prirerex.xiaoyi.bean.BannerListBean
import com.prirerex.xiaoyi.utils.BannerImageLoader
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer

class HomeTopBarAdapter(layoutHelper: LayoutHelper, layoutResId: Int, data: List<BannerListBean>?) :
    BaseVlayoutAdapter<BannerListBean>(layoutHelper, layoutResId, data, VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)) {

    override fun convert(holder: BaseViewHolder, item: BannerListBean?, position: Int, offsetTotal: Int) {
        // A null item or null list returns before touching the Banner, so it keeps whatever it
        // showed from an earlier bind.
        if (item == null || item.list == null) {
            return
        }

        val urls = ArrayList<String>()
        // Every entry must carry a non-null image, because the !! throws on a null one.
        for (bannerBean in item.list!!) {
            urls.add(bannerBean.image!!)
        }

        val banner = holder.getView<View>(R.id.banner) as Banner
        // The empty lambda means tapping a slide does nothing.
        banner.setOnBannerListener { }
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        banner.setImageLoader(BannerImageLoader())
        banner.setImages(urls)
        banner.setBannerAnimation(Transformer.Default)
        banner.isAutoPlay(true)
        banner.setDelayTime(3000)
        banner.setIndicatorGravity(BannerConfig.CENTER)
        // start() comes after all setters so that the images and settings are applied together.
        banner.start()

    }

    /**
     * 设置二维码监听点击
     */
    var qrCodeClickListener: QRCodeClickListener? = null

    interface QRCodeClickListener {
        fun codeClick()
    }

    fun initClickListener(listener: QRCodeClickListener) {
        qrCodeClickListener = listener
    }

    override fun getItemCount(): Int {
        // Always one row, however many entries the data holds.
        return 1
    }
}
