/*
 * A form for adding a relative by nickname and mobile number. It checks the two fields, then posts
 * them to the add-friend endpoint together with the stored person id. When the server accepts, it
 * returns RESULT_OK to its caller and closes. Each request is tagged with the class name, so
 * onDestroy can cancel any request still in flight.
 */
package com.seldato.blood.frame.mine;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.utils.StringUtils;
import com.seldato.blood.view.DynaTextEditLayout;
import com.seldato.jlib.tool.ViewUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RelateAddActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = RelateAddActivity.class.getSimpleName();
    /**
     * Both inputs are looked up in onCreate and read in onClick, so every click handler depends on
     * onCreate having run first.
     */
    private DynaTextEditLayout nickLayout, phoneLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_relate_add_act);
        setTranslucentStatus();
        initTitle("添加亲属");

        nickLayout = (DynaTextEditLayout) findViewById(R.id.nick_layout);
        // Passes 50 as the limit to the shared EditText filter helper for the nickname.
        StringUtils.setEditTextFilter(nickLayout.getContentET(), 50);
        phoneLayout = (DynaTextEditLayout) findViewById(R.id.phone_layout);
        // The phone field opens a phone keypad, and the number-text helper is given 11 as its
        // limit.
        phoneLayout.getContentET().setInputType(InputType.TYPE_CLASS_PHONE);
        StringUtils.setEditTextNumberText(phoneLayout.getContentET(), 11);
        findViewById(R.id.commit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When ViewUtils.isSingleClick rejects the click, the handler returns before any check or
        // request.
        if (!ViewUtils.isSingleClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.commit_btn:
                // The checks run in order: empty nickname, empty phone, then phone format through
                // StringUtils.isMobileNO. The first one that fails shows its own prompt and
                // returns, so no request is sent.
                String nick = getTrimText(nickLayout.getContentET());
                if (TextUtils.isEmpty(nick)) {
                    showMessage("请输入昵称");
                    return;
                }
                String phone = getTrimText(phoneLayout.getContentET());
                if (TextUtils.isEmpty(phone)) {
                    showMessage("请输入手机号");
                    return;
                }
                if (!StringUtils.isMobileNO(phone)) {
                    showMessage("请输入正确的手机号");
                    return;
                }
                commit(nick, phone);
                break;
        }
    }

    /**
     * The body is a JSON object with the keys personId, membersName and mobilePhone. The person id
     * comes from PreferenceUtil for the current context.
     */
    private void commit(String nick, String phone) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("personId", PreferenceUtil.getPersonId(mContext));
            obj.put("membersName", nick);
            obj.put("mobilePhone", phone);
        } catch (JSONException e) {
            KLog.e("参数错误");
        }

        // The URL is the host from HttpHelper plus a fixed path. The JSON is uploaded as a raw
        // string body, and TAG lets onDestroy cancel the call.
        OkGo.<String>post(HttpHelper.getHost() + "usercenter/addfriend.json")
                .tag(TAG)
                .upString(obj.toString())
                .execute(new CommCallback() {

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        showProgress("保存中...");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // The reply must be a JSON object whose "appStatus" string parses into
                            // SimpleResponse. A non-success status shows the server's message and
                            // leaves the form open so the user can edit it.
                            JSONObject main = new JSONObject(response.body());
                            SimpleResponse status = GsonUtils.fromJson(main.getString("appStatus"), SimpleResponse.class);
                            if (!status.isSuccess()) {
                                showMessage(status.getMsg());
                                return;
                            }
                            showMessage("添加成功");
                            // Setting RESULT_OK before finish is what lets the starting activity
                            // see that a relative was added.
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
                        // OkGo calls onFinish after both success and error, so the progress shown
                        // in onStart always closes.
                        closeProgress();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels every request tagged with this class's name, so its callbacks do not act on a
        // destroyed activity.
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }
}
