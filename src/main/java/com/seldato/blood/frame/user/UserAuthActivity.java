/*
 * Collects a name and an ID card number, checks them locally, and posts them as JSON to the
 * usercenter/addIdCard.json endpoint. The request carries the stored personId so the server can
 * tie the ID to the current account. When the server reports success, the user record it returns
 * replaces the stored one, a UserEvent is posted on RxBus so other screens can refresh, and the
 * screen closes. Every request is tagged with TAG, which lets onDestroy cancel a save that is
 * still pending.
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
 * @description 实名认证
 */

public class UserAuthActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UserAuthActivity";
    private DynaTextEditLayout nameLayout;
    private DynaTextEditLayout idLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_auth_act);
        setTranslucentStatus();
        initTitle("实名认证");
        nameLayout = (DynaTextEditLayout) findViewById(R.id.name_layout);
        StringUtils.setEditTextNoSpecialText(mContext, nameLayout.getContentET(), 5);
        idLayout = (DynaTextEditLayout) findViewById(R.id.id_layout);
        StringUtils.setEditTextNumberAndLetterText(idLayout.getContentET(), 18);
        findViewById(R.id.commit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!ViewUtils.isSingleClick(v))
            return;
        switch (v.getId()) {
            case R.id.commit_btn:
                String name = getTrimText(nameLayout.getContentET());
                if (TextUtils.isEmpty(name)) {
                    showMessage("请输入姓名");
                    return;
                }
                String id = getTrimText(idLayout.getContentET());
                // Accepts exactly 18 characters: 17 digits followed by a digit, x or X. For
                // example, "12345678901234567X" passes, while a 15-digit number or one with a
                // letter in the middle is rejected before any request is sent.
                if (!id.matches("^\\d{17}[0-9xX]$")) {
                    showMessage("请输入正确的身份证号");
                    return;
                }
                commit(name, id);
                break;
        }
    }

    private void commit(final String name, final String id) {
        JSONObject json = new JSONObject();
        try {
            // A JSONException here is only logged, so the request still goes out with whichever
            // fields were already set.
            json.put("personId", PreferenceUtil.getPersonId(mContext));
            json.put("idCard", id);
            json.put("personName", name);
        } catch (JSONException e) {
            KLog.e("参数错误");
        }
        // The tag must match the one passed to cancelTag in onDestroy, or a pending save would
        // outlive the screen.
        PostRequest<String> request = OkGo.<String>post(HttpHelper.getHost() + "usercenter/addIdCard.json")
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
                    // The body is expected to hold "appStatus", a JSON string for SimpleResponse,
                    // and "appVO", the updated user. A missing key or unparsable body lands in the
                    // catch block and shows the generic failure message.
                    JSONObject data = new JSONObject(response.body());
                    SimpleResponse r = GsonUtils.fromJson(data.getString("appStatus"), SimpleResponse.class);
                    if (r.isSuccess()) {
                        showMessage("保存成功");
                        UserBean user = GsonUtils.fromJson(data.getString("appVO"), UserBean.class);
                        PreferenceUtil.saveUser(mContext, user);
                        // The event is posted after saveUser, so subscribers that reload from
                        // PreferenceUtil see the new user.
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
                // Closes the progress dialog opened in onStart on both the success path and the
                // error path.
                closeProgress();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels any save still running before the activity is torn down, so its callbacks do not
        // call showMessage or finish on a destroyed screen.
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }
}
