/*
 * Lists the user's step history in a RecyclerView. onCreate sets up a vertical list with a divider
 * and a StepHistoryAdapter bound to the list field, then calls queryHistory. queryHistory posts
 * the personId and replaces the list contents with the server's appList. A LoadRetryView shows
 * loading while the request runs, hides on success and offers retry on failure, and onDestroy
 * cancels any request still tagged with TAG.
 */
package com.seldato.blood.frame.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.adapter.StepHistoryAdapter;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.bean.StepBean;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.view.LoadRetryView;
import com.seldato.blood.view.RecyclerViewDivider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StepHistoryActivity extends BaseActivity {
    private static final String TAG = "StepHistoryActivity";
    private LoadRetryView loadLayout;
    private RecyclerView dataRV;
    /**
     * The adapter holds this same list object, so it is only cleared and refilled, never
     * reassigned; a new list would leave the adapter showing the old one.
     */
    private List<StepBean> list = new ArrayList<>();
    private StepHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_history_act);
        setTranslucentStatus();
        initTitle("历史数据");
        loadLayout = (LoadRetryView) findViewById(R.id.load_layout);
        // Retry puts the layout back into its loading state and repeats queryHistory.
        loadLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLayout.showLoading();
                queryHistory();
            }
        });
        dataRV = (RecyclerView) findViewById(R.id.data_rv);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // HORIZONTAL is passed here as the divider's orientation argument, while the layout
        // manager itself scrolls vertically.
        RecyclerViewDivider mRecyclerViewDivider = new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL);
        mRecyclerViewDivider.setDividerDrawable(mContext, com.seldato.blood.res.R.drawable.comm_split_bg);
        dataRV.addItemDecoration(mRecyclerViewDivider);
        dataRV.setLayoutManager(mLayoutManager);
        adapter = new StepHistoryAdapter(mContext, list);
        dataRV.setAdapter(adapter);
        loadLayout.showLoading();
        queryHistory();
    }

    /**
     * Failures from the request, the status check or parsing all end in the same message and error
     * view.
     */
    private void queryHistory() {
        JSONObject object = new JSONObject();
        try {
            // A JSONException here is only logged, and the request still goes out without
            // personId.
            object.put("personId", PreferenceUtil.getPersonId(mContext));
        } catch (JSONException e) {
            KLog.e("参数错误");
        }
        OkGo.<String>post(HttpHelper.getHost() + "userstep/queryStepForPage.json")
                .tag(TAG)
                .upString(object.toString())
                .execute(new CommCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject resultJO = new JSONObject(response.body());
                            SimpleResponse simpleResponse = GsonUtils.fromJson(resultJO.getString("appStatus"), SimpleResponse.class);
                            // A failed status shows the server message and then throws, so the
                            // catch also shows its own message and the error view.
                            if (!simpleResponse.isSuccess()) {
                                showMessage(simpleResponse.getMsg());
                                throw new Exception("查询失败");
                            }
                            Gson gson = new Gson();
                            java.lang.reflect.Type listType = new TypeToken<List<StepBean>>() {
                            }.getType();
                            // appList is read with getString, so a reply without that key throws
                            // JSONException and lands in the catch.
                            List<StepBean> indexBeans = gson.fromJson(resultJO.getString("appList"), listType);
                            // Clearing before the null check means a null parse result empties the
                            // list instead of keeping the old rows.
                            list.clear();
                            if (null != indexBeans)
                                list.addAll(indexBeans);
                            // notifyDataSetChanged redraws every row, since the whole list content
                            // was replaced.
                            adapter.notifyDataSetChanged();
                            loadLayout.hide();
                        } catch (Exception e) {
                            showMessage("获取失败");
                            loadLayout.showError();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        showMessage("获取失败");
                        loadLayout.showError();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still in flight under TAG before the activity is destroyed.
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }
}
