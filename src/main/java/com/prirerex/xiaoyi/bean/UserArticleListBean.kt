/*
 * Page of getUserArticleList: article rows with id, title, createtime and the integers number and
 * article_like, plus last_page.
 */
package com.prirerex.xiaoyi.bean

class UserArticleListBean {
    var data: List<DataBean>? = null
    var last_page = 0

    class DataBean {
        var id = 0
        var title: String? = null
        var createtime: String? = null
        var number = 0
        var article_like = 0
    }
}
