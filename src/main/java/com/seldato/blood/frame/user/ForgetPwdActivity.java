/*
 * Runs the password-recovery screen. Tapping the code view checks the phone field and posts it to
 * user/forgetLoginPwd.json. When the reply reports success, a 60-second countdown keeps that view
 * disabled. The commit button checks the phone and code again and posts both to
 * user/resetLoginPwd.json, closing the screen when appStatus reports success. The phone field is
 * shared state that onClick writes just before either request. Both requests carry the class tag,
 * and onDestroy uses it to cancel them along with the timer.
 */
package com.seldato.blood.frame.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.StringUtils;
import com.seldato.jlib.tool.ViewUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 密码重置
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ForgetPwdActivity.class.getSimpleName();
    private EditText phoneET;
    private EditText codeET;
    private TextView codeObtainTV;
    private Button commitBtn;

    /**
     * Each branch of onClick re-reads the field into this member before calling getSmsCode or
     * commit, so the commit can send a different number from the one that received the code.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_forget_pwd_act);
        setTranslucentStatus();
        initTitle("密码找回");

        phoneET = (EditText) findViewById(R.id.phone_et);
        codeET = (EditText) findViewById(R.id.code_et);
        codeObtainTV = (TextView) findViewById(R.id.code_obtain_tv);
        codeObtainTV.setOnClickListener(this);
        commitBtn = (Button) findViewById(R.id.commit_btn);
        commitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks that ViewUtils.isSingleClick rejects are dropped before any validation, so a
        // rejected tap neither shows a message nor starts a request.
        if (!ViewUtils.isSingleClick(view)) {
            return;
        }

        switch (view.getId()) {
            case R.id.code_obtain_tv:
                phone = getTrimText(phoneET);
                if (TextUtils.isEmpty(phone)) {
                    showMessage("请输入手机号");
                    return;
                }

                // Only a number that passes StringUtils.isMobileNO reaches the network. The empty
                // case is tested first so it gets its own message.
                if (StringUtils.isMobileNO(phone)) {// 手机号验证
                    getSmsCode();
                } else {
                    showMessage("请输入正确的手机号");
                }
                break;
            case R.id.commit_btn:
                phone = getTrimText(phoneET);
                if (TextUtils.isEmpty(phone)) {
                    showMessage("请输入手机号");
                    return;
                }

                if (!StringUtils.isMobileNO(phone)) {// 手机号验证
                    showMessage("请输入正确的手机号");
                    return;
                }

                // The code is only checked for being non-empty. If the server rejects it, its
                // appStatus message is shown.
                String code = getTrimText(codeET);
                if (TextUtils.isEmpty(code)) {
                    showMessage("请输入手机验证码");
                    return;
                }

                commit(code);
                break;

        }
    }

    private void getSmsCode() {
        // A JSONException here is only logged, and the request below is still sent with whatever
        // the object holds at that point.
        JSONObject obj = new JSONObject();
        try {
            obj.put("loginNo", phone);
        } catch (JSONException e) {
            KLog.e("参数错误");
        }

        // The tag ties this request to TAG, so cancelTag in onDestroy can drop it if the screen
        // closes before the reply arrives.
        OkGo.<String>post(HttpHelper.getHost() + "user/forgetLoginPwd.json").tag(TAG)//
                .upString(obj.toString())//
                .execute(new CommCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        showProgress("获取中...");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // The body must be a JSON object whose appStatus field is a string
                            // Gson can parse. A missing key, malformed text or a null status bean
                            // all fall into the catch and show the generic failure message.
                            JSONObject json = new JSONObject(response.body());
                            SimpleResponse statusBean = GsonUtils.fromJson(json.getString("appStatus"), SimpleResponse.class);
                            if (statusBean.isSuccess()) {
                                showMessage("已成功发送验证码,请查收!");
                                // The countdown starts only after the server accepts the request,
                                // so a failed send leaves the code view enabled for an immediate
                                // retry.
                                timer.start();
                            } else {
                                showMessage(statusBean.getMsg());
                            }
                        } catch (Exception e) {
                            showMessage("获取验证码失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        showMessage("获取验证码失败");
                    }

                    @Override
                    public void onFinish() {
                        // Runs after either onSuccess or onError, so the progress shown in onStart
                        // is closed on both paths.
                        closeProgress();
                    }
                });
    }

    /**
     * 验证码发送成功后1分钟内不能再次获取验证码
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        // millisUntilFinished is the remaining time in ms, and the division truncates (59 999 shows
        // "59s"). The view is disabled on every tick and re-enabled only in onFinish, 60 000 ms later.
        @Override
        public void onTick(long millisUntilFinished) {
            codeObtainTV.setEnabled(false);
            String text = millisUntilFinished / 1000 + "s后重新获取";
            codeObtainTV.setText(text);
        }

        @Override
        public void onFinish() {
            // Restores the original label and enabled state, so the next tap on the view can
            // request a new code.
            codeObtainTV.setEnabled(true);
            codeObtainTV.setText("获取验证码");
        }
    };

    /**
     * 提交
     *
     * @param code 验证码
     */
    private void commit(String code) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("loginNo", phone);
            obj.put("validateCode", code);
        } catch (JSONException e) {
            KLog.e("参数错误");
        }

        // Same tagging as the code request, so this reply is also dropped if the activity is
        // destroyed first.
        OkGo.<String>post(HttpHelper.getHost() + "user/resetLoginPwd.json").tag(TAG)//
                .upString(obj.toString()).execute(new CommCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                showProgress("提交中...");
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    SimpleResponse statusBean = GsonUtils.fromJson(json.getString("appStatus"), SimpleResponse.class);
                    // On success the activity finishes and returns to whatever opened it. On a
                    // rejected status the server's message is shown and the fields keep their
                    // input.
                    if (statusBean.isSuccess()) {
                        showMessage("提交成功");
                        finish();
                    } else {
                        showMessage(statusBean.getMsg());
                    }
                } catch (Exception e) {
                    showMessage("提交失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                showMessage("提交失败");
            }

            @Override
            public void onFinish() {
                closeProgress();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling the tagged requests and the timer before super.onDestroy keeps late replies
        // and ticks from updating views of a destroyed activity.
        OkGo.getInstance().cancelTag(TAG);
        timer.cancel();
        super.onDestroy();
    }
}
