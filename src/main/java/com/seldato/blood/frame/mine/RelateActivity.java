/*
 * Shows the signed-in person's relatives in a pull-to-refresh list and lets the user add, open or
 * delete them. Every load goes through autoRefresh, whose listener calls queryRelate. queryRelate
 * refills the shared list in place, so the adapter built over that list sees the new rows. Adding
 * opens RelateAddActivity for a result, and a RESULT_OK return reloads. Deleting asks for
 * confirmation, posts the delete and reloads on success. Tapping a row opens a web trend page for
 * that member's person id.
 */
package com.seldato.blood.frame.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.adapter.DeviceListAdapter;
import com.seldato.blood.adapter.RelateListAdapter;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.RelateBean;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.frame.WebViewCommActivity;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.view.RecyclerViewDivider;
import com.seldato.jlib.dialog.ConfirmDialog;
import com.seldato.jlib.dialog.listener.DialogOnBtnClickListener;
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
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的亲属页面
 */
public class RelateActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = RelateActivity.class.getSimpleName();

    private RefreshLayout refreshLayout;
    private RecyclerView dataRV;

    private RelateListAdapter adapter;
    /**
     * Passed to the adapter once at creation. It is cleared and refilled, never replaced, so the
     * adapter keeps the same reference.
     */
    private List<RelateBean> list = new ArrayList<>();

    /**
     * Created on the first delete and reused afterwards. Its button listener is replaced on each
     * call so that it acts on the latest chosen row.
     */
    private ConfirmDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_relate_act);
        setTranslucentStatus();
        initTitle("我的亲属");

        findViewById(R.id.add_layout).setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        dataRV = (RecyclerView) findViewById(R.id.data_rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Adds a 10dp light-coloured gap between the vertically stacked rows.
        RecyclerViewDivider itemDecoration = new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL);
        itemDecoration.setDeviderHeight(DimenUtil.dp2px(mContext,10));
        itemDecoration.setDividerColor(Color.parseColor("#E9F0F5"));
        dataRV.addItemDecoration(itemDecoration);
        dataRV.setLayoutManager(layoutManager);

        //刷新状态
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableFooterTranslationContent(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                queryRelate();
            }
        });

        adapter = new RelateListAdapter(mContext, list);
        // Both the delete and open handlers index into list by adapter position. These positions
        // match because the adapter was built over that same list.
        adapter.setOnItemDelListener(new DeviceListAdapter.OnItemDelListener() {
            @Override
            public void onItemDel(View view, int position) {
                showDel(list.get(position));
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent webIntent = new Intent(mContext, WebViewCommActivity.class);
                // Appends the member's person id as a query parameter and opens the page in the
                // shared web view screen.
                String url = "https://appserver.example/show/report/myTrend.html?personId="
                        + list.get(position).getMemberPersonId();
                webIntent.putExtra(WebViewCommActivity.APPLY_URL, url);
                startActivity(webIntent);
            }
        });
        dataRV.setAdapter(adapter);

        // Starts the first load through the refresh header, so the spinner shows until
        // queryRelate's onFinish calls finishRefresh.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onClick(View v) {
        if(!ViewUtils.isSingleClick(v)) {
            return;
        }

        switch (v.getId()){
            case R.id.add_layout:
                // onActivityResult checks only the result code, so any RESULT_OK return from this
                // screen reloads the list.
                startActivityForResult(new Intent(mContext, RelateAddActivity.class), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != Activity.RESULT_OK){
            return;
        }

        refreshLayout.autoRefresh();
    }

    /**
     * Fetches the relative list for the stored person id. The reply must carry appStatus and, on
     * success, appList, a JSON array that Gson decodes. A null decode leaves the old rows in
     * place. onFinish ends the refresh animation whether the request succeeds or fails.
     */
    private void queryRelate() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("personId", PreferenceUtil.getPersonId(mContext));
        } catch (JSONException e) {
            KLog.e("参数错误");
        }

        PostRequest<String> request = OkGo.<String> post(HttpHelper.getHost() + "usercenter/getmyfriendlist.json")
                .tag(TAG)
                .upString(jsonObj.toString());

        request.execute(new CommCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    String json = jsonObject.getString("appStatus");
                    SimpleResponse status = GsonUtils.fromJson(json, SimpleResponse.class);
                    if (!status.isSuccess()) {
                        showMessage(status.getMsg());
                        return;
                    }
                    String appList = jsonObject.getString("appList");

                    Gson gson = new Gson();
                    List<RelateBean> relateList = gson.fromJson(appList, new TypeToken<List<RelateBean>>() {
                    }.getType());
                    if(relateList != null){
                        list.clear();
                        list.addAll(relateList);
                        adapter.notifyDataSetChanged();
                    }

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
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Deletes one relative by member person id. On success it shows a message and calls
     * autoRefresh, so the list reloads from the server rather than losing the row locally.
     */
    private void delRelate(RelateBean bean) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("personId", PreferenceUtil.getPersonId(mContext));
            jsonObj.put("memberPersonId", bean.getMemberPersonId());
        } catch (JSONException e) {
            KLog.e("参数错误");
        }

        PostRequest<String> request = OkGo.<String> post(HttpHelper.getHost() + "usercenter/deletefriend.json")
                .tag(TAG)
                .upString(jsonObj.toString());

        request.execute(new CommCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                showProgress("删除中...");
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    String json = jsonObject.getString("appStatus");
                    SimpleResponse status = GsonUtils.fromJson(json, SimpleResponse.class);
                    if (!status.isSuccess()) {
                        showMessage(status.getMsg());
                        return;
                    }
                    showMessage("删除成功");
                    refreshLayout.autoRefresh();

                } catch (Exception e) {
                    showMessage("删除失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                showMessage("删除失败");
            }

            @Override
            public void onFinish() {
                closeProgress();
            }
        });
    }

    /**
     * Ignores a null row. The confirm button (id 1) deletes the row, and either button then
     * dismisses the dialog.
     */
    private void showDel(RelateBean bean) {
        if(bean == null) {
            return;
        }
        if (dialog == null) {
            dialog = new ConfirmDialog(mContext);
            dialog.setMsg("确认删除该记录？");
            dialog.setConfirmText("删除");
        }

        dialog.setOnBtnClickListener(new DialogOnBtnClickListener() {
            @Override
            public void onBtnClick(int btnId) {
                if(btnId == 1){
                    delRelate(bean);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Cancels any list or delete request still running under this screen's tag.
        OkGo.getInstance().cancelTag(TAG);

        super.onDestroy();
    }
}
