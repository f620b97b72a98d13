/*
 * Shows a list dialog for choosing one entry. Tapping a row stores its name and value, moves the
 * check mark to that row and reports the name, value and index to the DialogOnItemClickListener,
 * while the dialog stays open. Only the cancel action dismisses it, and touches outside it do not.
 * Names and optional values are lists matched by index, and when no value list is set a row's
 * value is its name. The constructor casts the context to Activity, so it must be given one.
 */
package com.seldato.jlib.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
 * 自定义列表选择提示框
 */
public class SelectSingleDialog extends BaseDialog implements View.OnClickListener {

    private DialogOnItemClickListener onItemClickListener;
    private ArrayList<String> mNameList = new ArrayList<String>();
    /**
     * Null means each row's value is its name; otherwise it is read by the row's index.
     */
    private ArrayList<String> mValueList;
    private MenuAdapter adapter;
    private String selName;
    /**
     * The row whose value equals this shows the mark; while it is null, no row does.
     */
    private String selValue;
    private Context context;

    private String title;

    public SelectSingleDialog(Context context, String title) {
        super(context, R.style.libdroid_dialog_theme);

        // Throws ClassCastException when the context is not an Activity.
        setOwnerActivity((Activity) context);

        this.context = context;

        this.title = title;
    }

    public void setOnItemClickListener(DialogOnItemClickListener onItemClickListener) {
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
     * Does nothing unless a value list is set and contains the value. The name comes from the
     * value's first index in the name list, so both lists must already be set and be the same
     * length.
     */
    public void setSelValue(String value) {
        if (value != null && mValueList != null && mValueList.indexOf(value) > -1) {
            selValue = value;
            selName = mNameList.get(mValueList.indexOf(value));
        }
    }

    /**
     * Out-of-range positions leave the selection as it was; when no value list is set, the value
     * becomes the name.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libdroid_dialog_select_single_view);

        setWindow();

        setCanceledOnTouchOutside(false);

        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title_layout);

        // Only null hides the title row; any other string shows it.
        if (title != null) {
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
                // Example: with names [A, B] and no value list, tapping row 0 sets both selName
                // and selValue to A.
                selValue = mValueList == null ? selName : mValueList.get(position);
                // Rebinding moves the mark to the tapped row. Since the dialog stays open, each
                // further tap reports again.
                adapter.notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(selName, selValue, position);
                }
            }
        });

        // Only the cancel view is routed to onClick, so it is the one action that closes the
        // dialog.
        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_tv) {
            dismiss();
        }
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
            // Inflates a row only when none is offered for recycling; the Holder tag spares
            // recycled rows the view lookups.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.libdroid_dialog_select_single_item, viewGroup, false);
                holder = new Holder();

                holder.alertTV = (TextView) view.findViewById(R.id.item_tv);
                holder.selIV = (ImageView) view.findViewById(R.id.sel_iv);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            holder.alertTV.setText(name);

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

            return view;
        }

        class Holder {
            TextView alertTV;
            ImageView selIV;
        }

    }

}
