/*
 * Shows a camera QR scanner and returns the first decoded text to the activity that started it.
 * The camera runs between onStart and onStop. A successful scan vibrates, puts the text in the
 * "result" extra with RESULT_OK and finishes; DeviceAddActivity reads that extra for its serial
 * field.
 */
package com.seldato.blood.frame.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.jlib.tool.ViewUtils;
import com.socks.library.KLog;

public class DeviceScanActivity extends BaseActivity implements View.OnClickListener, QRCodeView.Delegate {

    private static final String TAG = DeviceScanActivity.class.getSimpleName();

    private ZXingView scanView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_device_scan_act);
        setTranslucentStatus();

        initTitle("扫描设备");

        scanView = (ZXingView) findViewById(R.id.zxingview);
        // Scan results and camera errors come back to this activity through QRCodeView.Delegate.
        scanView.setDelegate(this);
    }

    @Override
    public void onClick(View v) {
        if(!ViewUtils.isSingleClick(v)){
            return;
        }

        v.getId();
    }

    @Override
    protected void onStart() {
        super.onStart();
        scanView.startCamera();
        // Camera preview and code spotting restart each time the screen becomes visible.
        scanView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        scanView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner view's resources before the activity is destroyed.
        scanView.onDestroy();
        super.onDestroy();
    }

    private void vibrate(){
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Short 200 ms buzz to confirm a successful scan.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Only logged; the screen stays open and no result is set.
        KLog.e("打开相机出错");
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }
}
