/*
 * A settings menu. Three rows open the account, password and WiFi screens. The version row shows
 * the app version and offers an update when one exists, and a logout button ends the session. On
 * create it posts a CheckUpdateEvent and subscribes to UpdateBean on RxBus. The subscriber stores
 * the latest result in the bean field, and the version-row click reads that field. The
 * subscription is released in onDestroy.
 */
package com.seldato.blood.frame.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.blankj.rxbus.RxBus;
import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.UpdateBean;
import com.seldato.blood.event.CheckUpdateEvent;
import com.seldato.blood.event.UpdateGoEvent;
import com.seldato.blood.frame.user.LoginActivity;
import com.seldato.blood.frame.user.ModPwdActivity;
import com.seldato.blood.frame.user.UserAccountActivity;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.view.SetItemView;
import com.seldato.jlib.dialog.ConfirmDialog;
import com.seldato.jlib.dialog.listener.DialogOnBtnClickListener;
import com.seldato.jlib.tool.ActivityMgr;
import com.seldato.jlib.tool.DimenUtil;
import com.seldato.jlib.tool.SystemTool;
import com.seldato.jlib.tool.ViewUtils;

public class SetActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SetActivity.class.getSimpleName();
    /**
     * Each SetItemView is set up with an icon and a label. The version row is set up with an extra
     * false argument.
     */
    private SetItemView switchAccountLayout, modPwdLayout, wifiLayout, versionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_set_act);
        setTranslucentStatus();
        initTitle("设置");

        switchAccountLayout = (SetItemView) findViewById(R.id.switch_account_layout);
        switchAccountLayout.init(com.seldato.blood.res.R.drawable.icon_set_switch_account, "切换账号");
        switchAccountLayout.setOnClickListener(this);

        modPwdLayout = (SetItemView) findViewById(R.id.mod_pwd_layout);
        modPwdLayout.init(com.seldato.blood.res.R.drawable.icon_set_mod_pwd, "修改密码");
        modPwdLayout.setOnClickListener(this);

        wifiLayout = (SetItemView) findViewById(R.id.wifi_layout);
        wifiLayout.init(com.seldato.blood.res.R.drawable.icon_set_wifi, "WIFI血压计配置");
        wifiLayout.setOnClickListener(this);

        versionLayout = (SetItemView) findViewById(R.id.version_layout);
        versionLayout.init(com.seldato.blood.res.R.drawable.icon_set_version, "当前版本", false);
        // The label is "V" plus SystemTool.getAppVersion, so version 2.1.0 shows as V2.1.0.
        versionLayout.getTipTV().setText("V" + SystemTool.getAppVersion(mContext));
        versionLayout.setOnClickListener(this);

        findViewById(R.id.logout_btn).setOnClickListener(this);

        // Asks for an update check, passing true. The result comes back as an UpdateBean through
        // the subscription registered just below.
        RxBus.getDefault().post(new CheckUpdateEvent(true));
        RxBus.getDefault().subscribe(this, new RxBus.Callback<UpdateBean>() {
            @Override
            public void onEvent(UpdateBean data) {
                // Only a non-null bean with its new-version flag set shows the red "New" marker
                // and is kept. Any other result hides the marker and sets bean to null, which
                // makes the version row ignore taps.
                if (data != null && data.isNewVersionFlag()) {
                    bean = data;
                    versionLayout.getMarkTV().setVisibility(View.VISIBLE);
                    // Three dp are converted to pixels for the current screen and used as equal
                    // padding on all four sides of the marker.
                    int padding = DimenUtil.dp2px(mContext, 3);
                    versionLayout.getMarkTV().setPadding(padding, padding, padding, padding);
                    versionLayout.getMarkTV().setText("  New  ");
                    versionLayout.getMarkTV().setTextColor(Color.parseColor("#ffffff"));
                    versionLayout.getMarkTV().setBackgroundResource(com.seldato.blood.res.R.drawable.red_mark);
                } else {
                    versionLayout.getMarkTV().setVisibility(View.GONE);
                    bean = null;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (!ViewUtils.isSingleClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.switch_account_layout:
                startActivity(new Intent(mContext, UserAccountActivity.class));
                break;
            case R.id.mod_pwd_layout:
                startActivity(new Intent(mContext, ModPwdActivity.class));
                break;
            case R.id.wifi_layout:
                startActivity(new Intent(mContext, WifiActivity.class));
                break;
            case R.id.version_layout:
                // With no pending update, a tap on the version row does nothing.
                if (bean == null) {
                    return;
                }
                showUpdateDialog();
                break;
            case R.id.logout_btn:
                // Order matters here. The stored user info is cleared, login is started,
                // ActivityMgr pops the tracked activities except SetActivity, and then finish
                // closes this screen.
                PreferenceUtil.clearUserInfo(mContext);
                startActivity(new Intent(mContext, LoginActivity.class));
                ActivityMgr.getInstance().popAllExceptOne(SetActivity.class);
                finish();
                break;
        }
    }

    /**
     * Written only by the RxBus subscriber. It is non-null only while a newer version has been
     * reported.
     */
    private UpdateBean bean;

    /**
     * A confirm dialog. Confirming shows a toast and posts UpdateGoEvent, leaving the download to
     * whichever RxBus subscriber handles that event.
     */
    private void showUpdateDialog() {
        ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setTitle("提示");
        dialog.setMsg("发现新版本，确认下载？");
        dialog.setOnBtnClickListener(new DialogOnBtnClickListener() {
            @Override
            public void onBtnClick(int btnId) {
                // 1 is the confirm button
                if (btnId == 1) {
                    showMessage("下载中...");
                    RxBus.getDefault().post(new UpdateGoEvent());
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops UpdateBean events from touching versionLayout after the activity is
        // gone.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
