/*
 * Builds the spec picker from the list given by setList, with one SpecificationsAdapter row per
 * spec. The adapter reports each pick through changeType; the dialog keeps the latest string and
 * forwards it only once every spec has a value. The quantity stays between 1 and stock. bind
 * redraws image, price, stock and quantity from the fields, and resetData swaps those fields once
 * the outer code has looked up the picked combination.
 */
package com.prirerex.xiaoyi.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.GoodsInfoBean
import com.prirerex.xiaoyi.ext.init
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.adapter.pharmacy.SpecificationsAdapter
import com.prirerex.xiaoyi.utils.glide.GlideUtils
import com.prirerex.xiaoyi.windowSet

/**
 * Bottom sheet to pick one value per spec and a quantity. A complete pick is reported through
 * changeType ("specId-valueId,..."), the confirm button through click(msg, quantity).
 */
class SpecificationsDialog(
    private val activity: Activity,
    private var image: String?,
    private var stock: Int,
    private var price: String?,
    private val name: String?
) : Dialog(activity, R.style.CommentDialogTheme) {

    interface SpecificationsDialogClickListener {
        fun changeType(msg: String)
        fun click(msg: String, numberOf: Int)
    }

    private var listener: SpecificationsDialogClickListener? = null
    /**
     * setList must be called before the dialog is first shown, because onCreate hands this list to
     * the adapter only once.
     */
    private var list: List<GoodsInfoBean.SpecListBean> = ArrayList()
    /**
     * The latest string reported by the adapter, sent on confirm.
     */
    private var msg = ""
    /**
     * Quantity starts at 1 and is kept when the dialog is shown again.
     */
    private var number = 1

    fun setClick(listener: SpecificationsDialogClickListener) {
        this.listener = listener
    }

    fun setList(list: List<GoodsInfoBean.SpecListBean>) {
        this.list = list
    }

    /**
     * Only call this after onCreate has run: bind looks up views that exist only once the content
     * view is set.
     */
    fun resetData(image: String?, stock: Int, price: String?) {
        this.image = image
        this.stock = stock
        this.price = price
        bind()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_specifications)
        windowSet(activity, this)
        findViewById<TextView>(R.id.name).text = name
        val adapter = SpecificationsAdapter(list)
        adapter.setClick(object : SpecificationsDialogClickListener {
            // Every pick is stored, but the outer listener hears of it only when no spec's msg is
            // empty, i.e. one value is chosen for each spec.
            override fun changeType(msg: String) {
                this@SpecificationsDialog.msg = msg
                if (list.none { it.msg.isEmpty() }) listener?.changeType(msg)
            }

            // The adapter only reports picks, so its confirm callback is left empty.
            override fun click(msg: String, numberOf: Int) {}
        })
        findViewById<RecyclerView>(R.id.recycler).init(LinearLayoutManager(context), adapter, false)
        // Minus stops at 1, and the redraw runs even when the value did not change.
        findViewById<View>(R.id.jian).setOnClickListener {
            if (number > 1) number--
            bind()
        }
        // Plus stops at stock: with stock 3 the count goes 1, 2, 3 and then stays; with stock 0 or
        // below it stays at 1.
        findViewById<View>(R.id.jia).setOnClickListener {
            if (number < stock) number++
            bind()
        }
        findViewById<View>(R.id.btn).setOnClickListener {
            // The same rule as in changeType: confirming needs a value for every spec, otherwise a
            // toast asks for one and the dialog stays open.
            if (list.any { it.msg.isEmpty() }) {
                showToast(context, "请选择规格")
            } else {
                listener?.click(msg, number)
                dismiss()
            }
        }
        bind()
    }

    /**
     * Redraws from the fields alone; called on open, on each quantity tap and from resetData.
     */
    @SuppressLint("SetTextI18n")
    private fun bind() {
        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_1_1, image, findViewById(R.id.image))
        findViewById<TextView>(R.id.price).text = "￥$price"
        findViewById<TextView>(R.id.stock).text = "库存$stock"
        findViewById<TextView>(R.id.num).text = number.toString()
    }
}
