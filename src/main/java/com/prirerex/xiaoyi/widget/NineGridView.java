/*
 * Lays out up to nine remote images in a three-column grid of square cells with 4 dp gaps.
 * setUrlList rebuilds one center-cropped ImageView per URL and loads each through GlideUtils.
 * Measuring sizes every cell from the available width and the height from the row count, and
 * layout places each child by its index.
 */
package com.prirerex.xiaoyi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prirerex.xiaoyi.R;
import com.prirerex.xiaoyi.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class NineGridView extends ViewGroup {
    private final int gap = (int) (4 * getResources().getDisplayMetrics().density);
    private List<String> urlList = new ArrayList<>();

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<String> getUrlList() {
        return urlList;
    }

    /**
     * A null list becomes empty; URLs past the ninth stay in urlList but get no view.
     */
    public void setUrlList(List<String> urls) {
        urlList = urls == null ? new ArrayList<>() : urls;
        removeAllViews();
        for (int i = 0; i < Math.min(urlList.size(), 9); i++) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(iv);
            GlideUtils.INSTANCE.showImageView(getContext(), R.mipmap.ic_placeholder_1_1, urlList.get(i), iv);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width minus padding and two gaps is split three ways: 1000 px with 12 px gaps gives
        // cells of 325 px.
        int cell = (width - getPaddingLeft() - getPaddingRight() - 2 * gap) / 3;
        // The height ignores its spec: four children make two rows, so 2 × 325 + 12 = 662 px plus
        // padding.
        int rows = (getChildCount() + 2) / 3;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(spec, spec);
        setMeasuredDimension(width, getPaddingTop() + getPaddingBottom() + (rows == 0 ? 0 : rows * cell + (rows - 1) * gap));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cell = child.getMeasuredWidth();
            int left = getPaddingLeft() + (i % 3) * (cell + gap);
            int top = getPaddingTop() + (i / 3) * (cell + gap);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
