/*
 * Runs the sign-in screen. onCreate positions the form from the screen width, prefills the phone
 * from the launching intent, and shows the agreement dialog until it has been accepted once. It
 * also requests SMS and storage permissions. The login button checks the phone and password and
 * posts them to user/login.json. A successful reply is saved to preferences before MainActivity
 * starts and this screen finishes. The register and forgot-password links only start their
 * activities. Requests share the class tag so onDestroy can cancel them, and it also cancels the
 * dialog if one was created.
 */
package com.seldato.blood.frame.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.MainActivity;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.bean.UserBean;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.utils.StringUtils;
import com.seldato.blood.view.AgreementDialog;
import com.seldato.jlib.tool.DimenUtil;
import com.seldato.jlib.tool.ScreenUtils;
import com.seldato.jlib.tool.ViewUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key a caller can use to prefill the phone field. An empty or absent value
     * leaves the field as the layout defines it.
     */
    public static final String PHONE = "phone";
    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText phoneET;
    private EditText pwdET;
    private Button loginBtn;
    private TextView registerTV;
    private TextView forgetTV;
    /**
     * Created only when the agreement has not yet been accepted, so it stays null otherwise and
     * onDestroy checks for that.
     */
    AgreementDialog myDialog;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so both
     * sides must keep the same value.
     */
    int CODE_READ_SMS=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_act);
        setTranslucentStatusExtend();
        setBarViewHeight();

        // The form's top margin is derived from the screen width. On a 1080 px wide screen
        // imgHeight is round(0.76 * 1080) = 821, and the margin becomes 821 minus 60dp in pixels
        // (641 if dp2px returns 180).
        int imgHeight = Math.round(0.76f * ScreenUtils.getScreenWidth(mContext));
        ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.edit_layout);
        ConstraintLayout.LayoutParams editLP = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
        editLP.topMargin = imgHeight - DimenUtil.dp2px(mContext, 60);
        // Setting the params back is what applies the changed margin to the layout.
        layout.setLayoutParams(editLP);

        phoneET = (EditText) findViewById(R.id.phone_et);
        pwdET = (EditText) findViewById(R.id.pwd_et);
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);

        registerTV = (TextView) findViewById(R.id.register_tv);
        registerTV.setText(Html.fromHtml("<u>注册</u>"));
        registerTV.setOnClickListener(this);
        forgetTV = (TextView) findViewById(R.id.forget_tv);
        forgetTV.setText(Html.fromHtml("<u>忘记密码</u>"));
        forgetTV.setOnClickListener(this);

        String phoneNumber = getIntent().getStringExtra(PHONE);
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneET.setText(phoneNumber);
        }
        // The preference "agree" stays 0 until the user accepts, and accepting stores 1 so the
        // dialog is skipped on later launches. Declining finishes the screen without storing
        // anything, so the dialog appears again next time.
        if(PreferenceUtil.getIntValue(this,"agree",0) == 0){
            myDialog = new AgreementDialog(this, R.style.AgreeDialog);
            myDialog.setYesOnclickListener(new AgreementDialog.onYesOnclickListener() {
                @Override
                public void onYesOnclick() {
                    myDialog.dismiss();
                    PreferenceUtil.setIntValue(LoginActivity.this,"agree",1);
                }
                @Override
                public void onNoClick() {
                    myDialog.cancel();
                    finish();
                }
            });
            myDialog.show();
        }
        // Runs on every creation regardless of the dialog, so the permission request is made in
        // the same onCreate that shows the agreement dialog.
        checkPermission();
    }

    private void checkPermission() {
        // Below API 23, permissions are granted at install time, so only the log line runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int smsPermission = ActivityCompat.checkSelfPermission(getApplication(), Manifest.permission.RECEIVE_SMS);
            int storagePermission = ActivityCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // A single missing permission is enough to request both together.
            if(smsPermission != PackageManager.PERMISSION_GRANTED || storagePermission != PackageManager.PERMISSION_GRANTED){
                Log.e(TAG, "没有获取权限，请申请");
                // The rationale check only chooses which line is logged and does not change
                // whether the request below is made.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.e(TAG, "提示");
                } else {
                    Log.e(TAG, "您已禁止");
                }
                // Requested either way; with no rationale (first request or never ask again) a
                // refusal comes back at once and onRequestPermissionsResult shows the toast.
                ActivityCompat.requestPermissions(this, new String[ ]{Manifest.permission.RECEIVE_SMS,Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_READ_SMS);
            } else {
                Log.e(TAG, "获取到了权限");
            }
        }else{
            Log.e(TAG, "获取到了权限");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored here.
        if (requestCode == CODE_READ_SMS) {
            // An empty result (the request was cancelled) or any refusal counts as not granted.
            boolean granted = grantResults.length > 0;
            // Example: results {GRANTED, DENIED} give true & true, then true & false, so granted
            // ends false and the toast is shown.
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (!granted) {
                Log.e(TAG, "没有获取到权限");
                Toast.makeText(this, "没有获取读取手机权限，请到应用中心手动打开该权限", Toast.LENGTH_SHORT).show();
            } else {
                Log.e(TAG, "获取到了权限");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks rejected by ViewUtils.isSingleClick are ignored, which also keeps a quick double
        // tap from opening two screens or sending two logins.
        if (!ViewUtils.isSingleClick(view)) {
            return;
        }

        switch (view.getId()) {
            case R.id.register_tv:
                startActivity(new Intent(mContext, RegisterActivity.class));
                break;
            case R.id.forget_tv:
                startActivity(new Intent(mContext, ForgetPwdActivity.class));
                break;
            case R.id.login_btn:
                String phone = getTrimText(phoneET);
                if (TextUtils.isEmpty(phone)) {
                    showMessage("请输入手机号");
                    return;
                }

                if (!StringUtils.isMobileNO(phone)) {// 手机号验证
                    showMessage("请输入正确的手机号");
                    return;
                }

                String pwd = getTrimText(pwdET);
                if (TextUtils.isEmpty(pwd)) {
                    showMessage("请输入密码");
                    return;
                }

                // The six-character minimum is checked only after the empty check. A
                // five-character entry gets this message, while an empty one gets the previous
                // message.
                if (pwd.length() < 6) {
                    showMessage("密码至少为6位数");
                    return;
                }

                login(phone, pwd);
                break;
        }
    }

    /**
     * 登录
     *
     * @param phoneNumber 手机号
     * @param pwd         密码
     */
    private void login(String phoneNumber, String pwd) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("loginNo", phoneNumber);
            obj.put("loginPwd", pwd);
        } catch (JSONException e) {
            KLog.e("参数错误");
        }

        // Tagged with TAG so onDestroy can cancel a login still in flight.
        OkGo.<String>post(HttpHelper.getHost() + "user/login.json").tag(TAG)//
                .upString(obj.toString())//
                .execute(new CommCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        showProgress("登录中...");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            // appStatus decides the branch. Malformed JSON, a missing key or a
                            // null bean all fall into the catch and show the generic failure.
                            SimpleResponse statusBean = GsonUtils.fromJson(json.getString("appStatus"), SimpleResponse.class);
                            if (statusBean.isSuccess()) {
                                // appVO is read only on success. It must parse into a UserBean,
                                // because getPersonId is called on it next and any failure there
                                // lands in the catch.
                                UserBean userBean = GsonUtils.fromJson(json.getString("appVO"), UserBean.class);
                                // 登录信息保存
                                PreferenceUtil.saveUser(mContext, userBean);
                                // The person id is also stored under "user_token", so both this
                                // entry and the saved user exist before MainActivity starts.
                                PreferenceUtil.setStringValue(mContext, "user_token", userBean.getPersonId());

                                showMessage("登录成功");
                                // 跳转到主页面
                                Intent intent = new Intent(mContext, MainActivity.class);
                                startActivity(intent);
                                // Finishing removes the login screen, so Back from MainActivity
                                // does not return here.
                                finish();
                            } else {
                                showMessage(statusBean.getMsg());
                            }
                        } catch (Exception e) {
                            showMessage("登录失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        showMessage("登录失败");
                    }

                    @Override
                    public void onFinish() {
                        // Closes the progress opened in onStart after both success and error.
                        closeProgress();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The dialog is cancelled here as well as by its own buttons, because the activity can be
        // destroyed while the dialog is still showing.
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
        if (myDialog != null) {
            myDialog.cancel();
        }
    }
}
