/*
 * Shows the stored user's profile and lets the user edit only the name and the address, then posts
 * those two values as JSON to usercenter/updateperson.json. The ID, sex and birth date are filled
 * in from PreferenceUtil but disabled, and they are never sent. When the server reports success,
 * the stored UserBean is patched locally with the submitted name and address rather than replaced
 * from the response. A UserEvent is then posted on RxBus and the screen closes. Requests carry TAG
 * so onDestroy can cancel a pending save.
 */
package com.seldato.blood.frame.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.blankj.rxbus.RxBus;
import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.bean.UserBean;
import com.seldato.blood.event.UserEvent;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.utils.StringUtils;
import com.seldato.blood.view.DynaTextEditLayout;
import com.seldato.jlib.tool.ViewUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 个人资料填写
 */

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UserInfoActivity";
    private DynaTextEditLayout nameLayout;
    private DynaTextEditLayout idLayout;
    private DynaTextEditLayout sexLayout;
    private DynaTextEditLayout birthLayout;
    private DynaTextEditLayout addrLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_act);
        setTranslucentStatus();
        initTitle("个人资料");
        idLayout = (DynaTextEditLayout) findViewById(R.id.id_layout);
        // These three fields are display-only. Disabling them keeps the form in line with commit,
        // which sends only the name and the address.
        idLayout.setMyEnable(false);
        sexLayout = (DynaTextEditLayout) findViewById(R.id.sex_layout);
        sexLayout.setMyEnable(false);
        birthLayout = (DynaTextEditLayout) findViewById(R.id.birth_layout);
        birthLayout.setMyEnable(false);
        nameLayout = (DynaTextEditLayout) findViewById(R.id.name_layout);
        // The name field gets the same special-character filter as on the authentication screen
        // but a larger length argument, 50 here against 5 there. The address field gets 180.
        StringUtils.setEditTextNoSpecialText(mContext, nameLayout.getContentET(), 50);
        addrLayout = (DynaTextEditLayout) findViewById(R.id.addr_layout);
        StringUtils.setEditTextNoSpecialText(mContext, addrLayout.getContentET(), 180);
        findViewById(R.id.commit_btn).setOnClickListener(this);
        // With no stored user, every field stays blank and the user must type both the name and
        // the address.
        UserBean user = PreferenceUtil.getUser(mContext);
        if (user != null) {
            idLayout.getContentET().setText(TextUtils.isEmpty(user.getIdCard()) ? "" : user.getIdCard());
            if (!TextUtils.isEmpty(user.getSex())) {
                // Maps the stored sex code to a label: "M" in any case shows 男, and any other
                // non-empty value shows 女. An empty or null code leaves the field blank.
                if ("M".equalsIgnoreCase(user.getSex()))
                    sexLayout.getContentET().setText("男");
                else
                    sexLayout.getContentET().setText("女");
            }
            birthLayout.getContentET().setText(TextUtils.isEmpty(user.getBirthDate()) ? "" : user.getBirthDate());
            nameLayout.getContentET().setText(TextUtils.isEmpty(user.getPersonName()) ? "" : user.getPersonName());
            addrLayout.getContentET().setText(TextUtils.isEmpty(user.getAddress()) ? "" : user.getAddress());
        }
    }

    @Override
    public void onClick(View v) {
        if (!ViewUtils.isSingleClick(v))
            return;
        switch (v.getId()) {
            case R.id.addr_layout:

                break;
            // The name is checked before the address. The first empty field stops the click with
            // its own message, so at most one prompt is shown per tap.
            case R.id.commit_btn:
                String name = getTrimText(nameLayout.getContentET());
                if (TextUtils.isEmpty(name)) {
                    showMessage("请输入姓名");
                    return;
                }
                String addr = getTrimText(addrLayout.getContentET());
                if (TextUtils.isEmpty(addr)) {
                    showMessage("请输入地址");
                    return;
                }
                commit(name, addr);
                break;
        }
    }

    private void commit(final String name, final String addr) {
        JSONObject json = new JSONObject();
        try {
            // A JSONException is only logged, and the request is sent with whatever fields were
            // put before it.
            json.put("personId", PreferenceUtil.getPersonId(mContext));
            json.put("address", addr);
            json.put("personName", name);
        } catch (JSONException e) {
            KLog.e("参数错误");
        }
        PostRequest<String> request = OkGo.<String>post(HttpHelper.getHost() + "usercenter/updateperson.json")
                .tag(TAG)
                .upString(json.toString());
        request.execute(new CommCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                showProgress("保存中...");
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject data = new JSONObject(response.body());
                    // "appStatus" is itself a JSON string that is parsed into SimpleResponse. Any
                    // failure to parse it, or a missing key, falls through to the catch block and
                    // shows the generic failure message.
                    SimpleResponse r = GsonUtils.fromJson(data.getString("appStatus"), SimpleResponse.class);
                    if (r.isSuccess()) {
                        showMessage("保存成功");
                        // The response body is not read for a user object. Instead, the stored
                        // user is reloaded and overwritten with the exact name and address that
                        // were sent, which the final parameters of commit make available inside
                        // this callback.
                        UserBean user = PreferenceUtil.getUser(mContext);
                        user.setPersonName(name);
                        user.setAddress(addr);
                        PreferenceUtil.saveUser(mContext, user);
                        // Posted only after saveUser, so listeners that reread the stored user get
                        // the edited name and address.
                        RxBus.getDefault().post(new UserEvent());
                        finish();
                    } else
                        showMessage(r.getMsg());
                } catch (Exception e) {
                    showMessage("保存失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                showMessage("保存失败");
            }

            @Override
            public void onFinish() {
                // Runs after both success and error, so the dialog from onStart is always
                // dismissed.
                closeProgress();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops any request tagged with TAG before the activity is destroyed, so no callback
        // reaches the finished screen.
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }
}
