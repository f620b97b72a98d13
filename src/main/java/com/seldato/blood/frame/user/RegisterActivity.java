/*
 * Registers a new account by phone number, password and SMS code. A tap on the code link checks
 * the phone number and posts it to the send-code endpoint; on success a 60-second countdown
 * disables the link. A tap on commit checks all three fields and posts them to the register
 * endpoint; on success the returned user is saved to preferences and the screen closes. The phone
 * field is set in onClick before either request and read by both request methods. onDestroy
 * cancels pending requests and the countdown.
 */
package com.seldato.blood.frame.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.bean.UserBean;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.utils.StringUtils;
import com.seldato.jlib.tool.DimenUtil;
import com.seldato.jlib.tool.ScreenUtils;
import com.seldato.jlib.tool.ViewUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the OkGo tag on both requests, so onDestroy can cancel them all with one call.
     */
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private EditText phoneET, pwdET, codeET;
    private TextView codeObtainTV;
    private Button commitBtn;
    /**
     * Rewritten on every code or commit tap before a request is sent, so each request carries the
     * trimmed value the field held at that tap.
     */
    private String phone;// 手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register_act);

        setTranslucentStatusExtend();
        setBarViewHeight();
        initTitle("注册", true, 0);

        // 计算边距
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        // Top margin of the edit block is derived from screen width: for a 1080 px wide screen,
        // round(0.76 × 1080) = 821; if dp2px gives 180 for 60 dp, the margin becomes 641 px.
        int originalHeight = Math.round(0.76F * screenWidth);
        ConstraintLayout editLayout = findViewById(R.id.edit_layout);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) editLayout.getLayoutParams();
        layoutParams.topMargin = originalHeight - DimenUtil.dp2px(mContext, 60);
        editLayout.setLayoutParams(layoutParams);

        phoneET = findViewById(R.id.phone_et);
        pwdET = findViewById(R.id.pwd_et);
        codeET = findViewById(R.id.code_et);
        codeObtainTV = findViewById(R.id.code_obtain_tv);
        codeObtainTV.setOnClickListener(this);
        commitBtn = findViewById(R.id.commit_btn);
        commitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any click that ViewUtils.isSingleClick rejects is dropped before any check or request
        // runs.
        if (!ViewUtils.isSingleClick(view)) {
            return;
        }
        int i = view.getId();
        if (i == R.id.code_obtain_tv) {
            // 手机号
            phone = getTrimText(phoneET);
            if (TextUtils.isEmpty(phone)) {
                showMessage("请输入手机号");
                return;
            }
            // Blank input is caught first so the empty case gets its own message;
            // StringUtils.isMobileNO then decides the format.
            if (!StringUtils.isMobileNO(phone)) {
                showMessage("请输入正确的手机号");
                return;
            }
            getSmsCode();
        } else if (i == R.id.commit_btn) {
            // 手机号
            phone = getTrimText(phoneET);
            if (TextUtils.isEmpty(phone)) {
                showMessage("请输入手机号");
                return;
            }
            if (!StringUtils.isMobileNO(phone)) {
                showMessage("请输入正确的手机号");
                return;
            }
            // 密码
            String pwd = getTrimText(pwdET);
            if (TextUtils.isEmpty(pwd)) {
                showMessage("请输入密码");
                return;
            }
            // Length is counted after trimming, so "12345" or "  12345 " is rejected while
            // "123456" passes.
            if (pwd.length() < 6) {
                showMessage("密码至少为6位数");
                return;
            }
            // 短信验证码
            String code = getTrimText(codeET);
            if (TextUtils.isEmpty(code)) {
                showMessage("请输入手机验证码");
                return;
            }
            // All three checks return early with a message, so register only runs once phone,
            // password and code are all present.
            register(pwd, code);
        }
    }

    /**
     * 获取验证码
     */
    private void getSmsCode() {
        // If put fails, only a log line is written and the request still goes out with whatever
        // the object holds.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("loginNo", phone);

        } catch (JSONException e) {
            KLog.e("参数错误");
        }
        // The body is posted as a raw JSON string built above; the endpoint path is appended to
        // the host from HttpHelper.
        OkGo.<String>post(HttpHelper.getHost() + "user/sendregistcode.json")
                .tag(TAG)
                .upString(jsonObject.toString())
                .execute(new CommCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        showProgress("获取中...");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject result = new JSONObject(response.body());
                            // The response's "appStatus" member is itself read as a string and
                            // handed to Gson; a missing key or unparsable body throws and lands in
                            // the catch below.
                            SimpleResponse simpleResponse = GsonUtils.fromJson(result.getString("appStatus"), SimpleResponse.class);
                            if (!simpleResponse.isSuccess()) {
                                showMessage(simpleResponse.getMsg());
                                return;
                            }
                            showMessage("已成功发送验证码,请查收!");
                            // The countdown starts only after the server reports success, so a
                            // failed send leaves the link enabled for another try.
                            timer.start();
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
                        // OkGo calls onFinish after both success and error, so the progress dialog
                        // opened in onStart is always closed here.
                        closeProgress();
                    }
                });
    }

    /**
     * 注册
     */
    private void register(String pwd, String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("loginNo", phone);
            jsonObject.put("loginPwd", pwd);
            jsonObject.put("validateCode", code);
        } catch (JSONException e) {
            KLog.e("参数错误");
        }
        OkGo.<String>post(HttpHelper.getHost() + "user/userRegist.json")
                .tag(TAG)
                .upString(jsonObject.toString())
                .execute(new CommCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        showProgress("注册中...");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject result = new JSONObject(response.body());
                            SimpleResponse simpleResponse = GsonUtils.fromJson(result.getString("appStatus"), SimpleResponse.class);
                            if (!simpleResponse.isSuccess()) {
                                showMessage(simpleResponse.getMsg());
                                return;
                            }
                            // User data sits under "appVO" and is saved only after the status
                            // check passes; a failure there shows the generic message and keeps
                            // the screen open.
                            UserBean userBean = GsonUtils.fromJson(result.getString("appVO"), UserBean.class);
                            PreferenceUtil.saveUser(mContext, userBean);
                            showMessage("注册成功");
                            // Closing the screen is the only success path; every other outcome
                            // leaves the user on this form.
                            finish();
                        } catch (Exception e) {
                            showMessage("注册失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        showMessage("注册失败");
                    }

                    @Override
                    public void onFinish() {
                        closeProgress();
                    }
                });
    }


    @Override
    protected void onDestroy() {
        OkGo.getInstance().cancelTag(TAG);
        // Stopping the countdown keeps its tick and finish callbacks from touching the code link
        // after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Counts down 60 000 ms in 1000 ms steps. It is built with the activity but only runs after
     * start, by which time onCreate has set codeObtainTV.
     */
    private CountDownTimer timer = new CountDownTimer(60_000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            codeObtainTV.setEnabled(false);
            // Whole seconds come from integer division: 59 400 ms left shows "59s…", and 999 ms
            // shows "0s…".
            String resendMsg = (millisUntilFinished / 1000) + "s后重新获取";
            codeObtainTV.setText(resendMsg);
        }

        @Override
        public void onFinish() {
            // Re-enables the link and restores its label so a new code can be requested.
            codeObtainTV.setEnabled(true);
            codeObtainTV.setText("获取验证码");
        }
    };
}
