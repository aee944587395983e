/** Stand-in for calendarview (com.haibin.calendarview): a month grid (weeks start on Sunday) drawn on a Canvas; a tap selects a day, and paging months reports the month's first day. */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CalendarView extends View {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final int curYear, curMonth, curDay;
    private int year, month;
    private int selYear, selMonth, selDay;
    private OnCalendarSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * The attrs are passed only to View. None of the library's own XML attributes, such as
     * colours, week start or range, is read, so the grid always starts on Sunday.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = selYear = year = now.get(java.util.Calendar.YEAR);
        curMonth = selMonth = month = now.get(java.util.Calendar.MONTH) + 1;
        curDay = selDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Both scroll methods ignore smoothScroll, so the month changes at once, whereas the library
     * animates the page turn when it is true.
     */
    public void scrollToPre(boolean smoothScroll) {
        showMonth(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
    }

    public void scrollToNext(boolean smoothScroll) {
        showMonth(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
    }

    private void showMonth(int y, int m) {
        year = y;
        month = m;
        invalidate();
        if (listener != null) listener.onCalendarSelect(day(y, m, 1), false);
    }

    private static Calendar day(int y, int m, int d) {
        Calendar c = new Calendar();
        c.setYear(y);
        c.setMonth(m);
        c.setDay(d);
        return c;
    }

    /** Column of the month's first day, 0 = Sunday. */
    private int firstColumn() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rowHeight = Math.round(40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(7 * rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f, rowHeight = getHeight() / 7f;
        float baseline = -(paint.descent() + paint.ascent()) / 2;
        paint.setColor(0xFF999999);
        for (int i = 0; i < 7; i++) canvas.drawText(WEEK[i], (i + .5f) * cellWidth, rowHeight / 2 + baseline, paint);
        int first = firstColumn();
        for (int d = 1; d <= daysInMonth(); d++) {
            int cell = first + d - 1;
            float cx = (cell % 7 + .5f) * cellWidth, cy = (cell / 7 + 1.5f) * rowHeight;
            if (year == selYear && month == selMonth && d == selDay) {
                paint.setColor(0xFF2D8CF0);
                canvas.drawCircle(cx, cy, Math.min(cellWidth, rowHeight) * .4f, paint);
                paint.setColor(0xFFFFFFFF);
            } else {
                paint.setColor(year == curYear && month == curMonth && d == curDay ? 0xFF2D8CF0 : 0xFF333333);
            }
            canvas.drawText(String.valueOf(d), cx, cy + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int row = (int) (event.getY() / (getHeight() / 7f)) - 1;
            int d = row * 7 + (int) (event.getX() / (getWidth() / 7f)) - firstColumn() + 1;
            if (row >= 0 && d >= 1 && d <= daysInMonth()) {
                selYear = year;
                selMonth = month;
                selDay = d;
                invalidate();
                if (listener != null) listener.onCalendarSelect(day(year, month, d), true);
            }
        }
        return true;
    }

    /**
     * This stub keeps no date range, so onCalendarOutOfRange is never called here. The library
     * calls it when a date outside the range set on the view is picked.
     */
    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }
}
