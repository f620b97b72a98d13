/*
 * Shows the current user's points total. On create, and again from the retry view, it posts the
 * stored person id to the score endpoint. A LoadRetryView switches between loading, error and
 * hidden states, and the value lands in a single TextView.
 */
package com.seldato.blood.frame.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.view.LoadRetryView;
import com.seldato.jlib.tool.ViewUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ScoreActivity.class.getSimpleName();

    /**
     * loadLayout covers the score while a request runs or after one fails. It is hidden only once
     * a value has been shown.
     */
    private LoadRetryView loadLayout;
    private TextView scoreTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_score_act);
        setTranslucentStatus();
        initTitle("我的积分");

        scoreTV = (TextView) findViewById(R.id.score_tv);
        loadLayout = (LoadRetryView) findViewById(R.id.load_layout);
        // Retry calls the same queryScore, so a failed load can be repeated any number of times.
        loadLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryScore();
            }
        });

        queryScore();
    }

    @Override
    public void onClick(View v) {
        if (!ViewUtils.isSingleClick(v)) {
            return;
        }
        switch (v.getId()) {
        }
    }

    /**
     * Builds a JSON body holding only personId and posts it, tagged with TAG.
     */
    private void queryScore() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("personId", PreferenceUtil.getPersonId(mContext));
        } catch (JSONException e) {
            KLog.e("参数错误");
        }
        OkGo.<String>post(HttpHelper.getHost() + "usercenter/queryJiFenForIndex.json")
                .tag(TAG)
                .upString(obj.toString())
                .execute(new CommCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        loadLayout.showLoading();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject main = new JSONObject(response.body());
                            SimpleResponse status = GsonUtils.fromJson(main.getString("appStatus"), SimpleResponse.class);
                            // A non-success status shows the server message and then throws. The
                            // catch below turns it into the error view, the same path taken by a
                            // malformed body.
                            if (!status.isSuccess()) {
                                showMessage(status.getMsg());
                                throw new Exception("查询失败");
                            }

                            // The total is read from appVO.sumjifen as a string and shown as it
                            // is, with no number formatting.
                            JSONObject info = main.getJSONObject("appVO");
                            String sumjifen = info.getString("sumjifen");
                            scoreTV.setText(sumjifen);
                            // The overlay is hidden only after the text is set, so the user never
                            // sees an empty score.
                            loadLayout.hide();
                        } catch (Exception e) {
                            loadLayout.showError();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On network failure the overlay shows the error state, which offers the
                        // retry wired up in onCreate.
                        loadLayout.showError();
                    }

                    // Nothing is needed here, because success and error have each already left
                    // loadLayout in its final state.
                    @Override
                    public void onFinish() {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels any score query still tagged with this screen before it goes away.
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }
}
