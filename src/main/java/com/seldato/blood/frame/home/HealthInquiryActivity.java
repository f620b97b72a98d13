/*
 * Entry screen for health consultations. The experts row opens HealthInquiryAddActivity to ask a
 * question, and the history row opens HealthInquiryHistoryActivity to list past ones. Both rows
 * share one onClick handler, which drops clicks that ViewUtils.isSingleClick rejects and then
 * dispatches on the view id.
 */
package com.seldato.blood.frame.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.jlib.tool.ViewUtils;

/**
 * 健康咨询
 */
public class HealthInquiryActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = HealthInquiryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_inquiry_act);
        setTranslucentStatus();
        initTitle("健康咨询");
        findViewById(R.id.experts_layout).setOnClickListener(this);
        findViewById(R.id.history_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!ViewUtils.isSingleClick(v))
            return;
        // Neither screen is started for a result, so nothing they report back is read here.
        switch (v.getId()) {
            case R.id.experts_layout:
                startActivity(new Intent(mContext, HealthInquiryAddActivity.class));
                break;
            case R.id.history_layout:
                startActivity(new Intent(mContext, HealthInquiryHistoryActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
