/*
 * View helpers: LoadSir registration that runs a callback on retry, one-call RecyclerView setup
 * returning the view, and a BaseQuickAdapter click listener that drops clicks within 500 ms of the
 * last accepted one.
 */
package com.prirerex.xiaoyi.ext

import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir

fun LoadServiceInit(view: View, onReload: () -> Unit): LoadService<Any> =
    LoadSir.getDefault().register(view) { onReload() }

/**
 * The JvmName is needed because this extension compiles to the same JVM signature, (View,
 * Function0), as the function above.
 */
@JvmName("loadServiceInit")
fun View.LoadServiceInit(onReload: () -> Unit) = LoadServiceInit(this, onReload)

fun RecyclerView.init(
    layoutManager: RecyclerView.LayoutManager,
    adapter: RecyclerView.Adapter<*>,
    isScroll: Boolean
): RecyclerView {
    this.layoutManager = layoutManager
    this.adapter = adapter
    isNestedScrollingEnabled = isScroll
    return this
}

fun BaseQuickAdapter<*, *>.setNbOnItemClickListener(block: (adapter: BaseQuickAdapter<*, *>, view: View, position: Int) -> Unit) {
    // Starting at -500 lets the first click pass; clicks at 1000, 1300 and 1600 ms run the block
    // at 1000 and 1600 only, since a rejected click does not move last.
    var last = -500L
    setOnItemClickListener { adapter, view, position ->
        val now = SystemClock.elapsedRealtime()
        if (now - last >= 500) {
            last = now
            block(adapter, view, position)
        }
    }
}
