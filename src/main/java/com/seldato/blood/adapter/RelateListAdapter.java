/*
 * Lists related members by name and phone number in swipeable rows and reports row taps and delete
 * taps. Each holder routes both its row layout and its delete view to this adapter's onClick,
 * which tells them apart by view id. onBindViewHolder tags both views with the position, and that
 * tag is what the listeners receive.
 */
package com.seldato.blood.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.daimajia.swipe.SwipeLayout;
import com.seldato.blood.bean.RelateBean;
import com.seldato.jlib.views.listener.OnItemClickListener;

import java.util.List;

public class RelateListAdapter extends RecyclerView.Adapter<RelateListAdapter.MyViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<RelateBean> list;
    /**
     * Typed with DeviceListAdapter's delete interface, so one listener implementation can serve
     * both adapters.
     */
    private DeviceListAdapter.OnItemDelListener onItemDelListener = null;
    private OnItemClickListener onItemClickListener;

    public RelateListAdapter(Context mContext, List<RelateBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void setOnItemDelListener(DeviceListAdapter.OnItemDelListener l) {
        this.onItemDelListener = l;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public boolean isDataEmpty() {
        if (list == null || list.size() <= 0)
            return true;
        return false;
    }

    /**
     * Only the reference changes; callers must notify the adapter for rows to rebind.
     */
    public void setList(List<RelateBean> list) {
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.mine_relate_list_item, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        viewHolder.itemLayout.setOnClickListener(this);
        // Every row in this layout has a delete view, so both listeners are always attached.
        viewHolder.delLayout.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RelateBean bean = list.get(position);
        if (bean == null || holder == null)
            return;

        holder.nameTV.setText(bean.getMembersName());
        holder.accountTV.setText(bean.getMobilePhone());
        // Both tags are set on each bind because onClick casts either one back to the position.
        holder.delLayout.setTag(position);
        holder.itemLayout.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The id of the clicked view decides which listener gets the tag; any other id does
        // nothing.
        switch (id) {
            case R.id.del_layout:
                if (onItemDelListener != null)
                    onItemDelListener.onItemDel(v, (int) v.getTag());
                break;
            case R.id.item_layout:
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, (int) v.getTag());
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder serves only the position it was
        // created for.
        return position;
    }

    public interface OnItemDelListener {

        void onItemDel(View v, int position);

    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nameTV;
        TextView accountTV;
        SwipeLayout swipeLayout;
        View itemLayout;
        View delLayout;

        private MyViewHolder(View itemView) {
            super(itemView);

            // The name id comes from com.seldato.blood.res.R, and the rest come from the app's R.
            nameTV = itemView.findViewById(com.seldato.blood.res.R.id.name_tv);
            accountTV = itemView.findViewById(R.id.account_tv);
            swipeLayout = itemView.findViewById(R.id.swipe);
            // PullOut slides the delete view in beside the row content as the row is swiped.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

            delLayout = itemView.findViewById(R.id.del_layout);
            itemLayout = itemView.findViewById(R.id.item_layout);
        }
    }

}
