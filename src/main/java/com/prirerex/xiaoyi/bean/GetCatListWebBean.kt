/*
 * Holds a two-level category tree: each top entry has id, name, a select flag and child entries
 * that carry their pid.
 */
package com.prirerex.xiaoyi.bean

class GetCatListWebBean {
    var list: List<ListBeanX>? = null

    class ListBeanX {
        var id = 0
        var name: String? = null
        var select = false
        var list: List<ListBean>? = null

        class ListBean {
            var id = 0
            var pid = 0
            var name: String? = null
        }
    }
}
