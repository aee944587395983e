/** Stand-in for LoadSir (com.kingja.loadsir): puts a container in the target view's place that shows either the target or one callback view. */
package com.kingja.loadsir.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadService<T> {
    private final FrameLayout loadLayout;
    private final View target;
    private final List<Callback> callbacks;
    private final Callback.OnReloadListener listener;
    private final Map<Class<?>, View> views = new HashMap<>();

    LoadService(View target, List<Callback> callbacks, Callback.OnReloadListener listener) {
        this.target = target;
        this.callbacks = callbacks;
        this.listener = listener;
        loadLayout = new FrameLayout(target.getContext());
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(loadLayout, index, params);
        }
        loadLayout.addView(target, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * This runs on the calling thread. LoadSir's own showCallback posts to the main thread when it
     * is called from another thread, but here a call made off the main thread changes the views
     * directly.
     */
    public void showCallback(Class<? extends Callback> callback) {
        View view = views.get(callback);
        if (view == null) {
            for (Callback c : callbacks) {
                if (c.getClass() == callback) view = c.createView(loadLayout, listener);
            }
            if (view == null) throw new IllegalArgumentException(callback.getName() + " was not added to LoadSir");
            views.put(callback, view);
            loadLayout.addView(view);
        }
        show(view);
    }

    public void showSuccess() {
        show(target);
    }

    public FrameLayout getLoadLayout() {
        return loadLayout;
    }

    private void show(View shown) {
        for (int i = 0; i < loadLayout.getChildCount(); i++) {
            View child = loadLayout.getChildAt(i);
            child.setVisibility(child == shown ? View.VISIBLE : child == target ? View.INVISIBLE : View.GONE);
        }
    }
}
