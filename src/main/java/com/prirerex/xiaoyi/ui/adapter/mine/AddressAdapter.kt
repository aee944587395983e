/*
 * Binds each address to an item_address row: name, phone, and province, city, area and street
 * joined with no separator. It also shows a default label and a checked icon for the default
 * address.
 */
package com.prirerex.xiaoyi.ui.adapter.mine

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.AddressListEntity

class AddressAdapter(data: List<AddressListEntity>?) :
    BaseQuickAdapter<AddressListEntity, BaseViewHolder>(R.layout.item_address, data as MutableList<AddressListEntity>?) {

    override fun convert(holder: BaseViewHolder, item: AddressListEntity) {
        holder.setText(R.id.name, item.name)
            .setText(R.id.phone, item.phone)
            .setText(R.id.des, "${item.province}${item.city}${item.area}${item.address}")

        var defaultAddress: TextView = holder.getView(R.id.default_icon)
        // Only is_default == 1 counts as default. Both branches set the label and the icon,
        // because a recycled row keeps whatever the previous item left.
        if (1 == (item.is_default)) {
            defaultAddress.visibility = View.VISIBLE
            holder.setImageResource(R.id.check_img, R.mipmap.ic_selected_nor)
        } else {
            defaultAddress.visibility = View.GONE
            holder.setImageResource(R.id.check_img, R.mipmap.ic_unselected_nor)
        }
    }
}
