/*
 * Shows a read-only history of step records, one row per StepBean, with date, step count, calorie
 * and mileage texts. There is no click handling; the adapter only inflates rows and copies bean
 * values into them.
 */
package com.seldato.blood.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.bean.StepBean;

import java.util.List;

public class StepHistoryAdapter extends RecyclerView.Adapter<StepHistoryAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Held by reference; null reads as empty in isDataEmpty and getItemCount.
     */
    private List<StepBean> list;

    public StepHistoryAdapter(Context mContext, List<StepBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public boolean isDataEmpty() {
        if (list == null || list.size() <= 0)
            return true;
        return false;
    }

    /**
     * Swaps the list only; the caller must notify the adapter for the rows to change.
     */
    public void setList(List<StepBean> list) {
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.step_history_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        StepBean bean = list.get(position);
        if (bean == null || holder == null)
            return;

        holder.dateTV.setText(bean.getCreatetime());
        // The count is turned into text first, because setText with an int argument treats it as a
        // string resource id.
        holder.stepTV.setText(String.valueOf(bean.getStepnum()));
        // Calorie and mileage values are shown as returned, with no unit added here.
        holder.calorieTV.setText(bean.getStepxiaohao());
        holder.mileageTV.setText(bean.getSteplicheng());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position has its own view type, so a holder is reused only at the same position.
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView dateTV;
        TextView stepTV;
        TextView calorieTV;
        TextView mileageTV;

        private MyViewHolder(View itemView) {
            super(itemView);

            dateTV = itemView.findViewById(R.id.date_tv);
            stepTV = itemView.findViewById(R.id.step_tv);
            calorieTV = itemView.findViewById(R.id.calorie_tv);
            mileageTV = itemView.findViewById(R.id.mileage_tv);
        }
    }
}
