/*
 * Holds one page of consultation rows plus last_page. Each row carries status codes, appointment
 * times, a user and optional advice with its goods lines.
 */
package com.prirerex.xiaoyi.bean

import java.io.Serializable

/**
 * The page wrapper is not Serializable, so only a single row and what it holds can be passed on
 * its own.
 */
class GetConsultationRoomBean {
    var data: List<DataBean>? = null
    var last_page = 0

    /** site: 0 not started, 1 in progress, 2 finished. */
    class DataBean : Serializable {
        var id = 0
        var user_id = 0
        var site = 0
        var status = 0
        var is_doctors_star = 0
        var appointment_date: String? = null
        var starttime: String? = null
        var endtime: String? = null
        var user = User()
        var advice: AdviceBean? = null
    }

    class User : Serializable {
        var username: String? = null
        var avatar: String? = null
    }

    class AdviceBean : Serializable {
        var diagnosis: String? = null
        var advice: String? = null
        var goodslist: List<GoodslistBean>? = null
    }

    class GoodslistBean : Serializable {
        var goods_id = 0
        var sku_id = 0
        var goods_num = 0
        var goods_name: String? = null
        var sku_name: String? = null
        var dosage: String? = null
    }
}
