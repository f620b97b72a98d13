/*
 * Profile page fragment that builds a list of labelled rows and opens a separate activity or web
 * page for each one clicked. The user's name and an identity-verification icon come from the user
 * record saved in preferences. setUserData fills them on lazy load and again on every UserEvent.
 * The subscription made in initView is removed in onDestroy.
 */
package com.seldato.blood.frame.main;

import android.app.Activity;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.rxbus.RxBus;
import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.WebViewActivity;
import com.seldato.blood.base.BaseFragment;
import com.seldato.blood.bean.UserBean;
import com.seldato.blood.event.UserEvent;
import com.seldato.blood.frame.WebViewCommActivity;
import com.seldato.blood.frame.mine.DeviceActivity;
import com.seldato.blood.frame.mine.RechargeActivity;
import com.seldato.blood.frame.mine.RelateActivity;
import com.seldato.blood.frame.mine.ScoreActivity;
import com.seldato.blood.frame.mine.SetActivity;
import com.seldato.blood.frame.mine.SuggestActivity;
import com.seldato.blood.frame.user.UserAuthActivity;
import com.seldato.blood.frame.user.UserInfoActivity;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.view.DynaImageTextView;
import com.seldato.jlib.tool.DimenUtil;
import com.seldato.jlib.tool.ScreenUtils;
import com.seldato.jlib.tool.ViewUtils;

public class MainMineFragment extends BaseFragment implements View.OnClickListener {

    private TextView nameTV;
    private ImageView authIV;
    private DynaImageTextView personLayout;
    private DynaImageTextView deviceLayout;
    private DynaImageTextView scoreLayout;
    private DynaImageTextView relateLayout;
    private DynaImageTextView rechargeLayout;
    private DynaImageTextView suggestLayout;
    private DynaImageTextView aboutLayout;
    private DynaImageTextView setLayout;

    private DynaImageTextView yinsiLayout;  //隐私政策

    @Override
    protected void lazyLoad() {
        setUserData();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.main_mine_frag, null);
        setBarViewHeight(view.findViewById(R.id.bar_view));

        int screenWith = ScreenUtils.getScreenWidth(mContext);
        // The panel's top margin is 0.312 of the screen width minus 15dp in pixels. For example, a
        // 1080 px wide screen gives round(336.96) = 337 px, before the 15dp is subtracted.
        int layoutHeight = Math.round(0.312F * screenWith);
        ConstraintLayout layout = view.findViewById(R.id.person_data_layout);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.topMargin = layoutHeight - DimenUtil.dp2px(mContext, 15);
        layout.setLayoutParams(layoutParams);

        nameTV = view.findViewById(R.id.name_tv);

        authIV = view.findViewById(R.id.auth_iv);
        authIV.setOnClickListener(this);

        personLayout = view.findViewById(R.id.person_layout);
        // Each row gets its icon and title here. Every row receives the same two flag values,
        // whose effect is defined by DynaImageTextView.
        personLayout.init(R.drawable.icon_mine_person, "个人资料", true, false);
        personLayout.setOnClickListener(this);

        deviceLayout = view.findViewById(R.id.device_layout);
        deviceLayout.init(R.drawable.icon_mine_device, "我的设备", true, false);
        deviceLayout.setOnClickListener(this);

        scoreLayout = view.findViewById(R.id.score_layout);
        scoreLayout.init(R.drawable.icon_mine_integral, "我的积分", true, false);
        scoreLayout.setOnClickListener(this);

        relateLayout = view.findViewById(R.id.relate_layout);
        relateLayout.init(R.drawable.icon_mine_relate, "我的亲属", true, false);
        relateLayout.setOnClickListener(this);

        rechargeLayout = view.findViewById(R.id.recharge_layout);
        rechargeLayout.init(R.drawable.icon_mine_pay, "服务充值", true, false);
        rechargeLayout.setOnClickListener(this);

