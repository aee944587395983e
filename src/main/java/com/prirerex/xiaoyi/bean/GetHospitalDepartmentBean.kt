/*
 * Holds hospitals, each with an id, a hospital_name and a next list of departments that carry id
 * and department_name2.
 */
package com.prirerex.xiaoyi.bean

class GetHospitalDepartmentBean {
    var list: List<ListBean>? = null

    class ListBean {
        var id = 0
        var hospital_name: String? = null
        var next: List<NextBean>? = null

        class NextBean {
            var id = 0
            var department_name2: String? = null
        }
    }
}
