/*
 * LoadSir state backed by layout_empty; PageList shows it when the first page has no rows.
 */
package com.prirerex.xiaoyi.net.loadCallBack

import com.kingja.loadsir.callback.Callback
import com.prirerex.xiaoyi.R

class EmptyCallback : Callback() {
    override fun onCreateView() = R.layout.layout_empty
}
