/*
 * Holds five sections: one topInfo notice and lists of notices, doings, college entries and goods.
 * topInfo uses the same NoticeBean type as the notice rows, and every section is nullable, so each
 * must be null-checked before use.
 */
package com.prirerex.xiaoyi.bean

class IndexListBean {
    var topInfo: NoticeBean? = null
    var noticeList: List<NoticeBean>? = null
    var doingsList: List<DoingsListBean>? = null
    var collegeList: List<CollegeListBean>? = null
    var goodsList: List<GoodsListBean>? = null

    class NoticeBean {
        var id = 0
        var name: String? = null
    }

    class DoingsListBean {
        var id = 0
        var name: String? = null
        var read_num = 0
        var createtime: String? = null
        var image: String? = null
    }

    class CollegeListBean {
        var id = 0
        var name: String? = null
        var image: String? = null
    }

    class GoodsListBean {
        var id = 0
        var name: String? = null
        var min_price: String? = null
        var sell_real = 0
        var thumbnailimage: String? = null
    }
}
