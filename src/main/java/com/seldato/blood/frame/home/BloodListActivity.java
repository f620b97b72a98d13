/*
 * Paged history of blood readings fetched from the server, shown in a swipe-to-reveal list with a
 * delete action per row. Pull-to-refresh runs once automatically on creation; it resets pageNo to
 * 1 and calls queryHistory. Load-more would advance pageNo, but it is switched off. Both network
 * calls post JSON containing the stored person id and parse the appStatus part into
 * SimpleResponse. On success they change the list held by the adapter and then notify it. pageNo
 * doubles as an end marker: an empty page sets it to -1, and onFinish uses that to close the
 * load-more footer with no more data.
 */
package com.seldato.blood.frame.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.adapter.BloodListAdapter;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.BloodBean;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.view.RecyclerViewDivider;
import com.seldato.blood.view.SlideRecyclerView;
import com.seldato.jlib.tool.DimenUtil;
import com.seldato.jlib.tool.ViewUtils;
import com.seldato.jlib.views.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BloodListActivity.class.getSimpleName();
    private BloodListAdapter adapter;
    /**
     * The same instance is handed to the adapter in onCreate; queries and deletes change it in
     * place and then call notifyDataSetChanged.
     */
    private List<BloodBean> list = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private SlideRecyclerView dataRV;// 条目列表

    /**
     * The page to request next, starting at 1; it is set to -1 once a page returns nothing, and
     * onFinish reads that to stop load-more.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blood_list_act);

        setTranslucentStatus();
        initTitle("血压列表");

        refreshLayout = findViewById(R.id.refresh_layout);

        dataRV = findViewById(R.id.data_rv);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        //设置RecyclerView 分割线
        RecyclerViewDivider divider = new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL);
        // The divider between rows is 5dp tall, in a light grey-blue colour.
        divider.setDeviderHeight(DimenUtil.dp2px(mContext, 5));
        divider.setDividerColor(Color.parseColor("#E9F0F5"));
        dataRV.addItemDecoration(divider);
        dataRV.setLayoutManager(manager);

        //刷新
        refreshLayout.setEnableLoadMore(false);
        // Load-more is disabled above, so pull-to-refresh is the only trigger that fires; the
        // footer also does not push the content up.
        refreshLayout.setEnableFooterTranslationContent(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: after page 1 loads, a load-more makes pageNo 2 and requests page 2,
                // whose rows are appended rather than replacing the list.
                pageNo++;
                queryHistory();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh always restarts at page 1, and queryHistory clears the list for page 1
                // before adding the results.
                pageNo = 1;
                queryHistory();
            }
        });


        adapter = new BloodListAdapter(mContext, list);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        dataRV.setAdapter(adapter);
        adapter.setOnDeleteClickListener(new BloodListAdapter.OnDeleteClickLister() {
            @Override
            public void onDeleteClick(int position) {
                //关闭菜单
                dataRV.closeMenu();
                // Only the record id is sent; the row stays in the list until the server reports
                // success.
                deleteUserData(list.get(position).getMedicalrecordId());
            }
        });


        //开始加载网络
        refreshLayout.autoRefresh();
    }

    @Override
    public void onClick(View v) {
        if (!ViewUtils.isSingleClick(v)){
            return;
        }
        switch (v.getId()) {
        }
    }

    /**
     * 查询历史记录
     */
    private void queryHistory() {
        JSONObject object = new JSONObject();
        try {
            object.put("personId", PreferenceUtil.getPersonId(mContext));
            object.put("pageNo", pageNo);
        } catch (JSONException e) {
            // A JSONException is only logged, so the request below is still sent with whatever
            // fields were already set.
            KLog.e("参数错误");
        }
        // Tagged with TAG so onDestroy can cancel it; the JSON object is sent as the raw request
        // body.
        PostRequest request = OkGo.post(HttpHelper.getHost() + "usermedical/queryMedicalRecordForPage.json")
                .tag(TAG)
                .upString(object.toString());
        request.execute(new CommCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject resultJO = new JSONObject(response.body());
                    String statusStr = resultJO.getString("appStatus");
                    // appStatus is read as a string and parsed again with Gson into
                    // SimpleResponse, whose success flag decides whether appList is read at all.
                    SimpleResponse res = GsonUtils.fromJson(statusStr, SimpleResponse.class);
                    if (!res.isSuccess()) {
                        showMessage(res.getMsg());
                        // Throwing sends control to the catch below, so a failed status shows the
                        // server message and then the generic failure message.
                        throw new Exception("获取失败");
                    }
                    String listStr = resultJO.getString("appList");
                    List<BloodBean> data = new Gson().fromJson(listStr, new TypeToken<List<BloodBean>>() {
                    }.getType());
                    // Page 1 replaces the list and later pages append to it, so a refresh drops
                    // the rows from earlier loads.
                    if (pageNo == 1) {
                        list.clear();
                    }
                    // An empty or missing page leaves the list as it is and marks the end with
                    // pageNo -1; for example, page 3 returning [] after two full pages.
                    if (data != null && data.size() > 0) {
                        list.addAll(data);
                    } else {
                        //没有更多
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
                //刷新判断
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    // onFinish runs after either success or error; the state check closes only the
                    // indicator that is showing, here with no delay and a success flag.
                    refreshLayout.finishRefresh(0, true);
                }
                if (refreshLayout.getState() == RefreshState.Loading) {
                    // pageNo -1 means the last query returned no rows, so the footer switches to
                    // its no-more-data state instead of a plain finish.
                    if (pageNo == -1) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            }
        });
    }

    /**
     * 删除数据
     */
    private void deleteUserData(final String medicalRecordId) {
        JSONObject object = new JSONObject();
        try {
            object.put("personId", PreferenceUtil.getPersonId(mContext));
            object.put("medicalrecordId", medicalRecordId);
        } catch (JSONException e) {
            // As in queryHistory, a failed put is only logged and the request still goes out.
            KLog.e("参数错误");
        }
        PostRequest request = OkGo.post(HttpHelper.getHost() + "usermedical/deleteMedicalRecord.json")
                .tag(TAG)
                .upString(object.toString());
        request.execute(new CommCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject resultJO = new JSONObject(response.body());
                    String statusStr = resultJO.getString("appStatus");
                    SimpleResponse res = GsonUtils.fromJson(statusStr, SimpleResponse.class);

                    // A non-success status is silently ignored; only a success shows the server
                    // message and updates the list.
                    if (res.isSuccess()) {
                        showMessage(res.getMsg());
                        // Searches by id rather than by the clicked position, so the removed row
                        // is the one whose id was sent even if rows moved while the request ran;
                        // only the first match is removed.
                        for (int i = 0; i < list.size(); i++) {
                            if (TextUtils.equals(list.get(i).getMedicalrecordId(), medicalRecordId)) {
                                list.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Also reached when the body or appStatus cannot be parsed.
                    showMessage("删除失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                showMessage("删除失败");
            }

            @Override
            public void onFinish() {

            }
        });
    }


    @Override
    protected void onDestroy() {
        // Cancels any pending history or delete request, since both are sent with this tag.
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }
}
