/*
 * Runs a vital-capacity measurement that needs microphone permission. Once permission is granted,
 * startMeasure begins a 20 ms UI loop and a PulmonaryUtil whose progress callback writes score.
 * Each frame turns the change in score into an image rotation and shows the score. On completion
 * the measurement stops and a handler message opens a result dialog offering a retry, which asks
 * for permission again, or exit. If permission is denied, a dialog sends the user to the app's
 * system settings, and onActivityResult checks the permission again on return.
 */
package com.seldato.blood.frame.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.utils.PulmonaryUtil;
import com.seldato.jlib.dialog.ConfirmDialog;
import com.seldato.jlib.dialog.listener.DialogOnBtnClickListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class PulmonaryActivity extends BaseActivity {
    private static final String TAG = PulmonaryActivity.class.getSimpleName();
    private static final int RefreshRate = 10;
    private static final int DEFAULT_DURATION = 10 * 1000;// 10s

    private ImageView pulmonaryIV;
    private TextView dataTV;
    /**
     * One matrix is reused for every frame; ScaleType.MATRIX in onCreate is what makes
     * setImageMatrix take effect.
     */
    private Matrix imageMatrix;
    private PulmonaryUtil pulmonaryUtil;
    /**
     * Latest progress from the PulmonaryUtil listener; lastScore is the value seen on the previous
     * frame, and their difference drives the rotation speed.
     */
    private int score = 0;
    private int lastScore = 0;
    private float rotateDegree = 0f;
    private RxPermissions rxPermissions;
    public static final int REQUEST_CODE_PERMISSION_SETTING = 102;

    /**
     * Reposts itself every 20 ms, so it keeps running until removeCallbacks is called in
     * stopMeasure or onDestroy.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            updateUI();
            handler.postDelayed(refreshRunnable, 20);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes from onComplete; routing it through this handler, created on the
            // main thread, runs the dialog code on that thread's looper.
            switch (msg.what) {
                case 0:
                    updateUI();
                    break;
                case 1:
                    pulmonaryIV.clearAnimation();
                    showCompleteDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pulmonary_act);
        setTranslucentStatus();
        initTitle("肺活量");
        pulmonaryIV = (ImageView) findViewById(R.id.pulmonary_iv);
        dataTV = (TextView) findViewById(R.id.data_tv);

        rxPermissions = new RxPermissions(mContext);
        imageMatrix = new Matrix();
        pulmonaryIV.setScaleType(ImageView.ScaleType.MATRIX);
        pulmonaryIV.setImageMatrix(imageMatrix);
        requestPermission();
    }

    /**
     * 申请录音权限
     */
    private void requestPermission() {
        rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    startMeasure();
                }
                else {
                    showPermissionDialog();
                }
            }
        });
    }

    /**
     * 显示权限对话框(手动申请权限)
     */
    private void showPermissionDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setTitle("提示");
        dialog.setMsg("自动申请权限失败。\r\n请点击“设置”-“权限管理”-“录音”手动打开所需权限。");
        dialog.setConfirmText("设置");
        dialog.setOnBtnClickListener(new DialogOnBtnClickListener() {
            @Override
            public void onBtnClick(int btnId) {
                // Button 1 is the confirm ("设置") button and opens this app's settings page; its
                // result arrives in onActivityResult under REQUEST_CODE_PERMISSION_SETTING. Any
                // other button closes the screen.
                if (btnId == 1) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + mContext.getPackageName());
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_CODE_PERMISSION_SETTING);

                    dialog.dismiss();
                }
                else {
                    finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * 开始测量
     */
    public void startMeasure() {
        lastScore = 0;
        score = 0;
        // The UI loop starts before the util so rotation is already running when the first
        // progress arrives.
        handler.post(refreshRunnable);
        pulmonaryUtil = new PulmonaryUtil();
        pulmonaryUtil.setOnPulmonaryListener(new PulmonaryUtil.OnPulmonaryListener() {

            @Override
            public void onProgress(int progress) {
                score = progress;
            }

            @Override
            public void onComplete() {
                stopMeasure();

                // stopMeasure has already removed the refresh loop, so the dialog shows a static
                // final frame.
                handler.sendEmptyMessage(1);
            }
        });
        pulmonaryUtil.start();
    }

    /**
     * 结束测量
     */
    public void stopMeasure() {
        if (pulmonaryUtil != null) {
            pulmonaryUtil.end();
            pulmonaryUtil = null;
        }
        handler.removeCallbacks(refreshRunnable);
    }

    private void updateUI() {
        Log.v(TAG, "两次肺活量的差：" + (score - lastScore));
        int diffValue = score - lastScore;
        // score is an int, so a positive difference is at least 1 and is added in full, e.g. 5
        // gives +5 degrees; a zero or negative difference (e.g. -3) falls back to the 0.36 degree
        // idle step, about 18 degrees per second at 20 ms frames.
        if (diffValue != 0) {
            rotateDegree += (diffValue > 0.36f ? diffValue : 0.36f);
        }
        else {
            rotateDegree += 0.36f;// 速度
        }
        // Keeps the angle within 0..360, e.g. 361.2 becomes 1.2.
        if (rotateDegree > 360) {
            rotateDegree %= 360;
        }
        Log.v(TAG, "旋转的角度：" + rotateDegree);
        // Rotates about the view's centre; before layout the measured size is 0, so the pivot
        // would be the top-left corner.
        imageMatrix.setRotate(rotateDegree, pulmonaryIV.getMeasuredWidth() / 2, pulmonaryIV.getMeasuredHeight() / 2);
        pulmonaryIV.setImageMatrix(imageMatrix);

        dataTV.setText(String.valueOf(score));

        lastScore = score;
    }

    /**
     * 展示测量完成对话框
     */
    private void showCompleteDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setTitle("测量结果");
        // Reads the shown text, i.e. the score last drawn by updateUI, which can trail the final
        // onProgress value by up to one frame.
        dialog.setMsg("您的肺活量：" + getTrimText(dataTV));
        dialog.setConfirmText("再试一次");
        dialog.setCancelText("不测了");
        dialog.setOnBtnClickListener(new DialogOnBtnClickListener() {

            @Override
            public void onBtnClick(int btnId) {
                if (btnId == 1) {
                    // Retry resets both counters and goes back through the permission request,
                    // which calls startMeasure once permission is granted.
                    score = lastScore = 0;
                    dialog.dismiss();
                    requestPermission();
                } else {
                    finish();
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings round trip is handled; permission is rechecked directly since the
        // settings screen returns no usable result.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_SETTING:
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    startMeasure();
                }
                else {
                    showMessage("权限获取失败");
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Same release as stopMeasure, so the recorder and UI loop do not outlive the activity.
        if (pulmonaryUtil != null) {
            pulmonaryUtil.end();
            pulmonaryUtil = null;
        }

        handler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }
}
