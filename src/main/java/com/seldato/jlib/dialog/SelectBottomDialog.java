/*
 * Shows a list dialog at the bottom of the screen for picking one entry. Tapping a row records its
 * name and value, reports both with the row index to the DialogOnItemClickListener, then closes
 * the dialog. Names and optional values are two lists matched by index; when no value list is set,
 * a row's value is its name. The selection fields survive a dismiss, so with memoryLast on, a
 * reused instance marks the last pick when it is shown again. The title, list and selection
 * setters may run before onCreate, which builds the views from whatever state is stored by then.
 */
package com.seldato.jlib.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldato.jlib.dialog.listener.DialogOnItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 底部列表选择提示框
 */
public class SelectBottomDialog extends BaseDialog {
    /**
     * Null until onCreate inflates the layout; setTitle checks it to decide whether it can update
     * the view or can only store the text.
     */
    private LinearLayout titleLayout;
    private TextView titleTV;
    private String title;

    private DialogOnItemClickListener onItemClickListener;
    private TextView cancelTV;
    /**
     * When this is null or empty, the cancel label keeps the text from the layout.
     */
    private String cancelText = null;
    private ArrayList<String> mNameList = new ArrayList<>();
    /**
     * Matched to mNameList by index; null means each row's value is its own name.
     */
    private ArrayList<String> mValueList;
    private MenuAdapter adapter;
    /**
     * The current selection, set by setSelValue, setSelPos or a row tap; row values are compared
     * against selValue when memoryLast is on.
     */
    private String selName;
    private String selValue;
    private boolean memoryLast = false;
    /**
     * Read only when a row view is first inflated, so gravity and text color setters reach only
     * rows created after the call.
     */
    private int itemGravity = Gravity.CENTER;
    private boolean onTouchOutsideCancel = false;
    private int itemTextColor = Color.parseColor("#2c2823");

    /**
     * The context-only constructor passes false here, so by default a touch outside the dialog
     * does not cancel it.
     */
    public SelectBottomDialog(Context context, boolean onTouchOutsideCancel) {
        super(context, R.style.libdroid_dialog_theme);
        this.onTouchOutsideCancel = onTouchOutsideCancel;
    }

    public void setOnItemClickListener(DialogOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public SelectBottomDialog(Context context) {
        this(context, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libdroid_dialog_select_bottom_view);

        setWindowBottom();

        setCanceledOnTouchOutside(onTouchOutsideCancel);

        titleTV = (TextView) findViewById(R.id.title_tv);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        if (!TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.VISIBLE);
            titleTV.setText(title);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        ListView menuLV = (ListView) findViewById(R.id.menu_lv);
        adapter = new MenuAdapter();
        menuLV.setAdapter(adapter);

        menuLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long l) {
                selName = mNameList.get(position);
                // Example: with names [A, B] and values [1, 2], tapping row 1 gives selName B and
                // selValue 2; with no value list, both are B.
                selValue = (mValueList == null) ? selName : mValueList.get(position);
                // Rebinds the rows so the check mark follows the tap and is already correct if
                // this same instance is shown again.
                adapter.notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(selName, selValue, position);
                }

                dismiss();
            }
        });

        cancelTV = (TextView) findViewById(R.id.cancel_tv);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelTV.setText(cancelText);
        }
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Before onCreate this only stores the text, which onCreate then applies; after onCreate it
     * also shows or hides the title row directly, hiding it for null or empty text.
     */
    public void setTitle(String titleText) {
        title = titleText;
        if (titleLayout == null) {
            return;
        }

        if (!TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.VISIBLE);
            titleTV.setText(title);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    public void setItemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
    }

    public void setNameList(ArrayList<String> menuList) {
        mNameList.clear();
        if (menuList != null) {
            mNameList.addAll(menuList);
        }
    }

    /**
     * Replaces the current names rather than appending to them; a null array leaves the list
     * empty.
     */
    public void setNameArray(String[] menuArray) {
        mNameList.clear();
        if (menuArray != null) {
            mNameList.addAll(Arrays.asList(menuArray));
        }
    }

    /**
     * Copies the input, so later edits to the caller's list do not reach the dialog; null brings
     * back the rule that a value equals its name.
     */
    public void setValueList(ArrayList<String> valueList) {
        if (valueList != null) {
            mValueList = new ArrayList<String>();
            mValueList.addAll(valueList);
        } else {
            mValueList = null;
        }
    }

    public void setValueArray(String[] valueArray) {
        if (valueArray != null) {
            mValueList = new ArrayList<String>();
            mValueList.addAll(Arrays.asList(valueArray));
        } else {
            mValueList = null;
        }
    }

    /**
     * Looks the value up only in the value list, so nothing changes when no value list is set or
     * the value is absent. The name is read at the value's first index, so call this after both
     * lists are set and keep them the same length.
     */
    public void setSelValue(String value) {
        if (value != null && mValueList != null && mValueList.indexOf(value) > -1) {
            selValue = value;
            selName = mNameList.get(mValueList.indexOf(value));
        }
    }

    /**
     * Positions out of range, including every position while the name list is empty, leave the
     * selection unchanged.
     */
    public void setSelPos(int pos) {
        if (pos < 0 || pos >= mNameList.size()) {
            return;
        }

        selName = mNameList.get(pos);
        if (mValueList != null) {
            selValue = mValueList.get(pos);
        } else {
            selValue = selName;
        }
    }

    public void setMemoryLast(boolean memoryLast) {
        this.memoryLast = memoryLast;
    }

    public void setItemGravity(int itemGravity) {
        this.itemGravity = itemGravity;
    }

    /**
     * Returns null until onCreate has run.
     */
    public TextView getCancelTV() {
        return cancelTV;
    }

    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNameList.size();
        }

        @Override
        public Object getItem(int i) {
            return mNameList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final String name = mNameList.get(i);

            Holder holder;
            // Inflates a row only when the ListView offers none to recycle; the Holder stored as
            // the row's tag lets recycled rows skip the view lookups.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.libdroid_dialog_select_single_item, viewGroup, false);
                holder = new Holder();

                holder.alertTV = (TextView) view.findViewById(R.id.item_tv);
                holder.alertTV.setGravity(itemGravity);
                holder.alertTV.setTextColor(itemTextColor);
                holder.selIV = (ImageView) view.findViewById(R.id.sel_iv);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            holder.alertTV.setText(name);

            // With memoryLast off, no row shows the mark, whatever selValue holds.
            if (!memoryLast) {
                holder.selIV.setVisibility(View.GONE);
            } else {
                String value;
                if (mValueList != null) {
                    value = mValueList.get(i);
                } else {
                    value = name;
                }
                // The match is by value, so when values repeat, every row with the selected value
                // shows the mark.
                if (selValue != null && value.equals(selValue)) {
                    holder.selIV.setVisibility(View.VISIBLE);
                } else {
                    holder.selIV.setVisibility(View.GONE);
                }
            }

            return view;
        }

        class Holder {
            TextView alertTV;
            ImageView selIV;
        }

    }

}
