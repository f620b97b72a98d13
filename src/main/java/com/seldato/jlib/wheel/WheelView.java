/*
 * Shows a window of adapter rows as real children of a vertical LinearLayout. The rows are rebuilt
 * from scratch around currentItem whenever the item, the adapter or a row option changes. Drags
 * are counted in whole first-row heights and passed to scrollItems, which moves currentItem,
 * rebuilds and notifies listeners. dispatchDraw then shades the outer rows and outlines the middle
 * child. In cyclic mode indices wrap around the item count; otherwise they stop at its ends.
 */
package com.seldato.jlib.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.jlib.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮:竖排显示当前项及其上下各visibleItems/2项,上下拖动一行切换一项并通知监听。
 * setCurrentItem、setViewAdapter只改变显示,不通知监听。
 */
public class WheelView extends LinearLayout {

    private AbstractWheelTextAdapter adapter;
    /**
     * scrollItems iterates over a copy, so a listener can add another during its callback.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private int currentItem = 0;
    /**
     * Rows span currentItem ± visibleItems / 2, so 5 gives five rows and 4 also gives five.
     */
    private int visibleItems = 5;
    private boolean cyclic = false;
    private boolean drawShadows = true;

    /** 0 keeps the rows' own text colour and background. */
    private int defaultColor = 0; //文字颜色
    private int selectorColor = 0; //选中行的背景颜色
    /**
     * Colour of the lines drawn along the middle row's top and bottom.
     */
    private int centerLineColor = 0xFFDCDCDC; //选中行的边线颜色
    private final Paint paint = new Paint();

    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        // Changing cyclic changes which indices wrap, so the rows are rebuilt.
        rebuild();
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        rebuild();
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        // Shadows are only painted in dispatchDraw, so a redraw is enough.
        invalidate();
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
        rebuild();
    }

    public void setSelectorColor(int selectorColor) {
        this.selectorColor = selectorColor;
        rebuild();
    }

    public void setCenterLineColor(int centerLineColor) {
        this.centerLineColor = centerLineColor;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * 更换数据,当前项截取到新数据的范围内
     */
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        // Re-clamps currentItem to the new count and rebuilds. No listener is called even if the
        // index moved.
        setCurrentItem(currentItem);
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // With 10 items, index 12 becomes 9. With no adapter or no items, count - 1 is -1 and the
        // outer max gives 0.
        currentItem = Math.max(0, Math.min(count - 1, index));
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int wrap(int index) {
        int count = adapter.getItemsCount();
        // The double modulo keeps negatives in range: count 10 and index -2 give 8. Non-cyclic
        // indices pass through unchanged and may lie outside 0..count - 1.
        return cyclic && count > 0 ? (index % count + count) % count : index;
    }

    private void rebuild() {
        // Rows are recreated every time, never recycled, since getItem receives a null convertView
        // and inflates a new view.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
            // In non-cyclic mode, indices past either end yield blank rows. This keeps the current
            // item in the middle child even at the ends.
            View row = adapter.getItem(wrap(i), null, this);
            // Only rows whose layout is itself a TextView get recoloured.
            if (defaultColor != 0 && row instanceof TextView) {
                ((TextView) row).setTextColor(defaultColor);
            }
            // This compares unwrapped indices, so only the middle row gets the background.
            if (selectorColor != 0 && i == currentItem) {
                row.setBackgroundColor(selectorColor);
            }
            addView(row);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the shade and lines go on top of them.
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // This is the current item because rebuild adds as many rows above it as below.
        View center = getChildAt(getChildCount() / 2);
        if (drawShadows) {
            // Half-transparent white fades the rows outside the middle one.
            paint.setColor(0x88FFFFFF);
            canvas.drawRect(0, 0, getWidth(), center.getTop(), paint);
            canvas.drawRect(0, center.getBottom(), getWidth(), getHeight(), paint);
        }
        paint.setColor(centerLineColor);
        canvas.drawLine(0, center.getTop(), getWidth(), center.getTop(), paint);
        canvas.drawLine(0, center.getBottom(), getWidth(), center.getBottom(), paint);
    }

    /**
     * Dragging up by one row shows the next item.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN lets the parent handle a touch on an empty wheel.
        if (adapter == null || getChildCount() == 0) {
            return false;
        }
        // All rows are taken to share the first row's height. The floor of 1 avoids dividing by a
        // zero height before layout.
        float rowHeight = Math.max(1, getChildAt(0).getHeight());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Truncation counts whole rows: with rowHeight 40, a 90 px upward move gives 2 steps.
            // lastY moves by 80, so the last 10 px count toward the next step.
            int steps = (int) ((lastY - event.getY()) / rowHeight);
            if (steps != 0) {
                lastY -= steps * rowHeight;
                scrollItems(steps);
            }
        }
        // Consumes the events, so moves keep arriving after ACTION_DOWN.
        return true;
    }

    private void scrollItems(int steps) {
        int oldValue = currentItem;
        int count = adapter.getItemsCount();
        // Cyclic wheels wrap past either end; otherwise a step beyond the ends stops at 0 or count
        // - 1.
        currentItem = cyclic ? wrap(currentItem + steps) : Math.max(0, Math.min(count - 1, currentItem + steps));
        // Listeners hear only real changes, so pushing against an end stays silent.
        if (currentItem != oldValue) {
            rebuild();
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, oldValue, currentItem);
            }
        }
    }
}
