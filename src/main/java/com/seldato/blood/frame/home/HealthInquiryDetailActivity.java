/*
 * Loads and shows one question and, when it has one, its answer. onCreate requires the ID extra,
 * binds the views, puts LoadRetryView into its loading state and calls queryDetail. queryDetail
 * posts the person id and question id to queryTiwenDetail. A good reply fills the question fields
 * and shows or hides the answer block. Any failure, including a refused appStatus, switches
 * LoadRetryView to its error state, whose retry listener shows loading again and repeats the same
 * query.
 */
package com.seldato.blood.frame.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.HealthInquiryHistoryBean;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.view.LoadRetryView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答详情
 */
public class HealthInquiryDetailActivity extends BaseActivity {
    private static final String TAG = HealthInquiryDetailActivity.class.getSimpleName();
    public static final String ID = "id";
    private String id;
    private LoadRetryView loadLayout;
    private TextView questionTimeTV, questionContentTV, answerTimeTV, answerContentTV;
    private View answerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_inquiry_detail_act);
        setTranslucentStatus();
        id = getIntent().getStringExtra(ID);
        // Without an id there is nothing to query, so the screen closes before any view is bound
        // or any request is made.
        if (TextUtils.isEmpty(id)) {
            showMessage("缺少必要参数");
            finish();
            return;
        }
        initTitle("查看问题详情");
        loadLayout = (LoadRetryView) findViewById(R.id.load_layout);
        loadLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reuses the same stored id and goes through the same callback as the first
                // load.
                loadLayout.showLoading();
                queryDetail();
            }
        });
        questionTimeTV = (TextView) findViewById(R.id.question_time_tv);
        questionContentTV = (TextView) findViewById(R.id.question_content_tv);
        answerLayout = findViewById(R.id.answer_layout);
        answerTimeTV = (TextView) findViewById(R.id.answer_time_tv);
        answerContentTV = (TextView) findViewById(R.id.answer_content_tv);
        loadLayout.showLoading();
        queryDetail();
    }

    private void queryDetail() {
        JSONObject object = new JSONObject();
        try {
            object.put("personId", PreferenceUtil.getPersonId(mContext));
            object.put("id", id);
        } catch (JSONException e) {
            // A JSONException is only logged, and the query still goes out with whatever fields
            // were added.
            KLog.e("参数错误");
        }
        PostRequest<String> request = OkGo.<String>post(HttpHelper.getHost() + "userthree/queryTiwenDetail.json")
                .tag(TAG)
                .upString(object.toString());
        request.execute(new CommCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    String app = object.getString("appStatus");
                    SimpleResponse simpleResponse = GsonUtils.fromJson(app, SimpleResponse.class);
                    if (!simpleResponse.isSuccess()) {
                        showMessage(simpleResponse.getMsg());
                        // Throwing after the server message is shown routes this case into the
                        // catch, so it ends in the same retryable error state as a parse failure.
                        throw new Exception("查询失败");
                    }
                    String vo = object.getString("appVO");
                    HealthInquiryHistoryBean historyBean = GsonUtils.fromJson(vo, HealthInquiryHistoryBean.class);
                    questionTimeTV.setText(historyBean.getTiwenTime());
                    questionContentTV.setText(historyBean.getTiwenContent());
                    // Only a flag of "N", in any letter case, shows the answer block. Any other
                    // value hides it, and a null flag is safe because equalsIgnoreCase is called
                    // on the literal.
                    if ("N".equalsIgnoreCase(historyBean.getTiwenFlag())) {
                        answerLayout.setVisibility(View.VISIBLE);
                        answerTimeTV.setText(historyBean.getAnswerTime());
                        answerContentTV.setText(historyBean.getAnswerContent());
                    } else {
                        answerLayout.setVisibility(View.GONE);
                    }
                    // The loading overlay is hidden only after every field is set, so a throw
                    // partway through leaves the error state instead.
                    loadLayout.hide();
                } catch (Exception e) {
                    loadLayout.showError();
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                // Network and HTTP failures end in the same retryable error state as a bad reply.
                loadLayout.showError();
            }

            // Nothing is needed here because both onSuccess and onError already move loadLayout
            // out of its loading state.
            @Override
            public void onFinish() {
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Cancels any detail query still in flight, so its callback does not touch views of a
        // destroyed activity.
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }
}
