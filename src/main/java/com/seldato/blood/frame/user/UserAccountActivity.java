/*
 * Lists the accounts kept in the local database and switches the session to one of them.
 * addAccountView rebuilds one row per stored account, marks the row whose name matches the saved
 * user's login number, and makes every other row clickable with its list index as tag. A tap on
 * such a row logs in with that row's stored name and password; on success the new user and token
 * are saved, other activities are popped and the main screen is started. The add row opens
 * UserAccountAddActivity, and a RESULT_OK return rebuilds the list from the database.
 */
package com.seldato.blood.frame.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.MainActivity;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.bean.UserBean;
import com.seldato.blood.bean.UserSimpleBean;
import com.seldato.blood.db.UserDaoUtil;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.jlib.tool.ActivityMgr;
import com.seldato.jlib.tool.DimenUtil;
import com.seldato.jlib.tool.ViewUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.socks.library.KLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换账号
 */
public class UserAccountActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UserAccountActivity.class.getSimpleName();
    private LinearLayout containerLayout;
    /**
     * Filled by addAccountView and indexed by the tags set on rows, so it must be rebuilt together
     * with the rows to keep the indexes matching.
     */
    private List<UserSimpleBean> usbList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_account_act);
        setTranslucentStatus();
        initTitle("切换账号");

        containerLayout = findViewById(R.id.container_layout);
        findViewById(R.id.add_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addIntent = new Intent(mContext, UserAccountAddActivity.class);
                // The request code is not checked on return; any RESULT_OK result refreshes the
                // list.
                startActivityForResult(addIntent, 1);
            }
        });
        addAccountView();
    }

    @Override
    public void onClick(View view) {
        if (!ViewUtils.isSingleClick(view)) {
            return;
        }
        // Only rows that are not the current account get a listener, and each gets an Integer tag,
        // so the cast holds for every view routed here.
        int index = (int) view.getTag();
        // Guards against an index that no longer fits the list, such as tag 3 after the list has
        // shrunk to three entries.
        if (usbList != null && index >= 0 && index <= usbList.size() - 1) {
            UserSimpleBean usb = usbList.get(index);
            login(usb.getUserName(), usb.getUserPwd());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back navigation or a failed add returns without RESULT_OK, which leaves the list
        // untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        addAccountView();
    }

    /**
     * 创建账户视图
     */
    private void addAccountView() {
        // Old rows are removed first so repeated calls do not stack duplicates; an empty or null
        // query result leaves the container empty.
        containerLayout.removeAllViews();
        UserDaoUtil udu = new UserDaoUtil(mContext);
        usbList = udu.queryAllTask();
        if (usbList == null || usbList.size() <= 0) {
            return;
        }
        int acaMarginValue = DimenUtil.dp2px(mContext, 5);
        int acsMarginValue = DimenUtil.dp2px(mContext, 10);
        int topBottomPadding = DimenUtil.dp2px(mContext, 12);
        int startEndPadding = DimenUtil.dp2px(mContext, 15);

        // Starts empty so that, with no saved user, no stored name matches unless it is itself
        // empty.
        String loginNo = "";
        UserBean userBean = PreferenceUtil.getUser(mContext);
        if (userBean != null) {
            loginNo = userBean.getLoginNo();
        }
        for (int i = 0; i < usbList.size(); i++) {
            LinearLayout accountLayout = new LinearLayout(mContext);
            accountLayout.setGravity(Gravity.CENTER_VERTICAL);
            accountLayout.setBackgroundResource(com.seldato.blood.res.R.drawable.shape_white_solid_corner_dp5);
            accountLayout.setPadding(startEndPadding, topBottomPadding, startEndPadding, topBottomPadding);
            LinearLayout.LayoutParams acaLayoutParams = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            acaLayoutParams.setMargins(0, acaMarginValue, 0, 0);
            containerLayout.addView(accountLayout, acaLayoutParams);

            ImageView accountStatusIV = new ImageView(mContext);
            LinearLayout.LayoutParams accountStatusLayoutParams = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            accountLayout.addView(accountStatusIV, accountStatusLayoutParams);

            TextView accountTV = new TextView(mContext);
            accountTV.setTextColor(Color.parseColor("#4B545B"));
            accountTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            accountTV.setText(usbList.get(i).getUserName());
            LinearLayout.LayoutParams accountTVLayoutParams = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            accountTVLayoutParams.setMargins(acsMarginValue, 0, 0, 0);
            accountLayout.addView(accountTV, accountTVLayoutParams);
            // The match ignores case. The current account gets the "yes" icon and no listener, so
            // tapping it never sends a login; every other row gets the "no" icon, its index tag
            // and this activity as listener.
            if (usbList.get(i).getUserName().equalsIgnoreCase(loginNo)) {
                accountStatusIV.setImageResource(com.seldato.blood.res.R.drawable.icon_user_account_yes);
            } else {
                accountStatusIV.setImageResource(com.seldato.blood.res.R.drawable.icon_user_account_no);
                // The tag is the position in usbList, which onClick uses to find the stored name
                // and password.
                accountLayout.setTag(i);
                accountLayout.setOnClickListener(this);
            }
        }
    }

    /**
     * 登录
     */
    private void login(String loginNo, String loginPwd) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("loginNo", loginNo);
            jsonObject.put("loginPwd", loginPwd);
        } catch (JSONException e) {
            KLog.e("参数错误");
        }
        // Sends the stored credentials to the same login endpoint UserAccountAddActivity uses.
        OkGo.<String>post(HttpHelper.getHost() + "user/login.json")
                .tag(TAG)
                .upString(jsonObject.toString())
                .execute(new CommCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        showProgress("切换中...");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject result = new JSONObject(response.body());
                            // "appStatus" holds the status as a JSON string read by Gson; any
                            // parsing failure falls to the catch and shows the switch-failed
                            // message.
                            SimpleResponse simpleResponse = GsonUtils.fromJson(result.getString("appStatus"), SimpleResponse.class);
                            if (!simpleResponse.isSuccess()) {
                                showMessage(simpleResponse.getMsg());
                                return;
                            }
                            UserBean userBean = GsonUtils.fromJson(result.getString("appVO"), UserBean.class);
                            PreferenceUtil.saveUser(mContext, userBean);
                            // The person id from the login response is stored as "user_token",
                            // next to the saved user.
                            PreferenceUtil.setStringValue(mContext, "user_token", userBean.getPersonId());
                            showMessage("切换成功");
                            // 刷新主界面数据
                            ActivityMgr.getInstance().popAllExceptOne(UserAccountActivity.class);
                            Intent intent = new Intent(mContext, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            showMessage("切换失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        showMessage("切换失败");
                    }

                    @Override
                    public void onFinish() {
                        closeProgress();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels a login still in flight so its callbacks do not run against a destroyed
        // activity.
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }
}
