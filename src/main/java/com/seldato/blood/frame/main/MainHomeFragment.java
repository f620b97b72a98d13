/*
 * Home screen fragment with a four-column grid of categories, two entry views, and a panel that
 * shows the user's latest blood-pressure record. Category clicks are routed by grid position to
 * activities or to a web page activity. The entry views are routed by view id to the step and
 * pulmonary activities. queryBlood fills the panel and runs on lazy load, on each retry click and
 * on each BloodLastEvent. Every run first cancels requests still in flight under this fragment's
 * tag, so only the newest response updates the panel. onDestroy cancels those requests and drops
 * the bus subscription.
 */
package com.seldato.blood.frame.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.rxbus.RxBus;
import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.adapter.HomeCategoryAdapter;
import com.seldato.blood.base.BaseFragment;
import com.seldato.blood.bean.BloodBean;
import com.seldato.blood.bean.NameValueBean;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.event.BloodLastEvent;
import com.seldato.blood.frame.WebViewCommActivity;
import com.seldato.blood.frame.home.BloodActivity;
import com.seldato.blood.frame.home.HealthInquiryActivity;
import com.seldato.blood.frame.home.PulmonaryActivity;
import com.seldato.blood.frame.home.StepActivity;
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

public class MainHomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Also used as the OkGo request tag, so cancelTag affects only requests tagged with this
     * class's simple name.
     */
    private final String TAG = MainHomeFragment.class.getSimpleName();

    private View dataLayout;
    private TextView systolicTV;
    private TextView diastolicTV;
    private TextView heartTV;
    private TextView resultTV;
    private TextView dateTV;

    private RecyclerView categoryRV;
    private HomeCategoryAdapter categoryAdapter;

    private LoadRetryView loadLayout;

    @Override
    public void init() {
        super.init();
    }

    @Override
    protected void lazyLoad() {
        queryBlood();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.main_home_frag, null);
        setBarViewHeight(view.findViewById(R.id.bar_view));

        //分类栏目
        categoryRV = view.findViewById(R.id.category_rv);
        // Four columns match the four category positions (0 to 3) that the click listener handles.
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        categoryRV.setLayoutManager(manager);

        categoryAdapter = new HomeCategoryAdapter(mContext);
        categoryRV.setAdapter(categoryAdapter);

        categoryAdapter.setOnItemClickListener(new HomeCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(NameValueBean value, int position) {
                // Dispatch uses the position, not the item value, so these cases depend on the
                // adapter's item order; any position above 3 does nothing.
                switch (position) {
                    case 0: // 血压
                        Intent intent1 = new Intent(mContext, BloodActivity.class);
                        startActivity(intent1);
                        break;
                    case 1: // 健康咨询
                        Intent intent2 = new Intent(mContext, HealthInquiryActivity.class);
                        startActivity(intent2);
                        break;
                    case 2: // 我的报告
                        Intent intent3 = new Intent(mContext, WebViewCommActivity.class);
                        // The report page is tied to the person id stored in preferences, which is
                        // appended as a query parameter.
                        String address2 = "https://appserver.health.example/show/report/myhealthReport.html?personId=" + PreferenceUtil.getPersonId(mContext);
                        intent3.putExtra(WebViewCommActivity.APPLY_URL, address2);
                        startActivity(intent3);
                        break;
                    case 3: // 购买设备
                        Intent intent4 = new Intent(mContext, WebViewCommActivity.class);
                        String address = "https://store.example";
                        intent4.putExtra(WebViewCommActivity.APPLY_URL, address);
                        startActivity(intent4);
                        break;
                    default:
                        break;
                }

            }
        });

        view.findViewById(R.id.step_view).setOnClickListener(this);
        view.findViewById(R.id.pulmonary_view).setOnClickListener(this);

        //血压数据
        loadLayout = view.findViewById(R.id.load_layout);
        loadLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryBlood();
            }
        });
        dataLayout = view.findViewById(R.id.data_layout);
        systolicTV = view.findViewById(R.id.systolic_tv);
        diastolicTV = view.findViewById(R.id.diastolic_tv);
        heartTV = view.findViewById(R.id.heart_tv);
        resultTV = view.findViewById(R.id.result_tv);
        dateTV = view.findViewById(R.id.date_tv);

        // Registered with this fragment as the key, which onDestroy passes to unregister; every
        // BloodLastEvent reloads the panel.
        RxBus.getDefault().subscribe(this, new RxBus.Callback<BloodLastEvent>() {
            @Override
            public void onEvent(BloodLastEvent event) {
                queryBlood();
            }
        });
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the request and event-bus triggers of queryBlood before the fragment goes away.
        OkGo.getInstance().cancelTag(TAG);
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Clicks that ViewUtils.isSingleClick rejects are ignored.
        if (!ViewUtils.isSingleClick(v))
            return;
        int id = v.getId();
        if (id == R.id.step_view) {
            Intent intent1 = new Intent(this.mContext, StepActivity.class);
            startActivity(intent1);

        } else if (id == R.id.pulmonary_view) {
            Intent intent = new Intent(this.mContext, PulmonaryActivity.class);
            startActivity(intent);

        }
    }


    @SuppressWarnings("NullableProblems")
    private void queryBlood() {
        // Retry, events and lazy load can overlap, so earlier requests are cancelled and only the
        // latest one reaches the callbacks.
        OkGo.getInstance().cancelTag(TAG);

        JSONObject json = new JSONObject();
        // If put fails, only a log entry is written and the request is still sent with whatever
        // the JSON holds.
        try {
            json.put("personId", PreferenceUtil.getPersonId(mContext));
        } catch (JSONException e) {
            KLog.e("参数错误");
        }

        OkGo.<String>post(HttpHelper.getHost() + "usermedical/queryLastMedicalRecord.json")
                .tag(TAG)
                .upString(json.toString())
                .execute(new CommCallback() {

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        // While a request runs, the data panel stays hidden. Success shows it
                        // again; any failure leaves it hidden behind the error view.
                        loadLayout.showLoading();
                        dataLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // The body must be a JSON object with appStatus and appVO keys.
                            // getString returns each nested value as JSON text for Gson to parse,
                            // and a missing key throws into the catch below.
                            JSONObject object = new JSONObject(response.body());
                            SimpleResponse baseResponse = GsonUtils.fromJson(object.getString("appStatus"), SimpleResponse.class);
                            if (!baseResponse.isSuccess()) {
                                showMessage(baseResponse.getMsg());
                                // Throwing after the server's message is shown sends a failed
                                // status down the same catch path as a parse error, so the retry
                                // view appears.
                                throw new Exception("查询失败");
                            }
                            BloodBean blood = GsonUtils.fromJson(object.getString("appVO"), BloodBean.class);
                            // A null record is shown as zero readings with blank result and date,
                            // not as an error.
                            if (blood != null) {

                                systolicTV.setText(String.valueOf(blood.getHighpressure()));
                                diastolicTV.setText(String.valueOf(blood.getLowvoltage()));
                                heartTV.setText(String.valueOf(blood.getPulse()));
                                resultTV.setText(blood.parseResult());
                                dateTV.setText(blood.getCreateTime());
                            } else {
                                systolicTV.setText("0");
                                diastolicTV.setText("0");
                                heartTV.setText("0");
                                resultTV.setText("");
                                dateTV.setText("");
                            }


                            loadLayout.hide();
                            dataLayout.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            // Any exception from parsing or from filling the views ends here.
                            loadLayout.showError();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Network and HTTP failures also show the error view, whose retry listener
                        // calls queryBlood again.
                        loadLayout.showError();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }


}
