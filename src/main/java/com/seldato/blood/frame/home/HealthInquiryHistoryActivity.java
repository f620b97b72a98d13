/*
 * Shows a paginated list of the current person's past health questions, loaded from the server
 * with an OkGo POST and shown through an adapter that shares this activity's list. A
 * pull-to-refresh resets the page to 1 and calls queryHistory, whose callback replaces or extends
 * the list, marks an empty page with pageNo -1, and finally closes the refresh or load-more state.
 * Tapping a row opens the detail screen with that row's id. The title button opens the add screen,
 * and a RESULT_OK return triggers a fresh refresh. Pending requests are cancelled by tag in
 * onDestroy.
 */
package com.seldato.blood.frame.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.adapter.HealthInquiryHistoryAdapter;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.HealthInquiryHistoryBean;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.view.RecyclerViewDivider;
import com.seldato.jlib.tool.DimenUtil;
import com.seldato.jlib.tool.ViewUtils;
import com.seldato.jlib.views.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthInquiryHistoryActivity extends BaseActivity implements View.OnClickListener {

    private RefreshLayout refreshLayout;
    private RecyclerView dataRV;

    /**
     * The adapter holds this same list object, so updates must stay in place (clear, addAll) and
     * be followed by notifyDataSetChanged; assigning a new list would leave the adapter showing
     * the old one.
     */
    private List<HealthInquiryHistoryBean> list = new ArrayList<>();
    private HealthInquiryHistoryAdapter adapter;
    /**
     * 1-based page sent with the next request; set to -1 when a page comes back empty, which
     * onFinish reads to show the no-more-data footer.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_inquiry_history_act);
        setTranslucentStatus();
        initTitle("历史提问");

        ImageButton rightIB = (ImageButton) findViewById(com.seldato.blood.res.R.id.title_right_btn);
        rightIB.setVisibility(View.VISIBLE);
        rightIB.setImageResource(com.seldato.blood.res.R.drawable.icon_tiwen);
        rightIB.setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        dataRV = (RecyclerView) findViewById(R.id.data_rv);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);	//设置 RecyclerView 布局方式为竖向
        RecyclerViewDivider divider = new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL);
        // Gives a 10 dp gap in the colour below between consecutive items.
        divider.setDeviderHeight(DimenUtil.dp2px(mContext, 10));
        divider.setDividerColor(Color.parseColor("#E9F0F5"));
        dataRV.addItemDecoration(divider);
        dataRV.setLayoutManager(linearLayoutManager);

        // With load-more disabled, only the onRefresh path below runs, so only page 1 is ever
        // requested unless this is enabled.
        refreshLayout.setEnableLoadMore(false);// 关闭加载更多
        refreshLayout.setEnableFooterTranslationContent(false);// 关闭加载时内容会出现上移现象
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageNo++;
                queryHistory();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to 1 makes onSuccess clear the old rows before adding the new ones.
                pageNo = 1;
                queryHistory();
            }
        });

        adapter = new HealthInquiryHistoryAdapter(mContext, list);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, HealthInquiryDetailActivity.class);
                // position indexes the same list the adapter draws, so it maps directly to the
                // tapped row's bean.
                intent.putExtra("id", list.get(position).getId());
                startActivity(intent);
            }
        });
        dataRV.setAdapter(adapter);

        // There is no separate initial load; this programmatic refresh fires onRefresh, which
        // performs the first query.
        refreshLayout.autoRefresh();// 开启自动刷新
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeated taps so the add screen is not opened twice.
        if (!ViewUtils.isSingleClick(v))
            return;
        if (v.getId() == com.seldato.blood.res.R.id.title_right_btn) {
            startActivityForResult(new Intent(mContext, HealthInquiryAddActivity.class), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any started activity returning RESULT_OK reloads the list
        // from page 1.
        switch (resultCode) {
            case RESULT_OK:
                refreshLayout.autoRefresh();// 开启自动刷新
                break;
            default:
                break;
        }
    }

    /**
     * Also used as the OkGo request tag, which is what lets onDestroy cancel this screen's
     * requests.
     */
    private static final String TAG = HealthInquiryHistoryActivity.class.getSimpleName();

    private void queryHistory() {
        JSONObject jsonObject = new JSONObject();
        // If put fails, the error is only logged and the request is still sent with whatever
        // fields were set.
        try {
            jsonObject.put("personId", PreferenceUtil.getPersonId(mContext));
            jsonObject.put("pageNo", pageNo);
        } catch (JSONException e) {
            KLog.e("参数错误");
        }

        OkGo.<String>post(HttpHelper.getHost() + "userthree/queryTiwenForPage.json")
                .tag(TAG)
                .upString(jsonObject.toString())
                .execute(new CommCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            // appStatus holds the status object; on failure the server message is
                            // shown and the throw drops into the catch below, which also shows the
                            // generic failure message.
                            SimpleResponse result = GsonUtils.fromJson(object.getString("appStatus"), SimpleResponse.class);
                            if (!result.isSuccess()) {
                                showMessage(result.getMsg());
                                throw new Exception("获取失败");
                            }
                            // appList is a JSON array string deserialised into beans via the
                            // TypeToken's generic type.
                            List<HealthInquiryHistoryBean> tempList =
                                    new Gson().fromJson(object.getString("appList"), new TypeToken<List<HealthInquiryHistoryBean>>(){}.getType());
                            // Page 1 replaces the rows; later pages append to them.
                            if (pageNo == 1) {
                                list.clear();
                            }
                            if (null != tempList && tempList.size() > 0) {
                                list.addAll(tempList);
                            } else {
                                // An empty or missing page marks the end, e.g. page 3 returning []
                                // sets pageNo to -1 for onFinish.
                                pageNo = -1;
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            showMessage("获取失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        showMessage("获取失败");
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after either success or error, so the spinner is always
                        // closed; refresh is finished immediately and reported as successful even
                        // after an error.
                        if (refreshLayout.getState() == RefreshState.Refreshing) {
                            refreshLayout.finishRefresh(0, true);
                        }
                        if (refreshLayout.getState() == RefreshState.Loading) {
                            // -1 means the last request returned nothing, so the footer switches
                            // to the no-more-data state instead of allowing another load.
                            if (pageNo == -1) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops a late response from calling showMessage or touching the adapter
        // after the screen is gone.
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }
}
