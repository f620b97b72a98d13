/*
 * Lets the user type a health question and submit it. A TextWatcher keeps a live character count,
 * and the commit button trims the text, refuses an empty question and passes it to commitSuggest.
 * commitSuggest posts the person id and the question as a JSON string to the addTiwen endpoint,
 * tagged with TAG so onDestroy can cancel it. A progress dialog runs from onStart to onFinish, and
 * a successful appStatus reports RESULT_OK and closes the screen.
 */
package com.seldato.blood.frame.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.jlib.tool.ViewUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加咨询
 */
public class HealthInquiryAddActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = HealthInquiryAddActivity.class.getSimpleName();
    private EditText contentET;
    private TextView countTV;
    private Button commitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_inquiry_add_act);
        setTranslucentStatus();
        initTitle("提问内容");
        contentET = (EditText) findViewById(R.id.content_et);
        countTV = (TextView) findViewById(R.id.count_tv);
        commitBtn = (Button) findViewById(R.id.commit_btn);
        commitBtn.setOnClickListener(this);
        contentET.addTextChangedListener(inputTextListener());
        // Editor actions that come with an Enter key event are reported as handled. Actions
        // without an event fall through to the default handling.
        contentET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                KLog.e("多行监听", actionId + "\t66");
                if (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    return true;
                return false;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public TextWatcher inputTextListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the raw length with spaces included, so "  hi" counts 4 even
                // though the trimmed question sent is 2 characters.
                countTV.setText(String.valueOf(s.length()));
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (!ViewUtils.isSingleClick(v))
            return;
        switch (v.getId()) {
            case R.id.commit_btn:
                String content = getTrimText(contentET);
                // An entry of only spaces trims to empty and is refused here, so no request is
                // sent.
                if (TextUtils.isEmpty(content)) {
                    showMessage("请输入您的问题");
                    return;
                }
                commitSuggest(content);
                break;
        }
    }

    private void commitSuggest(String content) {
        JSONObject object = new JSONObject();
        try {
            object.put("personId", PreferenceUtil.getPersonId(mContext));
            object.put("tiwenContent", content);
        } catch (JSONException e) {
            KLog.e("参数错误");
        }
        PostRequest<String> request = OkGo.<String>post(HttpHelper.getHost() + "userthree/addTiwen.json")
                .tag(TAG)
                .upString(object.toString());
        request.execute(new CommCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                showProgress("提交中...");
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    // appStatus is read as JSON text and then decoded again with Gson. A missing
                    // key throws and ends in the catch below.
                    String app = object.getString("appStatus");
                    SimpleResponse simpleResponse = GsonUtils.fromJson(app, SimpleResponse.class);
                    // When the server refuses the question, its message is shown and the screen
                    // stays open with the text intact so the user can resubmit.
                    if (!simpleResponse.isSuccess()) {
                        showMessage(simpleResponse.getMsg());
                        return;
                    }
                    showMessage("提交成功");
                    // RESULT_OK tells a caller that opened this screen for a result that a
                    // question was added.
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    showMessage("提交失败");
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                showMessage("提交失败");
            }

            @Override
            public void onFinish() {
                // OkGo calls onFinish after both success and error, so the dialog opened in
                // onStart is closed either way.
                closeProgress();
            }
        });

    }

    @Override
    protected void onDestroy() {
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }
}
