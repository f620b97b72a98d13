/*
 * Base for wheel adapters. Subclasses give the item count and the text per index. getItem turns an
 * index into a view by inflating itemResourceId, or reusing a given view, and puts the text into
 * the TextView that itemTextResourceId selects.
 */
package com.seldato.jlib.wheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字适配器:每项由itemResource布局生成,文字显示在itemTextResource指定的TextView中
 * (为0时布局本身就是TextView)。
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * @return 第index项的文字,超出范围时为null
     */
    protected abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();

    /**
     * 第index项的View;超出范围时为一个空行
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        // With attachToRoot false, parent only supplies layout params; the caller adds the row
        // itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        // A nonzero id requires a TextView with that id inside the layout; an id of 0 requires the
        // layout's root to be the TextView.
        TextView textView = (TextView) (itemTextResourceId == 0 ? view : view.findViewById(itemTextResourceId));
        // Null text from an out-of-range index leaves the row blank, which WheelView's edge rows
        // rely on.
        textView.setText(getItemText(index));
        return view;
    }
}
