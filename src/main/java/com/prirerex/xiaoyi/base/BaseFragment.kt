/*
 * Base fragment that inflates a subclass layout and registers with RxBus once the view exists. It
 * calls lazyLoad at most once per view, the first time the fragment is both resumed and visible.
 * Destroying the view unregisters, clears subscriptions, dismisses the loading dialog and rearms
 * the lazy load.
 */
package com.prirerex.xiaoyi.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.hwangjr.rxbus.RxBus
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment() {
    protected var CURRENT_PAGE = 1
    private val disposables = CompositeDisposable()
    private var loading: QMUITipDialog? = null
    private var loaded = false

    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun lazyLoad()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RxBus.get().register(this)
        initView()
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Covers a fragment added hidden: onResume skipped it, so showing it while resumed runs
        // lazyLoad now.
        if (isResumed) load()
    }

    private fun load() {
        // Resuming while hidden does nothing and unhiding then loads; hiding and showing again
        // finds loaded true and skips.
        if (!loaded && !isHidden) {
            loaded = true
            lazyLoad()
        }
    }

    override fun onDestroyView() {
        RxBus.get().unregister(this)
        disposables.clear()
        dismissLoading()
        loaded = false
        super.onDestroyView()
    }

    fun showLoading() {
        // requireContext throws if the fragment is detached when the dialog is first built.
        if (loading == null) loading = QMUITipDialog.Builder(requireContext())
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
        loading?.show()
    }

    fun dismissLoading() {
        loading?.dismiss()
    }

    fun dismissRefresh(layout: SmartRefreshLayout) {
        layout.finishRefresh()
        layout.finishLoadMore()
    }

    fun addSubscribe(d: Disposable) {
        disposables.add(d)
    }
}