        suggestLayout = view.findViewById(R.id.suggest_layout);
        suggestLayout.init(R.drawable.icon_mine_suggest, "意见反馈", true, false);
        suggestLayout.setOnClickListener(this);

        aboutLayout = view.findViewById(R.id.about_layout);
        aboutLayout.init(R.drawable.icon_mine_about, "关于我们", true, false);
        aboutLayout.setOnClickListener(this);

        setLayout = view.findViewById(R.id.set_layout);
        setLayout.init(R.drawable.icon_mine_set, "设置", true, false);
        setLayout.setOnClickListener(this);

        yinsiLayout = view.findViewById(R.id.yinsi_layout);
        yinsiLayout.init(R.drawable.icon_mine_set, "隐私政策", true, false);
        yinsiLayout.setOnClickListener(this);


        // Re-reads the stored user on every UserEvent, so changes made in other screens appear
        // without rebuilding the fragment.
        RxBus.getDefault().subscribe(this, new RxBus.Callback<UserEvent>() {
            @Override
            public void onEvent(UserEvent event) {
                setUserData();
            }
        });

        return view;
    }

    private void setUserData() {
        // The data comes from local preferences, not the network. A null user means nothing is
        // stored, and the views keep what they already show.
        UserBean bean = PreferenceUtil.getUser(mContext);
        if (bean == null) return;

        nameTV.setText(bean.getPersonName());
        // A null or empty id card shows the unverified icon and leaves it clickable. A non-empty
        // one shows the verified icon and disables it, so a disabled view no longer delivers
        // clicks to onClick. Nothing here enables it again.
        if (TextUtils.isEmpty(bean.getIdCard())) {
            authIV.setImageResource(R.drawable.icon_auth_no);
        } else {
            authIV.setImageResource(R.drawable.icon_auth_yes);
            authIV.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that ViewUtils.isSingleClick rejects are ignored.
        if (!ViewUtils.isSingleClick(v))
            return;
        int viewId = v.getId();
        switch (viewId) {
            case R.id.auth_iv: //实名认证 ,启用状态才能点击
                Intent aIntent = new Intent(mContext, UserAuthActivity.class);
                startActivity(aIntent);
                break;
            case R.id.person_layout: //个人资料
                Intent pIntent = new Intent(mContext, UserInfoActivity.class);
                startActivity(pIntent);
                break;
            case R.id.device_layout: //我的设备
                Intent dIntent = new Intent(mContext, DeviceActivity.class);
                startActivity(dIntent);
                break;
            case R.id.score_layout: //我的积分
                Intent sIntent = new Intent(mContext, ScoreActivity.class);
                startActivity(sIntent);
                break;
            case R.id.relate_layout: //亲属管理
                Intent rIntent = new Intent(mContext, RelateActivity.class);
                startActivity(rIntent);
                break;
            case R.id.recharge_layout: //服务充值
                Intent rcIntent = new Intent(mContext, RechargeActivity.class);
                startActivity(rcIntent);
                break;
            case R.id.suggest_layout: //意见反馈
                Intent suIntent = new Intent(mContext, SuggestActivity.class);
                startActivity(suIntent);
                break;
            case R.id.about_layout://关于我们
                Intent aaIntent = new Intent(mContext, WebViewCommActivity.class);
                String address = "http://appserver.health.example/show/about/aboutus.html";
                // The about page is loaded by the common web activity from the address passed in
                // the APPLY_URL extra.
                aaIntent.putExtra(WebViewCommActivity.APPLY_URL, address);
                startActivity(aaIntent);

                break;
            case R.id.set_layout://设置
                Intent seIntent = new Intent(mContext, SetActivity.class);
                startActivity(seIntent);
                break;
            case R.id.yinsi_layout:   //隐私政策
              // No extra is passed, so which page appears is decided by WebViewActivity itself.
              startActivity(new Intent(mContext, WebViewActivity.class));
                break;
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same key, this fragment, that initView gave to subscribe.
        RxBus.getDefault().unregister(this);
    }
}
