/*
 * Measurement hub screen with three tappable areas. One opens BloodMeasureActivity, one opens
 * WebViewCommActivity on a trend report page for the stored person id, and one opens
 * BloodListActivity. When created, it also initialises the BluetoothDeviceManager singleton with
 * this activity. Every tap passes through ViewUtils.isSingleClick first, and a tap it rejects does
 * nothing.
 */
package com.seldato.blood.frame.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.ble.BleController;
import com.seldato.blood.ble.common.BluetoothDeviceManager;
import com.seldato.blood.frame.WebViewCommActivity;
import com.seldato.blood.utils.PreferenceUtil;
import com.seldato.jlib.tool.ViewUtils;

public class BloodActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BloodActivity.class.getSimpleName();


    BleController mBleController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blood_act);

        setTranslucentStatus();
        initTitle("测量中心");
        findViewById(R.id.measure_layout).setOnClickListener(this);
        findViewById(R.id.chart_layout).setOnClickListener(this);
        findViewById(R.id.gather_layout).setOnClickListener(this);



        // Initialised in onCreate with this activity as context, so it runs before any of the
        // three areas can be tapped.
        BluetoothDeviceManager.getInstance().init(this);
    }

    @Override
    public void onClick(View view) {
        if (!ViewUtils.isSingleClick(view)){
            return;
        }
        switch (view.getId()) {
            case R.id.measure_layout:
                startActivity(new Intent(mContext, BloodMeasureActivity.class));
                break;
            case R.id.chart_layout:
                Intent it = new Intent(mContext,WebViewCommActivity.class);
                // The person id comes from PreferenceUtil and is appended as the personId query
                // parameter; the page address reaches the web view through the APPLY_URL extra.
                String url = "https://appserver.example/show/report/myTrend.html?personId=" + PreferenceUtil.getPersonId(mContext);
                it.putExtra(WebViewCommActivity.APPLY_URL, url);
                startActivity(it);
                break;
            case R.id.gather_layout:
                startActivity(new Intent(mContext, BloodListActivity.class));
                break;
        }

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
