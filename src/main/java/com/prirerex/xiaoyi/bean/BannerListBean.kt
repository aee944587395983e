/*
 * Holds a list of banners, each with only an image string.
 */
package com.prirerex.xiaoyi.bean

class BannerListBean {
    var list: List<BannerBean>? = null

    class BannerBean {
        var image: String? = null
    }
}
