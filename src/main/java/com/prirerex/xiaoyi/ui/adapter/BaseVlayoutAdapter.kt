/*
 * Base for one vlayout section. The layout helper, row layout and row layout params come from the
 * constructor. Each row is inflated from layoutResId and given its own copy of the params. Binding
 * happens only in onBindViewHolderWithOffset, which passes the item, position and offset to the
 * subclass's convert; setNewData replaces the rows and redraws the section.
 */
package com.prirerex.xiaoyi.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * One vlayout section: inflates layoutResId per row and binds data[position] through convert.
 */
abstract class BaseVlayoutAdapter<T>(
    private val layoutHelper: LayoutHelper,
    private val layoutResId: Int,
    private var data: List<T>?,
    private val layoutParams: VirtualLayoutManager.LayoutParams
) : DelegateAdapter.Adapter<BaseViewHolder>() {
    /**
     * Set when the first row is created. Reading it before any onCreateViewHolder call throws,
     * because it is lateinit.
     */
    protected lateinit var mContext: Context

    /**
     * item is null when data is null or position is outside it, so implementations must handle
     * null.
     */
    abstract fun convert(helper: BaseViewHolder, item: T?, position: Int, offsetTotal: Int)

    @Suppress("UNCHECKED_CAST")
    fun setNewData(list: List<*>?) {
        // The cast is unchecked, so callers must pass a list whose elements are T.
        data = list as List<T>?
        notifyDataSetChanged()
    }

    override fun onCreateLayoutHelper() = layoutHelper

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        mContext = parent.context
        val view = LayoutInflater.from(mContext).inflate(layoutResId, parent, false)
        // Each row gets a new LayoutParams built from the shared one, so rows do not share a
        // single instance.
        view.layoutParams = VirtualLayoutManager.LayoutParams(layoutParams)
        return BaseViewHolder(view)
    }

    /**
     * Left empty; rows are bound through onBindViewHolderWithOffset below.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {}

    override fun onBindViewHolderWithOffset(holder: BaseViewHolder, position: Int, offsetTotal: Int) =
        convert(holder, data?.getOrNull(position), position, offsetTotal)

    /**
     * Null data counts as zero rows.
     */
    override fun getItemCount() = data?.size ?: 0
}
