/*
 * Builds one settings row in code, left to right: a fixed-size icon, a bold label, an optional
 * grey mark, a flexible spacer, a tip text and a right arrow. The constructors build the row once.
 * init then sets the icon and label and decides whether the arrow shows. The getters let callers
 * fill the mark and tip or restyle any child.
 */
package com.seldato.blood.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.blood.res.R;
import com.seldato.jlib.tool.DimenUtil;

/**
 * 功能：设置界面条目View  图标 标签 标注 标注提示  图片指示器
 */

public class SetItemView extends LinearLayout {


    private ImageView myIV;
    private TextView labelTV;
    private TextView markTV;
    private TextView tipTV;
    private ImageView arrowIV;

    public SetItemView(Context context) {
        this(context, null);
    }

    public SetItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(context);
    }

    /**
     * Overloads ViewGroup.addView with a Context parameter; the calls inside pass (View,
     * LayoutParams), so they reach the inherited method rather than recursing.
     */
    private void addView(Context context) {
        // Centers children of differing heights, like the 30-square icon and the 16sp label, on
        // the row's middle line.
        setGravity(Gravity.CENTER_VERTICAL);

        myIV = new ImageView(context);
        LayoutParams llParams = new LayoutParams(DimenUtil.dp2px(context, 30), DimenUtil.dp2px(context, 30));
        myIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(myIV, llParams);

        labelTV = new TextView(context);
        labelTV.setSingleLine(true);
        labelTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        labelTV.setTextColor(Color.parseColor("#4B545B"));
        labelTV.getPaint().setFakeBoldText(true);//加粗
        llParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = DimenUtil.dp2px(context, 10);
        llParams.setMargins(margin, 0, 0, 0);
        addView(labelTV, llParams);

        // From here on the gap is 5 instead of the label's 10, and mark, tip and arrow all reuse
        // it.
        margin = DimenUtil.dp2px(context, 5);
        markTV = new TextView(context);
        markTV.setSingleLine(true);
        markTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        markTV.setTextColor(Color.parseColor("#ADADB5"));
        // Hidden until a caller fetches it through getMarkTV and makes it visible.
        markTV.setVisibility(GONE);
        llParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.setMargins(margin, 0, 0, 0);
        addView(markTV, llParams);

        View view = new View(context);
        // Zero width with weight 1 makes this blank view take all leftover width, pushing tip and
        // arrow to the right edge.
        llParams = new LayoutParams(0, 1, 1);
        addView(view, llParams);

        tipTV = new TextView(context);
        tipTV.setSingleLine(true);
        tipTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipTV.setTextColor(Color.parseColor("#999999"));
        llParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.setMargins(margin, 0, 0, 0);
        addView(tipTV, llParams);

        arrowIV = new ImageView(context);
        llParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.setMargins(margin, 0, 0, 0);
        arrowIV.setImageResource(R.drawable.icon_arrow_right);
        addView(arrowIV, llParams);
    }

    /**
     * Keeps the arrow visible.
     */
    public void init(int mipmapID, String title) {
        init(mipmapID, title, true);
    }

    public void init(int mipmapID, String title, boolean flag) {
        myIV.setImageResource(mipmapID);
        labelTV.setText(title);
        if (flag) {
            arrowIV.setVisibility(VISIBLE);
        } else {
            arrowIV.setVisibility(GONE);
        }
    }

    /**
     * Fetching the icon also forces it visible, which matters only if a caller has hidden it.
     */
    public ImageView getIconIV() {
        myIV.setVisibility(VISIBLE);
        return myIV;
    }

    public TextView getLabelTV() {
        return labelTV;
    }

    public TextView getMarkTV() {
        return markTV;
    }

    public TextView getTipTV() {
        return tipTV;
    }

    public ImageView getArrowIV() {
        return arrowIV;
    }
}
