/** Stand-in for LoadSir (com.kingja.loadsir): the registry of state callbacks that wraps target views into LoadServices. */
package com.kingja.loadsir.core;

import android.view.View;

import com.kingja.loadsir.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class LoadSir {
    private static LoadSir defaultInstance = new LoadSir();
    private final List<Callback> callbacks = new ArrayList<>();
    private Class<? extends Callback> defaultCallback;

    public static LoadSir getDefault() {
        return defaultInstance;
    }

    public static Builder beginBuilder() {
        return new Builder();
    }

    /**
     * Only a View target is taken here. The library's register accepts any Object, including an
     * Activity, and wraps that Activity's content view.
     */
    public LoadService register(View target, Callback.OnReloadListener onReloadListener) {
        LoadService<?> service = new LoadService<>(target, callbacks, onReloadListener);
        if (defaultCallback != null) service.showCallback(defaultCallback);
        return service;
    }

    public static class Builder {
        private final LoadSir loadSir = new LoadSir();

        public Builder addCallback(Callback callback) {
            loadSir.callbacks.add(callback);
            return this;
        }

        public Builder setDefaultCallback(Class<? extends Callback> callback) {
            loadSir.defaultCallback = callback;
            return this;
        }

        public void commit() {
            defaultInstance = loadSir;
        }
    }
}
