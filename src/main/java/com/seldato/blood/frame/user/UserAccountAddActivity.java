/*
 * Adds an account to the local account list after the server accepts its credentials. The form
 * checks phone and password, refuses a phone already stored in the local database, and otherwise
 * posts a login request. Only a successful login response causes the name and password to be
 * inserted into the database; the result is then RESULT_OK and the screen finishes, which makes
 * UserAccountActivity rebuild its list. The saved current user is not changed here.
 */
package com.seldato.blood.frame.user;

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
import com.seldato.blood.bean.UserSimpleBean;
import com.seldato.blood.db.UserDaoUtil;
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
 * 添加账号
 */
public class UserAccountAddActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UserAccountAddActivity.class.getSimpleName();
    private EditText phoneET, pwdET;
    private ImageView phoneDelIV, pwdDelIV;
    /**
     * Opened in onCreate and read by onClick for the duplicate check before any request is sent.
     */
    private UserDaoUtil udu;// 用户数据库工具

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_account_add_act);
        setTranslucentStatus();
        initTitle("添加账号");

        udu = new UserDaoUtil(mContext);

        phoneET = findViewById(R.id.phone_et);
        phoneDelIV = findViewById(R.id.phone_del_iv);
        phoneDelIV.setOnClickListener(this);
        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each clear icon is shown only while its field holds text and is hidden when the
                // field becomes empty.
                if (!TextUtils.isEmpty(s)) {
                    phoneDelIV.setVisibility(View.VISIBLE);
                } else {
                    phoneDelIV.setVisibility(View.GONE);
                }
            }
        });

        pwdET = findViewById(R.id.pwd_et);
        pwdDelIV = findViewById(R.id.pwd_del_iv);
        pwdDelIV.setOnClickListener(this);
        pwdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    pwdDelIV.setVisibility(View.VISIBLE);
                } else {
                    pwdDelIV.setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.commit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (!ViewUtils.isSingleClick(view)) {
            return;
        }
        int i = view.getId();
        if (i == R.id.commit_btn) {
            // 1_手机号
            String phone = getTrimText(phoneET);
            if (TextUtils.isEmpty(phone)) {
                showMessage("请输入手机号");
                return;
            }
            if (!StringUtils.isMobileNO(phone)) {
                showMessage("请输入正确的手机号");
                return;
            }
            // 2_密码
            String pwd = getTrimText(pwdET);
            if (TextUtils.isEmpty(pwd)) {
                showMessage("请输入密码");
                return;
            }
            // The trimmed password must have at least six characters, the same rule used at
            // registration.
            if (pwd.length() < 6) {
                showMessage("密码至少为6位数");
                return;
            }
            // Checking locally first means a phone already in the list never reaches the server
            // and is never inserted twice.
            if (udu.isUserExist(phone)) {
                showMessage("该手机号已添加");
            } else {
                login(phone, pwd);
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
        OkGo.<String>post(HttpHelper.getHost() + "user/login.json")
                .tag(TAG)
                .upString(jsonObject.toString())
                .execute(new CommCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        showProgress("添加中...");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject result = new JSONObject(response.body());
                            SimpleResponse simpleResponse = GsonUtils.fromJson(result.getString("appStatus"), SimpleResponse.class);
                            // When the server rejects the credentials, its message is shown and
                            // nothing is written to the database.
                            if (!simpleResponse.isSuccess()) {
                                showMessage(simpleResponse.getMsg());
                                return;
                            }
                            // 本地添加缓存
                            UserSimpleBean usb = new UserSimpleBean();
                            usb.setUserName(loginNo);
                            usb.setUserPwd(loginPwd);
                            // A new UserDaoUtil is created here for the insert; the saved name and
                            // password are the ones sent with this request.
                            UserDaoUtil udu = new UserDaoUtil(mContext);
                            udu.insertTask(usb);
                            showMessage("添加成功");
                            // RESULT_OK is what UserAccountActivity checks before rebuilding its
                            // rows from the database.
                            setResult(RESULT_OK);
                            finish();
                        } catch (Exception e) {
                            showMessage("添加失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        showMessage("添加失败");
                    }

                    @Override
                    public void onFinish() {
                        // OkGo calls this after success or error, so the progress dialog from
                        // onStart is always dismissed.
                        closeProgress();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels a login still pending under this screen's tag when the screen is destroyed.
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }
}
