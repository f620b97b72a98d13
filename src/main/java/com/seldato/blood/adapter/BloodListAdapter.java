/*
 * Shows blood-pressure records as RecyclerView rows, one per BloodBean in the supplied list, and
 * turns taps into callbacks. onCreateViewHolder inflates a row and points the row layout's click
 * at this adapter. onBindViewHolder fills the texts, stores the position in the row layout's tag
 * and attaches a delete handler. onClick reads that tag back for the item listener, while the
 * delete handler passes its bound position to OnDeleteClickLister.
 */
package com.seldato.blood.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.bean.BloodBean;
import com.seldato.jlib.views.listener.OnItemClickListener;

import java.util.List;

public class BloodListAdapter extends RecyclerView.Adapter<BloodListAdapter.MyViewHolder> implements View.OnClickListener {

    private Context mContext;
    /**
     * Held by reference, not copied; null is allowed and counts as empty in getItemCount and
     * isDataEmpty.
     */
    private List<BloodBean> list;
    private OnItemClickListener onItemClickListener;
    private OnDeleteClickLister mDeleteClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public BloodListAdapter(Context mContext, List<BloodBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void setOnDeleteClickListener(OnDeleteClickLister listener){

        this.mDeleteClickListener = listener;

    }

    public boolean isDataEmpty() {
        if (list == null || list.size() <= 0)
            return true;
        return false;
    }

    /**
     * Only swaps the reference; the caller has to notify the adapter so rows are rebound against
     * the new list.
     */
    public void setList(List<BloodBean> list) {
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.blood_list_item, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        // This adapter is the one listener for every row; the row is identified later through the
        // tag set in onBindViewHolder.
        viewHolder.itemLayout.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        BloodBean bean = list.get(position);
        // A null entry returns early, so the row's views stay as inflated or as last bound and its
        // tag is not updated.
        if (bean == null || holder == null)
            return;

        // The flag matches "Y" in any case, and any other value, null included, takes the 异常
        // branch. The newline stacks the two status characters vertically, and the result text
        // takes the same color as the status background.
        if ("Y".equalsIgnoreCase(bean.getMedicalFlag())) {
            holder.statusTV.setText("正\n常");
            holder.statusTV.setBackgroundColor(Color.parseColor("#96CB74"));
            holder.resultTV.setTextColor(Color.parseColor("#96CB74"));
        } else {
            holder.statusTV.setText("异\n常");
            holder.statusTV.setBackgroundColor(Color.parseColor("#E15957"));
            holder.resultTV.setTextColor(Color.parseColor("#E15957"));
        }
        // For high pressure 120, low 80 and pulse 72, this and the next line show "120/80 mmHg"
        // and "72 bpm".
        holder.bloodTV.setText(bean.getHighpressure() + "/" + bean.getLowvoltage() + " mmHg");
        holder.heartTV.setText(bean.getPulse() + " bpm");
        holder.dateTV.setText(bean.getCreateTime());
        holder.resultTV.setText(bean.parseResult());
        // onClick casts this tag back to int, so it has to be set on every bind.
        holder.itemLayout.setTag(position);
        // A fresh listener is attached on each bind so that the captured position matches the
        // current binding.
        holder.mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDeleteClickListener!=null) {
                    mDeleteClickListener.onDeleteClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer stored in onBindViewHolder; the item listener receives the row
        // layout view and that position.
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(v, (int) v.getTag());

    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes whenever the list order changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is reused only at the position it was
        // created for, and onCreateViewHolder runs once per distinct position.
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView statusTV;
        TextView bloodTV;
        TextView heartTV;
        TextView dateTV;
        TextView resultTV;
        TextView mDeleteView;

        View itemLayout;

        private MyViewHolder(View itemView) {
            super(itemView);

            statusTV = itemView.findViewById(R.id.status_tv);
            bloodTV = itemView.findViewById(R.id.blood_tv);
            heartTV = itemView.findViewById(R.id.heart_tv);
            dateTV = itemView.findViewById(R.id.date_tv);
            resultTV = itemView.findViewById(R.id.result_tv);
            itemLayout = itemView.findViewById(R.id.item_layout);
            mDeleteView = itemView.findViewById(R.id.tv_delete);
        }
    }

    /**
     * Receives the position captured at bind time when a row's delete view is tapped.
     */
    public interface OnDeleteClickLister{

        void onDeleteClick(int position);

    }

}
