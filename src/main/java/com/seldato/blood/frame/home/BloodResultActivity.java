/*
 * Shows one blood-pressure reading passed in as JSON and marks which of eight grades it falls
 * into. onCreate decodes the RESULT extra into a BloodBean and gives each BloodStatusView its icon
 * and grade name. Only then does it call initData, which runs parseBlood to mark one view and set
 * the advice text before filling the reading fields. The commit button replaces this screen with
 * BloodMeasureActivity.
 */
package com.seldato.blood.frame.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.BloodBean;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.view.BloodStatusView;
import com.seldato.jlib.tool.ViewUtils;
import com.lzy.okgo.OkGo;

public class BloodResultActivity extends BaseActivity implements View.OnClickListener {
    public static final String RESULT = "RESULT";
    private static final String TAG = BloodResultActivity.class.getSimpleName();
    private BloodBean result;
    private TextView dateTV, diastolicTV, systolicTV, pulseTV, heartTV, suggestTV;
    private BloodStatusView statusView1, statusView2, statusView3, statusView4, statusView5, statusView6, statusView7, statusView8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blood_result_act);
        setTranslucentStatus();
        initTitle("测量结果");
        // initData and parseBlood read result with no null check, so the RESULT extra must decode
        // to a BloodBean for the screen to fill in.
        result = GsonUtils.fromJson(getIntent().getStringExtra(RESULT), BloodBean.class);
        dateTV = (TextView) findViewById(R.id.date_tv);
        diastolicTV = (TextView) findViewById(R.id.diastolic_tv);
        systolicTV = (TextView) findViewById(R.id.systolic_tv);
        pulseTV = (TextView) findViewById(R.id.pulse_tv);
        heartTV = (TextView) findViewById(R.id.heart_tv);
        suggestTV = (TextView) findViewById(R.id.suggest_tv);
        statusView1 = (BloodStatusView) findViewById(R.id.status_view1);
        statusView1.initData(com.seldato.blood.res.R.drawable.blood_measure_status_zcxy, "正常血压");
        statusView2 = (BloodStatusView) findViewById(R.id.status_view2);
        statusView2.initData(com.seldato.blood.res.R.drawable.blood_measure_status_zcgz, "正常高值");
        statusView3 = (BloodStatusView) findViewById(R.id.status_view3);
        statusView3.initData(com.seldato.blood.res.R.drawable.blood_measure_status_gxy1, "1级高血压");
        statusView4 = (BloodStatusView) findViewById(R.id.status_view4);
        statusView4.initData(com.seldato.blood.res.R.drawable.blood_measure_status_gxy2, "2级高血压");
        statusView5 = (BloodStatusView) findViewById(R.id.status_view5);
        statusView5.initData(com.seldato.blood.res.R.drawable.blood_measure_status_gxy3, "3级高血压");
        statusView6 = (BloodStatusView) findViewById(R.id.status_view6);
        statusView6.initData(com.seldato.blood.res.R.drawable.blood_measure_status_ssqgxy1, "1级收缩期高血压");
        statusView7 = (BloodStatusView) findViewById(R.id.status_view7);
        statusView7.initData(com.seldato.blood.res.R.drawable.blood_measure_status_ssqgxy2, "2级收缩期高血压");
        statusView8 = (BloodStatusView) findViewById(R.id.status_view8);
        statusView8.initData(com.seldato.blood.res.R.drawable.blood_measure_status_ssqgxy3, "3级收缩期高血压");
        findViewById(R.id.commit_btn).setOnClickListener(this);
        // Has to come after the eight status-view initData calls above, because parseBlood calls
        // showMark on one of those views.
        initData();
    }

    private void initData() {
        parseBlood();
        dateTV.setText(result.getCreateTime());
        diastolicTV.setText(String.valueOf(result.getHighpressure()));
        systolicTV.setText(String.valueOf(result.getLowvoltage()));
        // This field shows the gap between the two readings rather than a pulse: readings of 130
        // and 85 show 45. The pulse itself goes to heartTV on the next line.
        pulseTV.setText(String.valueOf(result.getHighpressure() - result.getLowvoltage()));
        heartTV.setText(String.valueOf(result.getPulse()));
    }

    @Override
    public void onClick(View v) {
        // Clicks that ViewUtils.isSingleClick rejects are dropped before the id is checked.
        if (!ViewUtils.isSingleClick(v))
            return;
        switch (v.getId()) {
            case R.id.commit_btn:
                // Opens a fresh measurement and closes this result, so Back does not return to it.
                startActivity(new Intent(mContext, BloodMeasureActivity.class));
                finish();
                break;
        }
    }

    /**
     * Branches are tested top to bottom and the first match wins. A high reading from 140 up with
     * a low reading below 90 is isolated systolic hypertension, graded by the high reading. Any
     * other reading takes the grade of the higher of its two readings.
     */
    private void parseBlood() {
        if (result.getHighpressure() >= 180 && result.getLowvoltage() < 90) {
            statusView8.showMark();
            suggestTV.setText("您的血压状况较危险，请及时就医咨询。");
        } else if (result.getHighpressure() >= 160 && result.getHighpressure() < 180 && result.getLowvoltage() < 90) {
            statusView7.showMark();
            suggestTV.setText("您的血压状况较危险，请及时就医咨询。");
        } else if (result.getHighpressure() >= 140 && result.getHighpressure() < 160 && result.getLowvoltage() < 90) {
            statusView6.showMark();
            suggestTV.setText("您的血压状况较危险，请及时就医咨询。");
        } else if (result.getHighpressure() >= 180 || result.getLowvoltage() >= 110) {
            statusView5.showMark();
            suggestTV.setText("您的血压状况较危险，请及时就医咨询。");
        } else {
            // In this block the high reading is below 180 and the low one below 110, so each test
            // checks one band per reading and the higher band wins. For example, 125/95 marks
            // grade 1 through its low reading, even though its high reading alone would only be
            // high-normal.
            if ((result.getHighpressure() >= 160 && result.getHighpressure() < 180)
                    || (result.getLowvoltage() >= 100 && result.getLowvoltage() < 110)) {
                statusView4.showMark();
                suggestTV.setText("您的血压为二级高血压，情况不是很严重，建议服用降压药物，保持心态平和，勿劳累。");
            } else if ((result.getHighpressure() >= 140 && result.getHighpressure() < 160)
                    || (result.getLowvoltage() >= 90 && result.getLowvoltage() < 100)) {
                statusView3.showMark();
                suggestTV.setText("您的血压还不是最优的哦，请尽量减少抽烟喝酒，食用低盐，保持足够的睡眠时间。");
            } else if ((result.getHighpressure() >= 120 && result.getHighpressure() < 140)
                    || (result.getLowvoltage() >= 80 && result.getLowvoltage() < 90)) {
                statusView2.showMark();
                suggestTV.setText("您此次测量血压数据偏高，但还在正常范围，请调整心情或检查测量姿势是否标准。");
            } else if (result.getHighpressure() < 120 && result.getLowvoltage() < 80) {
                statusView1.showMark();
                suggestTV.setText("您的血压状态保持的很好，请继续努力保持健康生活习惯。");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels OkGo requests tagged with this class's TAG before the activity is torn down.
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }
}
