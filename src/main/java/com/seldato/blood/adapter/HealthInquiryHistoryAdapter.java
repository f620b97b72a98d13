/*
 * Lists health inquiry history entries with each entry's title, time and reply status, and
 * forwards row taps with their position. onCreateViewHolder points each row layout's click at this
 * adapter. onBindViewHolder fills the texts and tags the row layout with its position. onClick
 * reads that tag back and passes it to the item listener.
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
import com.seldato.blood.bean.HealthInquiryHistoryBean;
import com.seldato.jlib.views.listener.OnItemClickListener;

import java.util.List;

public class HealthInquiryHistoryAdapter extends RecyclerView.Adapter<HealthInquiryHistoryAdapter.MyViewHolder> implements View.OnClickListener {

    private Context mContext;
    /**
     * Kept by reference; null counts as empty in isDataEmpty and getItemCount.
     */
    private List<HealthInquiryHistoryBean> list;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public HealthInquiryHistoryAdapter(Context mContext, List<HealthInquiryHistoryBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public boolean isDataEmpty() {
        if (list == null || list.size() <= 0)
            return true;
        return false;
    }

    /**
     * Replaces the reference only; rows change after the caller notifies the adapter.
     */
    public void setList(List<HealthInquiryHistoryBean> list) {
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.health_inquiry_history_item, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        viewHolder.itemLayout.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HealthInquiryHistoryBean bean = list.get(position);
        if (bean == null || holder == null)
            return;

        holder.titleTV.setText(bean.getTiwenTitle());
        holder.timeTV.setText(bean.getTiwenTime());

        // A flag equal to "Y" in any case shows 待回复 (awaiting reply); anything else, null
        // included, shows 已回复 (replied). Only the text color changes with the status.
        if("Y".equalsIgnoreCase(bean.getTiwenFlag())){

            holder.statusTV.setText("待回复");
            holder.statusTV.setTextColor(Color.parseColor("#5BDAB2"));

        } else {

            holder.statusTV.setText("已回复");
            holder.statusTV.setTextColor(Color.parseColor("#FF6D01"));

        }

        // onClick reads this back as the position handed to the item listener.
        holder.itemLayout.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onClick(View v) {
        // The cast expects the Integer tag set in onBindViewHolder.
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(v, (int) v.getTag());

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is reused only at the position it was first made
        // for.
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView titleTV;
        TextView timeTV;
        TextView statusTV;
        View itemLayout;

        private MyViewHolder(View itemView) {
            super(itemView);

            // This id comes from com.seldato.blood.res.R, while the other ids come from the app's R.
            titleTV = itemView.findViewById(com.seldato.blood.res.R.id.title_tv);
            timeTV = itemView.findViewById(R.id.time_tv);
            statusTV = itemView.findViewById(R.id.status_tv);
            itemLayout = itemView.findViewById(R.id.item_layout);
        }
    }
}
