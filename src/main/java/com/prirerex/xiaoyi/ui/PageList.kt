/*
 * Binds a SmartRefreshLayout, a RecyclerView and a caller's page loader: refresh and retry reset
 * page to 1, load-more advances page while it is below lastPage, and each load must end with show
 * or fail, which close both spinners and set the LoadSir state.
 */
package com.prirerex.xiaoyi.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.prirerex.xiaoyi.ext.LoadServiceInit
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.net.loadCallBack.EmptyCallback
import com.prirerex.xiaoyi.net.loadCallBack.ErrorCallback
import com.prirerex.xiaoyi.net.loadCallBack.LoadingCallback
import com.prirerex.xiaoyi.showToast
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * The MyFansActivity list pattern for the Me-tab and doctor-page lists: load(page) sends one page
 * request whose observer hands the rows to show() (last_page, 1 for unpaged lists) or the failure
 * to fail(); pull-to-refresh and the LoadSir retry restart at page 1.
 */
class PageList(private val srl: SmartRefreshLayout, private val rv: RecyclerView, adapter: BaseQuickAdapter<*, *>,
               private val load: (page: Int) -> Unit) {
    var page = 1
    /**
     * 0 until the first show, so a load-more before any result ends with no more data and sends
     * nothing.
     */
    private var lastPage = 0
    private val loadsir = LoadServiceInit(srl) { reload() }
    /**
     * Assigning also installs the new adapter on the RecyclerView; show casts it to accept rows of
     * any type, so rows must match its item type.
     */
    var adapter = adapter
        set(value) {
            field = value
            rv.adapter = value
        }

    init {
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.adapter = adapter
        srl.setOnRefreshListener {
            srl.setNoMoreData(false)
            page = 1
            load(page)
        }
        srl.setOnLoadMoreListener {
            // With lastPage 3, page 2 becomes 3 and loads it; at page 3 it reports no more data
            // without a request.
            if (page < lastPage) load(++page) else srl.finishLoadMoreWithNoMoreData()
        }
    }

    fun reload() {
        srl.setNoMoreData(false)
        page = 1
        loadsir.showCallback(LoadingCallback::class.java)
        load(page)
    }

    @Suppress("UNCHECKED_CAST")
    fun show(rows: List<*>?, last: Int = 1) {
        srl.finishRefresh()
        srl.finishLoadMore()
        loadsir.showSuccess()
        val a = adapter as BaseQuickAdapter<Any?, *>
        if (page == 1) {
            a.setList(rows)
            // An empty first page puts the empty layout over the success state set just above.
            if (rows.isNullOrEmpty()) loadsir.showCallback(EmptyCallback::class.java)
        } else {
            a.addData(rows.orEmpty())
        }
        lastPage = last
    }

    /**
     * With an exception the mapped message is toasted by ExceptionHandle; otherwise the server's
     * msg is toasted.
     */
    fun fail(msg: String?, e: Throwable? = null) {
        srl.finishRefresh()
        srl.finishLoadMore()
        loadsir.showCallback(ErrorCallback::class.java)
        if (e != null) ExceptionHandle.handleException(e) else showToast(srl.context, msg)
    }
}
