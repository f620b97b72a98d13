/*
 * Draws a small vertical status column: a tip marker image on top, a coloured bar below it, and a
 * short caption under the bar. init builds the three views once in code. After that, initData
 * swaps the bar's background and the caption, and showMark or hideMark toggle the marker.
 */
package com.seldato.blood.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.blood.res.R;
import com.seldato.jlib.tool.DimenUtil;

/**
 * 血糖评价状态
 */
public class BloodStatusView extends LinearLayout {

    private View colorView;
    private TextView statusTV;

    private int resId;
    private String text;

    private ImageView markIV;

    public BloodStatusView(Context context) {
        this(context, null);
    }

    public BloodStatusView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so init runs exactly once whichever constructor the
     * inflater or caller uses.
     */
    public BloodStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 10dp serves as both the bar height and the caption's side margins. 5dp is the gap above
        // the bar and the gap above the caption.
        int bigPadding = DimenUtil.dp2px(context, 10);
        int smallPadding = DimenUtil.dp2px(context, 5);

        markIV = new ImageView(context);
        markIV.setImageResource(R.drawable.icon_blood_result_tip);
        // INVISIBLE rather than GONE keeps the marker's space reserved, so showing it later does
        // not push the bar and caption down.
        markIV.setVisibility(View.INVISIBLE);
        LayoutParams markLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        addView(markIV, markLP);

        colorView = new View(context);
        LayoutParams colorLP = new LayoutParams(LayoutParams.MATCH_PARENT,
                bigPadding);
        colorLP.setMargins(0, smallPadding, 0, 0);
        addView(colorView, colorLP);

        statusTV = new TextView(context);
        statusTV.setTextColor(Color.parseColor("#313131"));
        statusTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        statusTV.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams valueLP = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        valueLP.setMargins(bigPadding, smallPadding, bigPadding, 0);
        addView(statusTV, valueLP);
    }

    /**
     * resId is applied as the bar's background resource, so it may be a colour or drawable id;
     * value becomes the caption text.
     */
    public void initData(int resId, String value) {
        this.resId = resId;
        this.text = value;
        if (colorView != null)
            colorView.setBackgroundResource(this.resId);
        if (statusTV != null)
            statusTV.setText(text);
    }

    /**
     * Only the visibility changes; the marker image itself is fixed at construction.
     */
    public void showMark() {
        if (markIV != null) {
            markIV.setVisibility(View.VISIBLE);
        }
    }

    public void hideMark() {
        if (markIV != null) {
            markIV.setVisibility(View.INVISIBLE);
        }
    }

}
