package com.prirerex.xiaoyi.bean

class HomeEntity {
    /** id holds a drawable resource id. */
    class NavCateListBean {
        var id = 0
        var name: String? = null
    }
}
