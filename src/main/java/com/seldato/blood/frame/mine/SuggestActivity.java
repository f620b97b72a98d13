/*
 * A feedback form. A multi-line text field shows a live character count, and Enter key events are
 * swallowed by the editor action listener. Submit requires non-blank text, then posts the stored
 * person id and the content to the feedback endpoint. The screen closes on a success status.
 * Requests carry the class name as tag so they can be cancelled on destroy.
 */
package com.seldato.blood.frame.mine;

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
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = SuggestActivity.class.getSimpleName();

    /**
     * The feedback text, the counter that mirrors its length, and the submit button are all bound
     * in onCreate.
     */
    private EditText contentET;
    private TextView countTV;
    private Button commitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_suggest_act);
        setTranslucentStatus();
        initTitle("意见反馈");
        contentET = (EditText) findViewById(R.id.content_et);
        countTV = (TextView) findViewById(R.id.count_tv);

        commitBtn = (Button) findViewById(R.id.commit_btn);
        commitBtn.setOnClickListener(this);
        // Registers the watcher that keeps countTV in step with every edit.
        contentET.addTextChangedListener(inputTextListener());
        // Logs the action id and returns true only for key events whose code is ENTER, which
        // consumes them. A null event, as sent by IME action buttons, returns false so default
        // handling goes on.
        contentET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                KLog.e("多行监听", actionId+"\t66");
                if(event != null) {
                    if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                        return true;
                    }
                }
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

    /**
     * Each call returns a new watcher. Only afterTextChanged does work.
     */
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
                // Counts the raw text, spaces included. Typing "ok " shows 3, even though the
                // content sent is read through getTrimText.
                countTV.setText(String.valueOf(s.length()));
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (!ViewUtils.isSingleClick(v)) {
            return;
        }
        switch (v.getId()){
            case R.id.commit_btn:
                // Blank content shows a prompt and sends nothing.
                String content = getTrimText(contentET);
                if (TextUtils.isEmpty(content)) {
                    showMessage("请输入您的宝贵意见");
                    return;
                }
                commitSuggest(content);
                break;
        }
    }

    /**
     * The body holds personId from PreferenceUtil and feedbackContent. It is posted as a raw JSON
     * string, tagged with TAG.
     */
    private void commitSuggest(String content) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("personId", PreferenceUtil.getPersonId(mContext));
            obj.put("feedbackContent", content);
        } catch (JSONException e) {
            KLog.e("参数错误");
        }

        OkGo.<String>post(HttpHelper.getHost() + "usercenter/addFeedback.json")
                .tag(TAG)
                .upString(obj.toString())
                .execute(new CommCallback() {

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        showProgress("提交中...");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject main = new JSONObject(response.body());
                            SimpleResponse status = GsonUtils.fromJson(main.getString("appStatus"), SimpleResponse.class);
                            // A non-success appStatus shows the server's message and keeps the
                            // form, so the text can be sent again.
                            if (!status.isSuccess()) {
                                showMessage(status.getMsg());
                                return;
                            }
                            showMessage("提交成功");
                            // The screen closes without setting a result, so the caller gets no
                            // success code from this screen.
                            finish();
                        } catch (Exception e) {
                            // A malformed body or missing appStatus ends here with the generic
                            // failure message.
                            showMessage("提交失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        showMessage("提交失败");
                    }

                    @Override
                    public void onFinish() {
                        // Closes the progress dialog from onStart on every outcome, because OkGo
                        // calls onFinish after success or error.
                        closeProgress();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels a feedback post still in flight for this tag when the screen is destroyed.
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }
}
