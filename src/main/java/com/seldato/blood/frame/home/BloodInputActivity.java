/*
 * Manual blood pressure entry form with three numeric fields. Submitting validates each value in
 * turn and stops at the first failure with a message. If all pass, it builds a BloodBean stamped
 * with the current time, stores it through BloodDaoUtil and posts a BloodEvent on RxBus. It then
 * opens BloodResultActivity with the bean serialised to JSON and closes itself. The title's right
 * button instead switches to BloodMeasureActivity and also closes the form.
 */
package com.seldato.blood.frame.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageButton;

import com.blankj.rxbus.RxBus;
import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.BloodBean;
import com.seldato.blood.db.BloodDaoUtil;
import com.seldato.blood.event.BloodEvent;
import com.seldato.blood.utils.CommUtil;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.StringUtils;
import com.seldato.blood.view.DynaTextEditLayout;
import com.seldato.jlib.tool.DateUtil;
import com.seldato.jlib.tool.ViewUtils;
import com.lzy.okgo.OkGo;

public class BloodInputActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BloodInputActivity.class.getSimpleName();
    private DynaTextEditLayout diastolicLayout;
    private DynaTextEditLayout systolicLayout;
    private DynaTextEditLayout heartLayout;//心率

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blood_input_act);

        setTranslucentStatus();
        initTitle("血压测量");

        ImageButton rightBtn = findViewById(com.seldato.blood.res.R.id.title_right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(com.seldato.blood.res.R.drawable.icon_blood_measure_bluetooth);
        rightBtn.setOnClickListener(this);



        systolicLayout = findViewById(R.id.systolic_layout);
        // TYPE_CLASS_NUMBER gives a digits-only keyboard, so signs and decimals cannot be typed;
        // the same setup repeats for all three fields.
        systolicLayout.getContentET().setInputType(InputType.TYPE_CLASS_NUMBER);
        StringUtils.setEditTextNumberText(systolicLayout.getContentET(), 3);

        diastolicLayout = findViewById(R.id.diastolic_layout);
        diastolicLayout.getContentET().setInputType(InputType.TYPE_CLASS_NUMBER);
        StringUtils.setEditTextNumberText(diastolicLayout.getContentET(), 3);

        heartLayout = findViewById(R.id.heart_layout);
        heartLayout.getContentET().setInputType(InputType.TYPE_CLASS_NUMBER);
        StringUtils.setEditTextNumberText(heartLayout.getContentET(), 3);



        findViewById(R.id.commit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (!ViewUtils.isSingleClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.commit_btn: {
                // Empty or non-integer text falls back to -1, which the < 0 check rejects, so only
                // whole numbers from 0 to 300 inclusive pass; the same pattern guards each field.
                int diastolicVal = CommUtil.parseStrToInt(getTrimText(diastolicLayout.getContentET()), -1);
                if (diastolicVal < 0 || diastolicVal > 300) {
                    showMessage("请输入正确的收缩压");
                    return;
                }
                int systolicVal = CommUtil.parseStrToInt(getTrimText(systolicLayout.getContentET()), -1);
                if (systolicVal < 0 || systolicVal > 300) {
                    showMessage("请输入正确的舒张压");
                    return;
                }
                //收缩压必须大于等于舒张压
                if (diastolicVal - systolicVal < 0) {
                    // Example: 120 in the diastolic field and 80 in the systolic field gives 40
                    // and passes, while 80 and 120 gives -40 and ends here.
                    showMessage("收缩压必须大于等于舒张压");
                    return;
                }
                int heartVal = CommUtil.parseStrToInt(getTrimText(heartLayout.getContentET()), -1);
                if (heartVal < 0 || heartVal > 300) {
                    showMessage("请输入正确的心率");
                    return;
                }

                BloodBean bean = new BloodBean();
                // The systolic field value is stored as low voltage and the diastolic field value
                // as high pressure, which matches the check above that the latter is not below the
                // former.
                bean.setLowvoltage( systolicVal);
                bean.setHighpressure(diastolicVal);
                bean.setPulse(heartVal);
                // The timestamp is the device's current local time in yyyy-MM-dd HH:mm:ss format,
                // and the device SIM is set to an empty string.
                bean.setCreateTime(DateUtil.long2String(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
                bean.setDeviceSim("");

                BloodDaoUtil dao = new BloodDaoUtil(mContext);
                dao.insertTask(bean);

                // BloodEvent carries no payload and only signals a change; the bean itself travels
                // to BloodResultActivity as JSON under the RESULT key.
                RxBus.getDefault().post(new BloodEvent());
                Intent it = new Intent(mContext, BloodResultActivity.class);
                it.putExtra("RESULT", GsonUtils.toJson(bean,BloodBean.class));
                startActivity(it);
                // Finishing removes the form from the back stack, so pressing back on the result
                // screen does not return to the filled-in form.
                finish();
                break;
            }
            case com.seldato.blood.res.R.id.title_right_btn:
                startActivity(new Intent(mContext, BloodMeasureActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any OkGo request tagged with this class's name before the activity is torn down.
        OkGo.getInstance().cancelTag(TAG);

        super.onDestroy();
    }
}
