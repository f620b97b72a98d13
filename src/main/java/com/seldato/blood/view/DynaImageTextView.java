/*
 * Builds a settings-style row in code: an icon, a bold label, an optional grey mark, a flexible
 * spacer, a tip text and a right arrow, with a one-pixel divider underneath. The three init
 * overloads fill in the icon and label and decide whether the divider and arrow show. The getters
 * hand out the child views, so callers can set the mark and tip text or attach listeners.
 * setItemPadding can be called after construction to change the row's vertical and right padding.
 */
package com.seldato.blood.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.blood.res.R;
import com.seldato.jlib.tool.DimenUtil;

public class DynaImageTextView extends LinearLayout {

    private ImageView myIV;
    private TextView labelTV, markTV, tipTV;
    private LinearLayout itemLayout;
    private ImageView arrowIV;
    private View splitView;

    private int itemPadding = 0;
    private int paddRight = 0;

    private boolean dividerVisible = true;
    private boolean arrowVisible = true;

    /**
     * Both other constructors delegate here, and the child views are created before any init call,
     * so the getters never return null once the view exists.
     */
    public DynaImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paddRight = 0;
        addView(context);
    }

    /**
     * Overwrites the padding applied at construction. padd sets both the top and bottom padding,
     * and the left padding stays 0.
     */
    public void setItemPadding(int padd, int paddRight) {
        this.itemPadding = padd;
        this.paddRight = paddRight;
        itemLayout.setPadding(0, itemPadding, paddRight, itemPadding);
    }

    public DynaImageTextView(Context context) {
        this(context, null);
    }

    public DynaImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This is a private overload of ViewGroup.addView that takes a Context; the calls inside it
     * that pass a view and LayoutParams are the inherited ones.
     */
    private void addView(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        itemLayout = new LinearLayout(context);
        itemLayout.setGravity(Gravity.CENTER_VERTICAL);
        // During construction itemPadding is still 0, so the row starts with 15dp of padding above
        // and below until setItemPadding changes it.
        if (itemPadding <= 0)
            itemPadding = DimenUtil.dp2px(context, 15);
        itemLayout.setPadding(0, itemPadding, paddRight, itemPadding);

        LayoutParams groupLP = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(itemLayout, groupLP);

        myIV = new ImageView(context);
        LayoutParams myIVLP = new LayoutParams(DimenUtil.dp2px(context, 20),
                DimenUtil.dp2px(context, 20));
        myIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        itemLayout.addView(myIV, myIVLP);

        labelTV = new TextView(context);
        labelTV.setSingleLine(true);
        labelTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        labelTV.setTextColor(Color.parseColor("#434343"));
        labelTV.getPaint().setFakeBoldText(true);
        int middlePadding = DimenUtil.dp2px(context, 10);
        LayoutParams labelLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        labelLP.setMargins(middlePadding, 0, 0, 0);
        itemLayout.addView(labelTV, labelLP);

        int smallPadding = DimenUtil.dp2px(context, 5);
        markTV = new TextView(context);
        markTV.setSingleLine(true);
        markTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        markTV.setTextColor(Color.parseColor("#ADADB5"));
        markTV.setVisibility(View.GONE);
        LayoutParams markLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        markLP.setMargins(smallPadding, 0, 0, 0);
        itemLayout.addView(markTV, markLP);

        View clickView = new View(context);
        // Zero width with weight 1 lets this empty view take all the spare width, which pushes the
        // tip and arrow to the right end of the row.
        LayoutParams clickLP = new LayoutParams(0, 1, 1);
        itemLayout.addView(clickView, clickLP);

        tipTV = new TextView(context);
        tipTV.setSingleLine(true);
        tipTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipTV.setTextColor(Color.parseColor("#999999"));
        LayoutParams tipLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tipLP.setMargins(smallPadding, 0, 0, 0);
        itemLayout.addView(tipTV, tipLP);

        arrowIV = new ImageView(context);
        LayoutParams arrowLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        arrowLP.setMargins(smallPadding, 0, 0, 0);
        arrowIV.setImageResource(R.drawable.icon_arrow_right);
        itemLayout.addView(arrowIV, arrowLP);


        splitView = new View(context);
        LayoutParams splitLP = new LayoutParams(LayoutParams.MATCH_PARENT,
                1);
        splitView.setBackgroundResource(R.color.comm_split_bg);
        // Stays hidden until an init call passes dividerVisible as true.
        splitView.setVisibility(View.GONE);
        addView(splitView, splitLP);
    }

    /**
     * Shortcut that hides the divider and keeps the arrow at the stored arrowVisible value, which
     * is true unless an earlier call set it to false.
     */
    public void init(int res, String value) {
        init(res, value, false);
    }

    /**
     * Passes the arrowVisible field, so the arrow keeps whatever the last four-argument call
     * chose.
     */
    public void init(int res, String value, boolean dividerVisible) {
        init(res, value, dividerVisible, arrowVisible);
    }

    public void init(int res, String value, boolean dividerVisible, boolean arrowVisible) {
        this.dividerVisible = dividerVisible;
        this.arrowVisible = arrowVisible;
        myIV.setImageResource(res);
        labelTV.setText(value);
        if (dividerVisible)
            splitView.setVisibility(View.VISIBLE);
        else
            splitView.setVisibility(View.GONE);
        if (arrowVisible)
            arrowIV.setVisibility(View.VISIBLE);
        else
            arrowIV.setVisibility(View.GONE);
    }

    /**
     * Makes the icon visible before returning it.
     */
    public ImageView getIconIV() {
        myIV.setVisibility(View.VISIBLE);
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

    public View getSplitView() {
        return splitView;
    }

}
