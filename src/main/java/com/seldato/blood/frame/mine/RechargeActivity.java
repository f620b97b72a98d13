/*
 * Lists the person's bound devices for top-up and opens RechargePayActivity for the tapped one. It
 * posts the same device-list query as DeviceActivity but drives a LoadRetryView instead of a
 * refresh layout: loading on start, hidden on success, error on any failure. The retry button on
 * that view re-runs the query. The list field is shared with the adapter, so each load refills it
 * in place.
 */
package com.seldato.blood.frame.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.seldato.blood.view.LoadRetryView;
import com.seldato.blood.view.RecyclerViewDivider;
import com.seldato.jlib.tool.DimenUtil;
import com.seldato.jlib.tool.ViewUtils;
import com.seldato.jlib.views.listener.OnItemClickListener;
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

public class RechargeActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = RechargeActivity.class.getSimpleName();

    private RecyclerView dataRV;
    private LoadRetryView loadLayout;

    /**
     * Same instance passed to the adapter; loads refill it in place, so item positions index into
     * it.
     */
    private List<DeviceBean> list = new ArrayList<>();

    private DeviceListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_recharge_act);
        setTranslucentStatus();

        initTitle("服务充值");

        loadLayout = (LoadRetryView) findViewById(R.id.load_layout);
        // The retry button re-runs the same query that onCreate starts.
        loadLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryDevice();
            }
        });

        dataRV = (RecyclerView) findViewById(R.id.data_rv);

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        RecyclerViewDivider divider = new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL);
        divider.setDeviderHeight(DimenUtil.dp2px(mContext, 10));
        divider.setDividerColor(Color.parseColor("#E9F0F5"));
        dataRV.addItemDecoration(divider);

        dataRV.setLayoutManager(manager);

        adapter = new DeviceListAdapter(mContext, list);
        // Sets the adapter's recharge flag, which DeviceActivity leaves unset on the same adapter
        // class.
        adapter.setRecharge(true);
        dataRV.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // The position indexes the shared list, and only the device's devicesim is passed
                // on, under the RechargePayActivity.DeviceSim key.
                DeviceBean bean = list.get(pos);

                Intent intent = new Intent(mContext, RechargePayActivity.class);
                intent.putExtra(RechargePayActivity.DeviceSim, bean.getDevicesim());
                startActivity(intent);
            }
        });

        // Loads once on create; later loads come only from the retry button.
        queryDevice();
    }

    @Override
    public void onClick(View v) {
        if(!ViewUtils.isSingleClick(v)){
            return;
        }

        v.getId();
    }

    /**
     * Posts the person id and parses appStatus and appList the same way as the device screen,
     * switching the load view between its loading, hidden and error states.
     */
    private void queryDevice(){
        JSONObject parm = new JSONObject();
        try {
            parm.put("personId", PreferenceUtil.getPersonId(mContext));
        }catch (JSONException e){
            // A JSONException is only logged, and the query is still sent.
            KLog.e("参数错误");
        }
        String url = HttpHelper.getHost() + "usercenter/getmydevlist.json";
        OkGo.<String>post(url).tag(TAG)
                .upString(parm.toString())
                .execute(new CommCallback(){
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        // Covers the list with the loading state until the request resolves.
                        loadLayout.showLoading();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try{
                            JSONObject data = new JSONObject(response.body());
                            String appStatus = data.getString("appStatus");
                            SimpleResponse sr = GsonUtils.fromJson(appStatus, SimpleResponse.class);
                            // A non-success status shows the server message and then throws, so
                            // the catch puts the load view into its error state with a retry
                            // button, as any other failure does.
                            if(!sr.isSuccess()){
                                showMessage(sr.getMsg());
                                throw new Exception("获取失败");
                            }

                            String appList = data.getString("appList");
                            Gson gson = new Gson();
                            List<DeviceBean> theList = gson.fromJson(appList, new TypeToken<List<DeviceBean>>(){}.getType());
                            // A null parse result leaves the current rows as they are, and the
                            // load view is still hidden.
                            if(theList!=null){
                                list.clear();
                                list.addAll(theList);
                                adapter.notifyDataSetChanged();
                            }

                            // Reached only when the response parsed without an exception.
                            loadLayout.hide();
                        }catch (Exception e){
                            loadLayout.showError();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        loadLayout.showError();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels a device query still in flight under TAG before teardown.
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }
}
