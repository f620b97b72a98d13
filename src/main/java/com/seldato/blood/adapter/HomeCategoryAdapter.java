/*
 * Builds a fixed home-screen menu of four category tiles, each with an icon, a name and a short
 * description, and reports which tile was tapped. The constructor fills the list once, and there
 * is no setter, so the tiles and their order come only from there. Click handling is wired when
 * each holder is created. It looks up the holder's adapter position at tap time instead of storing
 * a tag.
 */
package com.seldato.blood.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldato.blood.bean.NameValueBean;
import com.seldato.blood.res.R;

import java.util.ArrayList;
import java.util.List;

public class HomeCategoryAdapter extends RecyclerView.Adapter<HomeCategoryAdapter.ViewHolder> {

    private Context mContext;
    private List<NameValueBean> categoryList;
    protected OnItemClickListener mOnItemClickListener;

    /**
     * Hands back the tapped NameValueBean itself along with its position, so a caller can act on
     * either one.
     */
    public interface OnItemClickListener {
        void onItemClick(NameValueBean categoryBean, int position);
    }

    /**
     * Tiles appear in the order they are added, so position 0 is 测量中心 and position 3 is 健康商城; a
     * listener keyed on position depends on this order.
     */
    public HomeCategoryAdapter(Context mContext) {

        this.mContext = mContext;
        categoryList = new ArrayList<NameValueBean>();

        NameValueBean categoryBean = new NameValueBean();
        categoryBean.setResId(R.drawable.icon_main_home_clzx);
        categoryBean.setName("测量中心");
        categoryBean.setDesc("精准测量");
        categoryList.add(categoryBean);

        categoryBean = new NameValueBean();
        categoryBean.setResId(R.drawable.icon_main_home_jkzx);
        categoryBean.setName("健康咨询");
        categoryBean.setDesc("专业解答");
        categoryList.add(categoryBean);

        categoryBean = new NameValueBean();
        categoryBean.setResId(R.drawable.icon_main_home_jkbg);
        categoryBean.setName("健康报告");
        categoryBean.setDesc("精准数据");
        categoryList.add(categoryBean);

        categoryBean = new NameValueBean();
        categoryBean.setResId(R.drawable.icon_main_home_jksc);
        categoryBean.setName("健康商城");
        categoryBean.setDesc("严选好物");
        categoryList.add(categoryBean);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A null Context is accepted at construction; in that case the parent's Context is taken
        // on the first inflate and kept.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        // The layout id comes from the app's R, while the drawables and the name id come from
        // com.seldato.blood.res.R.
        View itemView = LayoutInflater.from(mContext).inflate(com.fenravia.rueiguangkangtai.R.layout.main_home_category_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so it reflects where the holder sits
                // now rather than where it was when created.
                int position = viewHolder.getAdapterPosition();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(categoryList.get(position), position);
                }
            }
        });
        return viewHolder;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NameValueBean categoryBean = categoryList.get(position);
        holder.nameTV.setText(categoryBean.getName());
        holder.descTV.setText(categoryBean.getDesc());
        // setImageResource takes the drawable id that the constructor stored in the bean.
        holder.iconIV.setImageResource(categoryBean.getResId());
    }

    @Override
    public int getItemCount() {
        // categoryList is set in the constructor and never replaced or changed, so this returns 4.
        return categoryList == null ? 0 : categoryList.size();
    }

    /**
     * Static, so the holder keeps no adapter reference; the click listener set in
     * onCreateViewHolder reaches the adapter instead.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconIV;
        private TextView nameTV;
        private TextView descTV;

        public ViewHolder(View itemView) {
            super(itemView);
            // Icon and description ids come from the app's R, while the name id comes from
            // com.seldato.blood.res.R.
            iconIV = (ImageView) itemView.findViewById(com.fenravia.rueiguangkangtai.R.id.icon_iv);
            nameTV = (TextView) itemView.findViewById(R.id.name_tv);
            descTV = (TextView) itemView.findViewById(com.fenravia.rueiguangkangtai.R.id.desc_tv);
        }
    }

}
