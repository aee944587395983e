/*
 * Callback that hands over one picked GetCatListWebBean.ListBeanX.ListBean item.
 */
package com.prirerex.xiaoyi.interface_

import com.prirerex.xiaoyi.bean.GetCatListWebBean

interface ItemPositionListener {
    fun position(position: GetCatListWebBean.ListBeanX.ListBean)
}
