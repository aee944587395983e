/*
 * Base screen that sets the layout a subclass names, finds the top bar, registers with RxBus, then
 * calls initView and initData. On destroy it unregisters, clears the subscriptions added through
 * addSubscribe and dismisses the loading dialog.
 */
package com.prirerex.xiaoyi.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.hwangjr.rxbus.RxBus;
import com.prirerex.xiaoyi.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseActivity extends AppCompatActivity {
    protected QMUITopBarLayout mTopBar;
    protected int CURRENT_PAGE = 1;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private QMUITipDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before findViewById; a layout without R.id.topbar leaves mTopBar
        // null.
        setContentView(layoutId());
        mTopBar = findViewById(R.id.topbar);
        RxBus.get().register(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        RxBus.get().unregister(this);
        // clear disposes every added subscription and leaves the container reusable.
        disposables.clear();
        dismissLoading();
        super.onDestroy();
    }

    public QMUITopBarLayout getMTopBar() {
        return mTopBar;
    }

    public void showLoading() {
        // One dialog is built on first use and reused for every later show.
        if (loading == null) {
            loading = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create();
        }
        loading.show();
    }

    public void dismissLoading() {
        if (loading != null) loading.dismiss();
    }

    public void dismissRefresh(SmartRefreshLayout layout) {
        // Ends both the refresh and the load-more animation, whichever one is running.
        layout.finishRefresh();
        layout.finishLoadMore();
    }

    public void addSubscribe(Disposable d) {
        disposables.add(d);
    }

    protected abstract int layoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void start();
}
