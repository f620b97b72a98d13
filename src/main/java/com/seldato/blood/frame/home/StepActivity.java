/*
 * Shows the user's step count, ranking and score, a line chart of recent daily steps, and a link
 * to the full history screen. On creation, queryStep asks the server for summary data. It fills
 * the rank and score labels and passes the step list to initChart, while a LoadRetryView shows
 * loading, shows an error, or hides once done. At the same time the activity binds to and starts
 * StepService; once connected, the live count comes from the service and a registered
 * UpdateStepCallBack keeps stepTV current. onDestroy undoes both sides: it cancels requests tagged
 * with TAG, unregisters the callback, and unbinds only if binding succeeded.
 */
package com.seldato.blood.frame.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.SimpleResponse;
import com.seldato.blood.bean.StepBean;
import com.seldato.blood.net.CommCallback;
import com.seldato.blood.net.HttpHelper;
import com.seldato.blood.step.StepService;
import com.seldato.blood.step.UpdateStepCallBack;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.blood.view.LoadRetryView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StepActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "StepActivity";
    private TextView stepTV;
    private TextView rankTV;
    private TextView scoreTV;
    private LineChart mLineChart;

    private LoadRetryView loadLayout;
    /**
     * Holds the result of bindService, so onDestroy only unbinds when the bind was accepted.
     */
    private boolean isBind = false;
    /**
     * Set once the service connects and null until then, which is why onDestroy checks it before
     * unregistering.
     */
    private StepService stepService;
    /**
     * Kept so that the same callback instance registered in onServiceConnected can be unregistered
     * in onDestroy.
     */
    private UpdateStepCallBack stepCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_act);
        setTranslucentStatus();
        initTitle("计步");

        loadLayout = (LoadRetryView) findViewById(R.id.load_layout);
        // Retry switches the layout back to loading and re-runs the same request as the first
        // load.
        loadLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLayout.showLoading();
                queryStep();
            }
        });
        stepTV = (TextView) findViewById(R.id.step_tv);
        rankTV = (TextView) findViewById(R.id.rank_tv);
        scoreTV = (TextView) findViewById(R.id.score_tv);
        mLineChart = (LineChart) findViewById(R.id.chart);

        findViewById(R.id.history_layout).setOnClickListener(this);
        // The loading state is shown before the request, and it stays until onSuccess or onError
        // calls hide or showError.
        loadLayout.showLoading();
        queryStep();

        // Binding happens after the views are found, since onServiceConnected writes straight into
        // stepTV.
        setupService();
    }

    /**
     * @desc 绑定服务
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to StepService.StepBinder, so this connection only works with
            // that service's binder.
            stepService = ((StepService.StepBinder) iBinder).getService();
            // Seeds the label with the count the service already holds, so a value shows before
            // the next callback arrives.
            stepTV.setText(String.valueOf(stepService.getStepCount()));
            stepService.registerCallback(stepCallBack = new UpdateStepCallBack() {
                @Override
                public void updateUi(int stepCount) {
                    stepTV.setText(String.valueOf(stepCount));
                }
            });
        }

        // Nothing is cleared here, so stepService keeps its last reference and onDestroy still
        // calls unregisterCallback on it.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * Chart styling is applied on every call, but axes, legend and data are set only when datas
     * has entries; for null or empty input the chart shows its no-data text.
     */
    private void initChart(List<StepBean> datas) {
        mLineChart.setNoDataText("没有数据");
        mLineChart.setNoDataTextColor(Color.parseColor("#879DAD"));
        mLineChart.setDrawGridBackground(false);
        mLineChart.setDrawBorders(false);
        mLineChart.setDragEnabled(false);// 禁止拖动
        mLineChart.setTouchEnabled(false); // 设置是否可以触摸

        mLineChart.animateY(2000);
        mLineChart.animateX(1000);

        if (datas != null && datas.size() > 0) {
            List<Entry> yValues = new ArrayList<>();
            List<String> xValues = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                StepBean res = datas.get(i);
                // createtime is split on "-" and needs at least three parts; for a value shaped
                // like Y-M-D the label becomes "M/D". A shorter value throws
                // ArrayIndexOutOfBoundsException, which reaches the catch in queryStep's onSuccess
                // and shows the error view.
                String[] time = res.getCreatetime().split("-");
                xValues.add(time[1] + "/" + time[2]);
                // The list position i is the x value, so each point lines up with its label:
                // IndexAxisValueFormatter looks up xValues by that same index.
                Entry value = new Entry(i, res.getStepnum());//通过Y轴的值来添加数据
                yValues.add(value);
            }
            //Y轴
            mLineChart.getAxisRight().setEnabled(false);
            YAxis yAxisLeft = mLineChart.getAxisLeft();
            yAxisLeft.setTextSize(11f);
            yAxisLeft.setTextColor(Color.parseColor("#879DAD"));
            // The Y range is pinned to start at zero instead of at the lowest step count.
            yAxisLeft.setAxisMinimum(0f);
            yAxisLeft.setDrawLabels(true);//是否显示Label
            yAxisLeft.setDrawZeroLine(false);//设置是否显示基本线
            //X轴
            final XAxis xAxis = mLineChart.getXAxis();
            xAxis.setTextColor(Color.parseColor("#879DAD"));
            xAxis.setTextSize(11f);
            // The X range is fixed at 0 to 6, so only the entries at indices 0 through 6 (seven
            // points) fall inside it; later entries lie past the axis maximum.
            xAxis.setAxisMinimum(0f);//设置x轴最小的偏移量
            xAxis.setAxisMaximum(6f);//最大偏移量
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawLabels(true);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Granularity 1 keeps labels on whole indices, so each label maps to exactly one
            // xValues entry.
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(xValues));

            //图例
            Legend legend = mLineChart.getLegend();
            legend.setForm(Legend.LegendForm.LINE);
            legend.setTextColor(Color.parseColor("#879DAD"));
            legend.setTextSize(11f);

            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            legend.setDrawInside(true);

            //描述
            Description description = new Description();
            // The description is disabled, so the text and styling set next are not drawn.
            description.setEnabled(false);
            description.setText("日期");
            description.setTextColor(Color.parseColor("#879DAD"));
            description.setTextSize(11f);
            mLineChart.setDescription(description);

            //数据
            LineDataSet lineDataSet = new LineDataSet(yValues, "步数");
            lineDataSet.setColor(Color.parseColor("#91D668"));// 线条颜色
            lineDataSet.setCircleColor(Color.parseColor("#91D668"));// 点的颜色
            lineDataSet.setLineWidth(2f); // 设置线的宽度
            lineDataSet.setCircleRadius(3f); // 设置小圆的大小
            lineDataSet.setDrawCircleHole(false);
            lineDataSet.setValueTextSize(10f);//设置显示值的文字大小
            lineDataSet.setDrawFilled(true);
            lineDataSet.setFormLineWidth(5f);
            lineDataSet.setFormSize(15.f);
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

            LineData lineData = new LineData(lineDataSet);
            // Per-point value labels are turned off, so the valueTextSize set on the data set has
            // no visible effect while this is false.
            lineData.setDrawValues(false);
            mLineChart.setData(lineData);
            mLineChart.invalidate();
        }
    }

    /**
     * Posts personId as a JSON body and fills the rank, score and chart from the reply; every
     * failure path ends in loadLayout.showError.
     */
    private void queryStep() {
        JSONObject object = new JSONObject();
        try {
            // If putting personId fails, the error is only logged and the request is still sent
            // with the empty object.
            object.put("personId", PreferenceUtil.getPersonId(mContext));
        } catch (JSONException e) {
            KLog.e("参数错误");
        }
        // Tagging with TAG lets onDestroy cancel this request.
        OkGo.<String>post(HttpHelper.getHost() + "userstep/queryStepForIndex.json")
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
                            // On a failed status the server message is shown, then the throw sends
                            // control to the catch below so the error view appears as well.
                            if (!simpleResponse.isSuccess()) {
                                showMessage(simpleResponse.getMsg());
                                throw new Exception("查询失败");
                            }
                            // Without appVO, the rank is blanked and the score is set to "0".
                            if (resultJO.has("appVO")) {
                                StepBean stepBean = GsonUtils.fromJson(resultJO.getString("appVO"), StepBean.class);
                                rankTV.setText(stepBean.getPaiming());
                                scoreTV.setText(stepBean.getStepjifen());
                            } else {
                                rankTV.setText("");
                                scoreTV.setText("0");
                            }
                            if (resultJO.has("appList")) {
                                Gson gson = new Gson();
                                // A TypeToken keeps the List<StepBean> element type, which Gson
                                // needs to build StepBean items rather than generic maps.
                                java.lang.reflect.Type listType = new TypeToken<List<StepBean>>() {
                                }.getType();
                                List<StepBean> indexBeans = gson.fromJson(resultJO.getString("appList"), listType);
                                // The list is reversed in place before charting, so the last item
                                // from the server gets x index 0 and the leftmost label.
                                Collections.reverse(indexBeans);
                                initChart(indexBeans);
                            }
                            // The layout hides only after parsing and chart setup finish without
                            // throwing; a reply without appList leaves the chart untouched but
                            // still hides it.
                            loadLayout.hide();
                        } catch (Exception e) {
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
        // Cancels any request still in flight under TAG before the views are torn down.
        OkGo.getInstance().cancelTag(TAG);
        if (stepService != null)
            stepService.unregisterCallback(stepCallBack);
        // Unbinding is skipped when bindService returned false.
        if (isBind)
            unbindService(conn);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.history_layout:
                startActivity(new Intent(mContext, StepHistoryActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 启动服务
     */
    private void setupService() {
        //启动计步服务
        Intent intent = new Intent(this, StepService.class);
        // bindService runs before startService. Because the service is also started, it keeps
        // running under Android's rules for started services after this activity unbinds in
        // onDestroy.
        isBind = bindService(intent, conn, Context.BIND_AUTO_CREATE);
        startService(intent);
    }
}
