/*
 * Provides a tappable form row configured from XML attributes: a label, an optional mark, a value
 * text with a hint, a right arrow and a one-pixel divider. The constructor reads the attributes
 * into fields and recycles the TypedArray. addView then builds the child views and applies those
 * fields, so the attributes must be read before it runs. Callers use getContentTV to show the
 * chosen value and attach tap handling to clickLayout or to the layout itself; setMyEnable turns
 * the row on or off.
 */
package com.seldato.blood.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.utils.CommUtil;
import com.seldato.jlib.tool.DimenUtil;

public class DynaSelectLayout extends LinearLayout {

    private TextView labelTV, markTV, contentTV;

    private LinearLayout clickLayout;
    private ImageView arrowIV;
    private View splitView;

    private int labelWidth;
    private String valueHint;
    private String label;
    private int gravity;

    private boolean showArrow;

    public DynaSelectLayout(Context context) {
        this(context, null);
    }

    public DynaSelectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynaSelectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The label and hint attributes accept either a string resource or a literal.
        // getResourceId returns a positive id only for a reference such as @string/name; otherwise
        // the -1 default sends the code to getString, which reads the literal.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DynaSelectLayout);
        int labelResId = ta.getResourceId(R.styleable.DynaSelectLayout_dyna_label, -1);
        if (labelResId > 0) {
            label = ta.getResources().getString(labelResId);
        } else {
            label = ta.getString(R.styleable.DynaSelectLayout_dyna_label);
        }
        // Without this attribute the label is WRAP_CONTENT wide. A given size fixes the width of
        // the label column, so several rows line up.
        labelWidth = ta.getDimensionPixelSize(R.styleable.DynaSelectLayout_dyna_labelWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int hintResId = ta.getResourceId(R.styleable.DynaSelectLayout_dyna_valueHint, -1);
        if (hintResId > 0) {
            valueHint = getResources().getString(hintResId);
        } else {
            valueHint = ta.getString(R.styleable.DynaSelectLayout_dyna_valueHint);
        }
        // 0, the default, right-aligns the value text and any other integer left-aligns it; this
        // is applied at the end of addView.
        gravity = ta.getInteger(R.styleable.DynaSelectLayout_dyna_gravity, 0);

        // Defaults to true, so the arrow shows unless the XML sets it to false.
        showArrow = ta.getBoolean(R.styleable.DynaSelectLayout_dyna_showArrow, true);
        // The TypedArray is recycled only after every read, and all the values the views need are
        // now held in fields.
        ta.recycle();

        addView(context);
    }

    private void addView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        int paddRight = DimenUtil.dp2px(context, 10);

        clickLayout = new LinearLayout(context);
        clickLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The item background is set on this outer layout, not on clickLayout, so it also covers
        // the divider row.
        setBackground(CommUtil.parseItemBackground(context));

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        clickLayout.setPadding(0, 0, paddRight, 0);
        addView(clickLayout, lp);

        labelTV = new TextView(context);
        labelTV.setSingleLine(true);
        labelTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        labelTV.setTextColor(Color.parseColor("#1a1a1a"));
        LayoutParams labelLP = new LayoutParams(labelWidth,
                LayoutParams.WRAP_CONTENT);
        clickLayout.addView(labelTV, labelLP);

        markTV = new TextView(context);
        markTV.setSingleLine(true);
        markTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        markTV.setTextColor(Color.parseColor("#999999"));
        markTV.setVisibility(View.GONE);
        LayoutParams markLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        markLP.setMargins(DimenUtil.dp2px(context, 3), 0, 0, 0);
        clickLayout.addView(markTV, markLP);

        contentTV = new TextView(context);
        contentTV.setSingleLine(true);
        contentTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentTV.setTextColor(Color.parseColor("#1a1a1a"));
        contentTV.setHintTextColor(Color.parseColor("#999999"));
        contentTV.setGravity(Gravity.RIGHT);
        int topBottomPadding = DimenUtil.dp2px(context, 15);
        contentTV.setPadding(0, topBottomPadding, 0, topBottomPadding);
        // Weight 1 lets the value text take the remaining width between the label and mark on the
        // left and the arrow on the right.
        LayoutParams valueLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 1);
        int middlePadding = DimenUtil.dp2px(context, 5);
        valueLP.setMargins(middlePadding, 0, 0, 0);
        clickLayout.addView(contentTV, valueLP);

        arrowIV = new ImageView(context);
        LayoutParams clickLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        clickLP.setMargins(middlePadding, 0, 0, 0);
        arrowIV.setBackgroundResource(com.seldato.blood.res.R.drawable.icon_arrow_right);
        clickLayout.addView(arrowIV, clickLP);

        splitView = new View(context);
        LayoutParams splitLP = new LayoutParams(LayoutParams.MATCH_PARENT,
                1);
        splitView.setBackgroundResource(com.seldato.blood.res.R.color.comm_split_bg);
        addView(splitView, splitLP);

        // An empty or missing attribute leaves the label or hint unset instead of setting empty
        // text.
        if (!TextUtils.isEmpty(label))
            labelTV.setText(label);
        if (!TextUtils.isEmpty(valueHint))
            contentTV.setHint(valueHint);
        // Overrides the RIGHT gravity that was set while building contentTV.
        if (gravity == 0)
            contentTV.setGravity(Gravity.RIGHT);
        else
            contentTV.setGravity(Gravity.LEFT);
        arrowIV.setVisibility(showArrow ? View.VISIBLE : View.GONE);
    }

    public TextView getLabelTV() {
        return labelTV;
    }

    public TextView getMarkTV() {
        return markTV;
    }

    public LinearLayout getClickLayout() {
        return clickLayout;
    }

    public TextView getContentTV() {
        return contentTV;
    }

    public ImageView getArrowIV() {
        return arrowIV;
    }

    public View getSplitView() {
        return splitView;
    }

    /**
     * Enables or disables both this layout and clickLayout, and ties the arrow to that state.
     * Disabling hides the arrow, and enabling shows it even if dyna_showArrow was false.
     */
    public void setMyEnable(boolean isEnable) {
        setEnabled(isEnable);
        clickLayout.setEnabled(isEnable);
        if (isEnable)
            arrowIV.setVisibility(View.VISIBLE);
        else
            arrowIV.setVisibility(View.GONE);
    }

}
