/*
 * Lists DeviceBean entries in one of two row styles chosen by a recharge flag, and reports row
 * taps and delete taps to separate listeners. The flag decides which layout is inflated, which
 * views the holder looks up, which views get click handling and what is bound, so it has to be set
 * before rows are created. Both click paths share one onClick, which tells them apart by view id
 * and reads the position from the tag set at bind time.
 */
package com.seldato.blood.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.daimajia.swipe.SwipeLayout;
import com.seldato.blood.bean.DeviceBean;
import com.seldato.jlib.views.listener.OnItemClickListener;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.MyViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<DeviceBean> list;
    private OnItemClickListener mOnItemClickListener = null;
    private OnItemDelListener onItemDelListener = null;
    /**
     * False gives the swipe-to-delete layout with a time field; true gives the recharge layout
     * with an arrow and no delete view.
     */
    private boolean isRecharge = false;

    public DeviceListAdapter(Context mContext, List<DeviceBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Holders that already exist keep the layout they were built with; only holders created
     * afterwards follow the new value.
     */
    public void setRecharge(boolean recharge){

        this.isRecharge = recharge;

    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    public void setOnItemDelListener(OnItemDelListener l) {
        this.onItemDelListener = l;
    }

    public boolean isDataEmpty() {
        if (list == null || list.size() <= 0)
            return true;
        return false;
    }

    public void setList(List<DeviceBean> list) {
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resId;
        if(isRecharge){

            resId = R.layout.mine_device_list_recharge_item;

        } else {

            resId = R.layout.mine_device_list_item;

        }
        View view = LayoutInflater.from(mContext).inflate(resId, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        viewHolder.itemLayout.setOnClickListener(this);
        // The recharge layout has no delete view, so delLayout stays null there and gets no
        // listener.
        if(!isRecharge){

            viewHolder.delLayout.setOnClickListener(this);

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        DeviceBean bean = list.get(position);
        if (bean == null || holder == null)
            return;

        // If getDevicesim() returns 123, the label reads "设备编号：123".
        holder.serialTV.setText("设备编号：" + bean.getDevicesim());

        // Only the normal layout has a time view and a delete view; in recharge mode neither was
        // looked up, so both are skipped.
        if(!isRecharge){

            holder.timeTV.setText(bean.getCreateTime());
            holder.delLayout.setTag(position);

        }

        holder.itemLayout.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onClick(View v) {
        // Both views carry the same position tag, so the id only decides which listener receives
        // it; a view with any other id is ignored.
        int id = v.getId();
        switch (id) {
            case R.id.item_layout:
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(v, (int) v.getTag());
                break;
            case R.id.del_layout:
                if (onItemDelListener != null)
                    onItemDelListener.onItemDel(v, (int) v.getTag());
                break;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is reused only at its own position.
        return position;
    }

    /**
     * RelateListAdapter also uses this interface for its delete callback; the position passed is
     * the one tagged at bind time.
     */
    public interface OnItemDelListener {

        void onItemDel(View v, int position);

    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView serialTV;
        TextView timeTV;
        SwipeLayout swipeLayout;
        View itemLayout;
        View delLayout;
        ImageView arrowIV;

        /**
         * As an inner class, the holder reads the adapter's current isRecharge, which must still
         * match the layout just inflated in onCreateViewHolder.
         */
        private MyViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.item_layout);
            serialTV = itemView.findViewById(R.id.serial_tv);
            if(isRecharge){

                arrowIV = itemView.findViewById(R.id.arrow_iv);

            } else {

                swipeLayout = itemView.findViewById(R.id.swipe);
                // In PullOut mode the hidden delete view slides in along with the row as it is
                // swiped, instead of being revealed underneath.
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                timeTV = itemView.findViewById(R.id.time_tv);
                delLayout = itemView.findViewById(R.id.del_layout);

            }
        }
    }

}
