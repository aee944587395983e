/** Stand-in for flowlayout (com.zhy.view.flowlayout): a FlowLayout of tags from a TagAdapter; a tap toggles a tag's selected state (up to maxSelectCount, -1 = any; 1 = single choice) and reports the click. */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter adapter;
    private int maxSelectCount = -1;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            int position = i;
            tag.setOnClickListener(v -> onTagClick(v, position));
            addView(tag);
        }
    }

    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /**
     * Selection lives only in each tag view's selected flag. Unlike the library, no
     * selected-position set is kept, and the adapter gets no select or unselect callbacks.
     */
    private void onTagClick(View tag, int position) {
        if (tag.isSelected()) {
            tag.setSelected(false);
        } else if (maxSelectCount == 1) {
            for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(false);
            tag.setSelected(true);
        } else if (maxSelectCount < 0 || selectedCount() < maxSelectCount) {
            tag.setSelected(true);
        }
        if (onTagClickListener != null) onTagClickListener.onTagClick(tag, position, this);
    }

    private int selectedCount() {
        int n = 0;
        for (int i = 0; i < getChildCount(); i++) if (getChildAt(i).isSelected()) n++;
        return n;
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
