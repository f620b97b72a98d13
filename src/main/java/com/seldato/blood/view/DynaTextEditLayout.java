/*
 * Provides an editable form row configured from XML attributes: a label, an EditText for the
 * value, a trailing mark text hidden by default, and a one-pixel divider. The constructor reads
 * the label, hint, initial value, allowed digits, alignment, label width and maximum length into
 * fields, then recycles the TypedArray. addView then builds the child views and applies those
 * settings. Callers read and write the value through getContentET and can show the mark through
 * getMarkTV.
 */
package com.seldato.blood.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.jlib.tool.DimenUtil;

public class DynaTextEditLayout extends LinearLayout {

    private TextView labelTV, markTV;
    private EditText contentET;

    /**
     * Both fields are final, so they must be assigned in the three-argument constructor, which
     * every other constructor reaches.
     */
    private final int nameWidth, gravity;
    private String label, hint, value, digits;
    private View splitView;

    private int maxlength;

    public DynaTextEditLayout(Context context) {
        this(context, null);
    }

    public DynaTextEditLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynaTextEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DynaTextEditLayout);
        // The label and hint accept either a string resource or a literal. A positive resource id
        // means a reference such as @string/name; otherwise the -1 default falls back to getString
        // for the literal text.
        int labelResId = ta.getResourceId(R.styleable.DynaTextEditLayout_dyna_label, -1);
        if (labelResId > 0) {
            label = ta.getResources().getString(labelResId);
        } else {
            label = ta.getString(R.styleable.DynaTextEditLayout_dyna_label);
        }
        int hintId = ta.getResourceId(R.styleable.DynaTextEditLayout_dyna_valueHint, -1);
        if (hintId > 0) {
            hint = getResources().getString(hintId);
        } else {
            hint = ta.getString(R.styleable.DynaTextEditLayout_dyna_valueHint);
        }
        // Null when the attribute is absent; addView only sets text that is non-empty.
        value = ta.getString(R.styleable.DynaTextEditLayout_dyna_value);
        digits = ta.getString(R.styleable.DynaTextEditLayout_dyna_digits);
        gravity = ta.getInteger(R.styleable.DynaTextEditLayout_dyna_gravity, 0);
        nameWidth = ta.getDimensionPixelSize(R.styleable.DynaTextEditLayout_dyna_labelWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // -1 means no length limit, and addView adds a LengthFilter for any other value.
        maxlength = ta.getInteger(R.styleable.DynaTextEditLayout_dyna_maxLength, -1);

        // Every attribute value is copied into a field before recycling, because addView reads
        // them afterwards.
        ta.recycle();

        addView(context);
    }

    private void addView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        int paddRight = DimenUtil.dp2px(context, 10);


        LinearLayout clickLayout = new LinearLayout(context);
        clickLayout.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        clickLayout.setPadding(0, 0, paddRight, 0);
        addView(clickLayout, lp);

        labelTV = new TextView(context);
        labelTV.setSingleLine(true);
        labelTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        labelTV.setTextColor(Color.parseColor("#1a1a1a"));
        LayoutParams labelLP = new LayoutParams(nameWidth,
                LayoutParams.WRAP_CONTENT);
        clickLayout.addView(labelTV, labelLP);

        contentET = new EditText(context);
        contentET.setSingleLine(true);
        contentET.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentET.setTextColor(Color.parseColor("#1a1a1a"));
        contentET.setHintTextColor(Color.parseColor("#999999"));
        // A null background removes the EditText's default background drawable, so the field
        // blends into the row above the divider.
        contentET.setBackground(null);
        contentET.setGravity(Gravity.RIGHT);
        int middlePadding = DimenUtil.dp2px(context, 5);
        int topBottomPadding = DimenUtil.dp2px(context, 15);
        contentET.setPadding(0, topBottomPadding, middlePadding, topBottomPadding);
        LayoutParams valueLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 1);
        valueLP.setMargins(middlePadding, 0, 0, 0);
        clickLayout.addView(contentET, valueLP);

        markTV = new TextView(context);
        markTV.setSingleLine(true);
        markTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        markTV.setTextColor(Color.parseColor("#1a1a1a"));
        markTV.setVisibility(View.GONE);
        LayoutParams markLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // There is no margin, so the mark sits directly after the edit field, which fills the
        // remaining width through its weight of 1.
        clickLayout.addView(markTV, markLP);

        splitView = new View(context);
        LayoutParams splitLP = new LayoutParams(LayoutParams.MATCH_PARENT,
                1);
        splitView.setBackgroundResource(com.seldato.blood.res.R.color.comm_split_bg);
        addView(splitView, splitLP);

        if (!TextUtils.isEmpty(label))
            labelTV.setText(label);
        if (!TextUtils.isEmpty(hint))
            contentET.setHint(hint);
        if (!TextUtils.isEmpty(value))
            contentET.setText(value);
        if (gravity == 0)
            contentET.setGravity(Gravity.RIGHT);
        else
            contentET.setGravity(Gravity.LEFT);
        // Limits the accepted characters to those listed; for example, dyna_digits="0123456789."
        // allows only digits and a dot. This key listener replaces the EditText's default one.
        if (!TextUtils.isEmpty(digits))
            contentET.setKeyListener(DigitsKeyListener.getInstance(digits));

        // The LengthFilter is appended to the existing filters instead of replacing them. For
        // example, with no current filters and maxLength 11, newFilters has length 1 and holds
        // LengthFilter(11), which caps input at 11 characters.
        if (maxlength != -1) {
            InputFilter[] inputFilters = contentET.getFilters();
            if (inputFilters != null) {
                InputFilter[] newFilters = new InputFilter[inputFilters.length + 1];
                System.arraycopy(inputFilters, 0, newFilters, 0, inputFilters.length);
                newFilters[newFilters.length - 1] = new InputFilter.LengthFilter(maxlength);
                contentET.setFilters(newFilters);
            } else {
                // When getFilters gives null, a one-element array holding only the length filter
                // is installed.
                inputFilters = new InputFilter[1];
                inputFilters[inputFilters.length - 1] = new InputFilter.LengthFilter(maxlength);
                contentET.setFilters(inputFilters);
            }
        }

    }

    public TextView getLabelTV() {
        return labelTV;
    }

    public TextView getMarkTV() {
        return markTV;
    }

    public EditText getContentET() {
        return contentET;
    }

    public View getSplitView() {
        return splitView;
    }

    /**
     * Only the EditText is toggled; the label, the mark and this layout keep their enabled state.
     */
    public void setMyEnable(boolean isEnable) {
        contentET.setEnabled(isEnable);
    }

}
