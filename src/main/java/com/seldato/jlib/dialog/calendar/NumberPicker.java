/*
 * Draws three equal rows on a bare View: the value below the current one at the top, the current
 * value in the middle and the next value at the bottom, with lines around the middle row. State
 * lives in minValue, maxValue and value. Each setter that touches them clamps through setValue,
 * and only changeValueByOne tells the listener. Touch input becomes calls to changeValueByOne, one
 * per row height dragged or one per tap on an outer row.
 */
package com.seldato.jlib.dialog.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * 数字滚轮:显示当前值及其上下相邻的值。上下拖动或点击相邻行逐个改变数值并通知监听;
 * 代码设置数值或范围(setValue、setMinValue、setMaxValue)只按范围截取,不通知监听。
 */
public class NumberPicker extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public interface Formatter {
        String format(int value);
    }

    /** 两位数显示,如7显示为"07" */
    public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
        @Override
        public String format(int value) {
            // Locale.US keeps ASCII digits whatever the device locale. Values of 100 or more print
            // in full.
            return String.format(Locale.US, "%02d", value);
        }
    };

    /**
     * The range starts as 0..0, so value stays 0 until bounds are set. The range setters keep
     * minValue <= maxValue, and setValue keeps value inside it.
     */
    private int minValue;
    private int maxValue;
    private int value;
    private Formatter formatter;
    private String[] displayedValues;
    private OnValueChangeListener onValueChangeListener;
    /**
     * Empty means no label, so the measuring and drawing code can call measureText and length on
     * it directly.
     */
    private String label = "";

    private int defaultColor = 0xFFAAAAAA; //默认文字颜色
    private int selectorColor = 0xFF333333; //选中文字颜色
    private int centerLineColor = 0xFFDCDCDC; //中心线颜色
    /**
     * One paint serves all text and both lines. Its colour is switched before each draw call, and
     * its text size drives measuring and the default row height.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float downY;
    private float lastY;
    private boolean dragged;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // Called after setTextAlign, so every drawText x below is the centre of the text.
        setTextSize(18);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Pushes maxValue up when needed: with max 5, setMinValue(10) gives the range 10..10. The
        // current value is then re-clamped.
        maxValue = Math.max(maxValue, minValue);
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        // Mirrors setMinValue: lowering max below min drags min down with it.
        minValue = Math.min(minValue, maxValue);
        setValue(value);
    }

    /**
     * 超出范围的值取最近的边界
     */
    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    /**
     * 按值显示的文字,值v显示displayedValues[v - minValue];null恢复为数字
     */
    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        // The names' widths feed onMeasure, so the size is measured again.
        requestLayout();
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }

    /**
     * 加一或减一(不循环),数值改变时通知监听
     */
    public void changeValueByOne(boolean increment) {
        int oldVal = value;
        setValue(value + (increment ? 1 : -1));
        // The listener hears only when the clamp actually moved the value, so stepping past either
        // end is silent.
        if (value != oldVal && onValueChangeListener != null) {
            onValueChangeListener.onValueChange(this, oldVal, value);
        }
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
        invalidate();
    }

    public void setSelectorColor(int color) {
        selectorColor = color;
        invalidate();
    }

    public void setCenterLineColor(int color) {
        centerLineColor = color;
        invalidate();
    }

    /**
     * @param size 文字大小(sp)
     */
    public void setTextSize(int size) {
        // Converted from sp with the display metrics, so the user's font scale applies. Row height
        // and measured size follow the text size, hence requestLayout.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    /**
     * 显示在选中值右边的单位,如"年";""不显示
     */
    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    /**
     * The index is v - minValue: with min 1, value 3 reads displayedValues[2]. A value past the
     * array's end falls back to the formatter or the plain number.
     */
    private String getText(int v) {
        // The day names can be fewer than the range while a switch to lunar is under way.
        if (displayedValues != null && v - minValue < displayedValues.length) {
            return displayedValues[v - minValue];
        }
        return formatter != null ? formatter.format(v) : String.valueOf(v);
    }

    private float getRowHeight() {
        // Before layout the height is 0, so a row falls back to twice the text size. This matches
        // onMeasure's default height of six text sizes split into three rows.
        return getHeight() > 0 ? getHeight() / 3f : paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the widest of both end texts and every name, because formatted or named texts need
        // not grow with the value.
        float textWidth = Math.max(paint.measureText(getText(minValue)), paint.measureText(getText(maxValue)));
        if (displayedValues != null) {
            for (String text : displayedValues) {
                textWidth = Math.max(textWidth, paint.measureText(text));
            }
        }
        // The label is counted twice because the selected text stays centred with the label to its
        // right, so equal room is kept on the left. One text size adds margin. For example, text
        // 60, label 20 and size 50 give 150 px.
        int width = (int) (textWidth + 2 * paint.measureText(label) + paint.getTextSize());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize((int) (paint.getTextSize() * 6), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = getRowHeight();
        float centerX = getWidth() / 2f;
        // Centres glyphs in a row. Ascent is negative, so subtracting half of descent + ascent
        // moves down from the row's middle: row 60, ascent -30 and descent 8 give 30 + 11 = 41.
        float baseline = rowHeight / 2 - (paint.descent() + paint.ascent()) / 2;
        for (int row = 0; row < 3; row++) {
            // Rows 0, 1 and 2 show value - 1, value and value + 1. Values out of range leave their
            // row empty, so at the minimum the top row is blank.
            int v = value + row - 1;
            if (v < minValue || v > maxValue) {
                continue;
            }
            paint.setColor(row == 1 ? selectorColor : defaultColor);
            String text = getText(v);
            canvas.drawText(text, centerX, row * rowHeight + baseline, paint);
            if (row == 1 && label.length() > 0) {
                // Because text is centre-aligned, this puts the label's left edge right against
                // the selected text's right edge.
                float labelX = centerX + (paint.measureText(text) + paint.measureText(label)) / 2;
                canvas.drawText(label, labelX, rowHeight + baseline, paint);
            }
        }
        paint.setColor(centerLineColor);
        // The two lines lie on the borders of the middle row.
        canvas.drawLine(0, rowHeight, getWidth(), rowHeight, paint);
        canvas.drawLine(0, 2 * rowHeight, getWidth(), 2 * rowHeight, paint);
    }

    /**
     * Dragging by one row height steps the value by one: dragging down shows smaller values. A tap
     * on the upper or lower row steps towards that row.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rowHeight = getRowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the parent from taking over the rest of this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = lastY = event.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Loops so a fast move spanning several rows steps several times. lastY advances
                // one row per step and keeps the rest: with rowHeight 40, a 100 px drag down steps
                // down twice and carries 20 px over.
                while (Math.abs(event.getY() - lastY) >= rowHeight) {
                    boolean down = event.getY() > lastY;
                    changeValueByOne(!down);
                    lastY += down ? rowHeight : -rowHeight;
                    dragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap counts only if no step happened and the finger moved less than half a row.
                // A press in the middle row does nothing, one in the bottom row increments and one
                // in the top row decrements.
                if (!dragged && Math.abs(event.getY() - downY) < rowHeight / 2
                        && (downY < rowHeight || downY > 2 * rowHeight)) {
                    changeValueByOne(downY > 2 * rowHeight);
                    // Reports the tap as a click, so click listeners and accessibility see it.
                    performClick();
                }
                break;
        }
        // Consumes every event so the whole gesture keeps arriving here after ACTION_DOWN.
        return true;
    }
}
