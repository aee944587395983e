/*
 * Holds one address entry: id, name, phone, province, city, area, address and an int is_default.
 */
package com.prirerex.xiaoyi.bean

class AddressListEntity {
    var id = 0
    var name: String? = null
    var phone: String? = null
    var province: String? = null
    var city: String? = null
    var area: String? = null
    var address: String? = null
    var is_default = 0
}
