/*
 * Lets a signed-in user change the password. Each of the two fields has a clear icon that a text
 * watcher shows only while the field has text, and tapping the icon empties the field. The commit
 * button requires both passwords to be non-empty and at least six characters. It then posts them,
 * with the person id from preferences, to usercenter/updatepassword.json. On success the stored
 * user is cleared, ActivityMgr is asked to pop every activity except this one, LoginActivity opens
 * and this screen finishes, so the user must sign in again.
 */
package com.seldato.blood.frame.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.jlib.tool.ActivityMgr;
import com.seldato.jlib.tool.ViewUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码修改
 */
public class ModPwdActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ModPwdActivity.class.getSimpleName();
    private EditText pwdET;
    private ImageView pwdDelIV;
    private EditText newPwdET;
    private ImageView newPwdDelIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_mod_pwd_act);
        setTranslucentStatus();
        initTitle("修改密码");

        pwdET = (EditText) findViewById(R.id.pwd_et);
        pwdDelIV = (ImageView) findViewById(R.id.pwd_del_iv);
        pwdDelIV.setOnClickListener(this);
        pwdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Visibility follows the text after every edit. This includes the setText("") from
                // the clear icon, so tapping the icon also hides it.
                if (!TextUtils.isEmpty(editable)) {
                    pwdDelIV.setVisibility(View.VISIBLE);
                } else {
                    pwdDelIV.setVisibility(View.GONE);
                }
            }
        });


        newPwdET = (EditText) findViewById(R.id.new_pwd_et);
        newPwdDelIV = (ImageView) findViewById(R.id.new_pwd_del_iv);
        newPwdDelIV.setOnClickListener(this);
        newPwdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule for the new-password field and its icon.
                if (!TextUtils.isEmpty(editable)) {
                    newPwdDelIV.setVisibility(View.VISIBLE);
                } else {
                    newPwdDelIV.setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.commit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks rejected by ViewUtils.isSingleClick are dropped before clearing or submitting.
        if (!ViewUtils.isSingleClick(view)) {
            return;
        }

        switch (view.getId()) {
            case R.id.pwd_del_iv:
                // Clearing goes through setText, so the watcher runs and hides the icon.
                pwdET.setText("");
                break;
            case R.id.new_pwd_del_iv:
                newPwdET.setText("");
                break;
            case R.id.commit_btn:
                String pwd = getTrimText(pwdET);
                if (TextUtils.isEmpty(pwd)) {
                    showMessage("请输入旧密码");
                    return;
                }

                // Example: "12345" (5 characters) is rejected here and "123456" passes. The same
                // minimum applies to the new password below and to the login screen.
                if (pwd.length() < 6) {
                    showMessage("密码至少为6位数");
                    return;
                }

                String newPwd = getTrimText(newPwdET);
                if (TextUtils.isEmpty(newPwd)) {
                    showMessage("请输入新密码");
                    return;
                }

                if (newPwd.length() < 6) {
                    showMessage("密码至少为6位数");
                    return;
                }

                commit(pwd,newPwd);
                break;
        }
    }

    private void commit(String pwd, String newPwd) {
        JSONObject obj = new JSONObject();
        try {
            // The account is identified by the person id read from preferences, not by a phone
            // number. A JSONException is only logged and the request is still sent.
            obj.put("personId", PreferenceUtil.getPersonId(mContext));
            obj.put("loginPwd", pwd);
            obj.put("loginPwdNew", newPwd);
        } catch (JSONException e) {
            KLog.e("参数错误");
        }

        // Tagged so onDestroy can cancel the request if the screen closes first.
        OkGo.<String>post(HttpHelper.getHost() + "usercenter/updatepassword.json").tag(TAG)//
                .upString(obj.toString())//
                .execute(new CommCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        showProgress("提交中...");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            // Malformed JSON, a missing appStatus or a null bean all end in the
                            // catch and show the generic failure message.
                            SimpleResponse statusBean = GsonUtils.fromJson(json.getString("appStatus"), SimpleResponse.class);
                            if (statusBean.isSuccess()) {
                                showMessage("修改成功,请重新登录");
                                // The stored user is cleared before any navigation, so nothing
                                // after a successful change still reads the old account data from
                                // preferences.
                                PreferenceUtil.clearUserInfo(mContext);
                                // The pop runs before LoginActivity is started, so the new login
                                // screen cannot be among the activities it removes. finish() then
                                // closes this one too.
                                ActivityMgr.getInstance().popAllExceptOne(ModPwdActivity.class);

                                Intent intent = new Intent(mContext, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                showMessage(statusBean.getMsg());
                            }
                        } catch (Exception e) {
                            showMessage("修改失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        showMessage("修改失败");
                    }

                    @Override
                    public void onFinish() {
                        // Runs after either outcome, closing the progress opened in onStart.
                        closeProgress();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag keeps a pending reply from calling showMessage or startActivity on a
        // destroyed screen.
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }
}
