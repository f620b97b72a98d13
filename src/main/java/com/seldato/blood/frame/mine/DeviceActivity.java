/*
 * Lists the devices bound to the current person and lets the user delete one or add a new one.
 * Each load goes through the pull-to-refresh layout: autoRefresh fires the refresh listener, that
 * calls queryDevice, and the request's onFinish ends the refresh animation. Deleting goes from the
 * row's delete listener to showDel's confirm dialog and then to delDevice, whose success triggers
 * another autoRefresh. Coming back from the add screen with RESULT_OK does the same. The list
 * field is shared with the adapter, so each load clears and refills it in place before notifying
 * the adapter.
 */
package com.seldato.blood.frame.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.adapter.DeviceListAdapter;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.DeviceBean;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.view.RecyclerViewDivider;
import com.seldato.jlib.dialog.ConfirmDialog;
import com.seldato.jlib.dialog.listener.DialogOnBtnClickListener;
import com.seldato.jlib.tool.DimenUtil;
import com.seldato.jlib.tool.ViewUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Tag attached to both requests this screen sends, so onDestroy can cancel whatever is still
     * in flight with one call.
     */
    private static final String TAG = DeviceActivity.class.getSimpleName();

    private RefreshLayout refreshLayout;
    private RecyclerView dataRV;

    /**
     * Same instance handed to the adapter; loads mutate it rather than replace it, so positions
     * reported by the adapter index straight into it.
     */
    private List<DeviceBean> list = new ArrayList<>();
    private DeviceListAdapter adapter;

    /**
     * Built on the first delete and reused afterwards; only its button listener changes between
     * uses.
     */
    private ConfirmDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_device_act);
        setTranslucentStatus();

        initTitle("我的设备");

        findViewById(R.id.add_layout).setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        dataRV = (RecyclerView) findViewById(R.id.data_rv);

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        // Draws a 10dp gap in the given colour between rows.
        RecyclerViewDivider divider = new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL);
        divider.setDeviderHeight(DimenUtil.dp2px(mContext, 10));
        divider.setDividerColor(Color.parseColor("#E9F0F5"));
        dataRV.addItemDecoration(divider);

        dataRV.setLayoutManager(manager);

        // Only pull-down refresh is used, because the query sends no paging parameters and the
        // whole list arrives in one response.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableFooterTranslationContent(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                queryDevice();
            }
        });

        adapter = new DeviceListAdapter(mContext, list);
        // The delete callback looks the row up by position in the shared list and hands that bean
        // to the confirm dialog.
        adapter.setOnItemDelListener(new DeviceListAdapter.OnItemDelListener() {
            @Override
            public void onItemDel(View view, int position) {
                showDel(list.get(position));
            }
        });
        dataRV.setAdapter(adapter);

        // Runs after the refresh listener and adapter are set, so the first automatic load goes
        // through queryDevice into a list that is already bound.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onClick(View v) {
        // Returns early when ViewUtils.isSingleClick reports false for this view, so only accepted
        // clicks reach the id checks.
        if(!ViewUtils.isSingleClick(v)){
            return;
        }

        int id = v.getId();
        if(id == R.id.add_layout){
            // Request code 1 is not checked on return; onActivityResult reloads on any RESULT_OK,
            // which DeviceAddActivity sets only after a successful bind.
            startActivityForResult(new Intent(mContext, DeviceAddActivity.class), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed add screen leaves the list as it is.
        if(resultCode != Activity.RESULT_OK){
            return;
        }

        refreshLayout.autoRefresh();
    }

    /**
     * Posts the person id as a JSON body and expects a JSON object whose appStatus string parses
     * into a SimpleResponse and whose appList string is a JSON array of DeviceBean.
     */
    private void queryDevice(){
        JSONObject parm = new JSONObject();
        try {
            parm.put("personId", PreferenceUtil.getPersonId(mContext));
        }catch (JSONException e){
            KLog.e("参数错误");
        }
        String url = HttpHelper.getHost() + "usercenter/getmydevlist.json";
        OkGo.<String>post(url).tag(TAG)
                .upString(parm.toString())
                .execute(new CommCallback(){
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try{
                            JSONObject data = new JSONObject(response.body());
                            String appStatus = data.getString("appStatus");
                            SimpleResponse sr = GsonUtils.fromJson(appStatus, SimpleResponse.class);
                            // A non-success status shows the server's message and leaves the
                            // current rows untouched.
                            if(!sr.isSuccess()){
                                showMessage(sr.getMsg());
                                return;
                            }

                            String appList = data.getString("appList");
                            Gson gson = new Gson();
                            List<DeviceBean> theList = gson.fromJson(appList, new TypeToken<List<DeviceBean>>(){}.getType());
                            // A null parse result leaves the list as it was. Any thrown exception,
                            // such as a missing key or malformed JSON, ends in the generic failure
                            // message.
                            if(theList!=null){
                                list.clear();
                                list.addAll(theList);
                                adapter.setList(list);
                                adapter.notifyDataSetChanged();
                            }
                        }catch (Exception e){
                            showMessage("获取失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        showMessage("获取失败");
                    }

                    @Override
                    public void onFinish() {
                        // Called after both the success and error paths, so the pull-down
                        // indicator stops either way.
                        refreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * Sends the person id plus this bean's devicesim and aorb as the body. A progress dialog
     * covers the request from onStart to onFinish.
     */
    private void delDevice(final DeviceBean bean){
        JSONObject parm = new JSONObject();
        try {
            parm.put("personId", PreferenceUtil.getPersonId(mContext));
            parm.put("devicesim", bean.getDevicesim());
            parm.put("aorb", bean.getAorb());
        }catch (JSONException e){
            KLog.e("参数错误");
        }
        String url = HttpHelper.getHost() + "usercenter/deletemydev.json";
        OkGo.<String>post(url).tag(TAG)
                .upString(parm.toString())
                .execute(new CommCallback(){
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        showProgress("删除中...");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try{
                            JSONObject data = new JSONObject(response.body());
                            String appStatus = data.getString("appStatus");
                            SimpleResponse sr = GsonUtils.fromJson(appStatus, SimpleResponse.class);
                            if(!sr.isSuccess()){
                                showMessage(sr.getMsg());
                                return;
                            }
                            showMessage("删除成功");
                            // Reloads through the refresh layout so that queryDevice rebuilds the
                            // shared list without the deleted row.
                            refreshLayout.autoRefresh();
                        }catch (Exception e){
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

    private void showDel(final DeviceBean bean){
        // A null row bean opens no dialog.
        if(bean == null){
            return;
        }

        // The message and confirm label are set only once, when the dialog is first created.
        if(dialog == null){
            dialog = new ConfirmDialog(mContext);
            dialog.setMsg("确认删除该设备？");
            dialog.setConfirmText("删除");
        }

        // The listener is replaced on every call so that it captures this row's bean instead of
        // one from an earlier delete.
        dialog.setOnBtnClickListener(new DialogOnBtnClickListener() {
            @Override
            public void onBtnClick(int pos) {
                // Only button position 1 deletes; the dialog is dismissed whichever button is
                // pressed.
                if(pos == 1){
                    delDevice(bean);
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Cancels every request still tagged with TAG before the activity is torn down.
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }
}
