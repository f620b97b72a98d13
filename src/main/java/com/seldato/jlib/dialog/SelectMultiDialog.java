/*
 * Shows a dialog for picking any number of entries from a list, with a select-all toggle, a cancel
 * action and a confirm action. A row tap toggles that row's value in selList and rebinds the
 * adapter, which checks each row whose value is in that list. Confirm hands a copy of selList to
 * the OnItemClickListener. Names and optional values are lists matched by index, and when no value
 * list is set a row's value is its name. The constructor casts the context to Activity, so it must
 * be given one.
 */
package com.seldato.jlib.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldato.jlib.tool.DimenUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 自定义列表选择提示框
 */
public class SelectMultiDialog extends BaseDialog implements View.OnClickListener {

    private ArrayList<String> mNameList = new ArrayList<String>();
    /**
     * Read by row index in getView and in row taps, so it should be as long as mNameList.
     */
    private ArrayList<String> mValueList;

    private MenuAdapter adapter;
    private OnItemClickListener onItemClickListener;
    /**
     * Kept so onCreate and the adapter can load the check box drawable from its resources.
     */
    private Context context;
    /**
     * Assigned in onCreate; the adapter clears it whenever it binds a row that is not selected.
     */
    private CheckBox allCB;
    /**
     * Selected values, in the order they were picked; confirm hands the listener a copy of this
     * list.
     */
    private ArrayList<String> selList = new ArrayList<String>();

    private String title;

    public SelectMultiDialog(Context context, String title) {
        super(context, R.style.libdroid_dialog_theme);

        // Throws ClassCastException when the context is not an Activity.
        setOwnerActivity((Activity) context);

        this.context = context;

        this.title = title;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setNameList(ArrayList<String> menuList) {
        mNameList.clear();
        if (menuList != null) {
            mNameList.addAll(menuList);
        }
    }

    public void setNameArray(String[] menuArray) {
        mNameList.clear();
        if (menuArray != null) {
            mNameList.addAll(Arrays.asList(menuArray));
        }
    }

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
     * Replaces the preselection. Rows are matched by equality, so pass entries from the value
     * list, or names when no value list is set.
     */
    public void setSelValue(ArrayList<String> valueList) {
        selList.clear();
        if (valueList != null) {
            selList.addAll(valueList);
        }
    }

    /**
     * A null or empty value leaves nothing preselected.
     */
    public void setSelValue(String value) {
        selList.clear();
        if (!TextUtils.isEmpty(value)) {
            selList.add(value);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libdroid_dialog_select_multi_view);

        setWindow();

        setCanceledOnTouchOutside(false);

        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title_layout);

        // Only null hides the title row; any other string, an empty one included, shows it.
        if (title != null) {
            titleLayout.setVisibility(View.VISIBLE);

            titleTV.setText(title);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        LinearLayout allLayout = (LinearLayout) findViewById(R.id.all_layout);
        allCB = (CheckBox) findViewById(R.id.all_cb);
        Drawable cbBgDrawable = context.getResources().getDrawable(R.drawable.libdroid_dialog_checkbox_bg);
        int dp20 = DimenUtil.dp2px(getContext(), 20.0f);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first,
        // here to a 20 dp square converted to pixels.
        cbBgDrawable.setBounds(0, 0, dp20, dp20);
        allCB.setCompoundDrawables(cbBgDrawable, null, null, null);
        allLayout.setVisibility(View.VISIBLE);
        allLayout.setOnClickListener(this);

        ListView menuLV = (ListView) findViewById(R.id.menu_lv);
        adapter = new MenuAdapter();
        menuLV.setAdapter(adapter);

        menuLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long l) {
                String value = mValueList != null ? mValueList.get(position) : mNameList.get(position);
                // Toggles membership: with values [a, b], tapping row 0 twice adds a and then
                // removes it. Rows that share a value share one entry, so they check and uncheck
                // together.
                if (selList.contains(value)) {
                    selList.remove(value);
                } else {
                    selList.add(value);
                }

                // Rebinding refreshes every visible check box from selList.
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.cancel_tv).setOnClickListener(this);
        findViewById(R.id.confirm_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_tv) {
            dismiss();
        } else if (v.getId() == R.id.confirm_tv) {
            if (onItemClickListener != null) {
                // The listener receives a copy, so later taps do not change the list it holds;
                // when a listener is set, the dialog is not dismissed here.
                onItemClickListener.onItemClick(new ArrayList<String>(selList));
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.all_layout) {
            // selList is cleared in both branches: unchecking leaves nothing selected, and
            // checking refills it with every value. Example: names [x, y, z] and no value list
            // give selList [x, y, z].
            selList.clear();
            if (allCB.isChecked()) {
                allCB.setChecked(false);
            } else {
                allCB.setChecked(true);

                ArrayList<String> list = mValueList != null ? mValueList : mNameList;
                selList.addAll(list);
            }

            adapter.notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ArrayList<String> selected);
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
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.libdroid_dialog_select_multi_item, viewGroup, false);
                holder = new Holder();

                holder.alertTV = (TextView) view.findViewById(R.id.item_tv);
                holder.selCB = (CheckBox) view.findViewById(R.id.sel_cb);

                // Each newly inflated row gets its own drawable, sized the same way as in
                // onCreate.
                Drawable cbBgDrawable = context.getResources().getDrawable(R.drawable.libdroid_dialog_checkbox_bg);
                int dp20 = DimenUtil.dp2px(getContext(), 20.0f);
                cbBgDrawable.setBounds(0, 0, dp20, dp20);
                holder.selCB.setCompoundDrawables(cbBgDrawable, null, null, null);

                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            holder.alertTV.setText(name);
            String value = mValueList != null ? mValueList.get(i) : name;
            if (selList.contains(value)) {
                holder.selCB.setChecked(true);
            } else {
                holder.selCB.setChecked(false);
                // Binding any unselected row clears select-all; only a click on all_layout can
                // check it again.
                allCB.setChecked(false);
            }

            return view;
        }

        class Holder {
            CheckBox selCB;
            TextView alertTV;
        }

    }

}
