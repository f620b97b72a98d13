/*
 * Joins the phone to a blood pressure meter's own WiFi network and then sends the home WiFi name
 * and password to the meter. Startup asks for the phone and location permissions, checks GPS and
 * starts a scan. Tapping the device row rescans, waits two seconds through the handler, filters
 * the matching SSIDs and lets the user pick one. MyTask then joins that network on a worker thread
 * and stores its id in connNetId. The commit button proceeds only while the phone is still on that
 * network, and posts the credentials from another thread, with the outcome returned as handler
 * messages.
 */
package com.seldato.blood.frame.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.wifi.WifiUtils;
import com.seldato.jlib.dialog.ConfirmDialog;
import com.seldato.jlib.dialog.SelectSingleDialog;
import com.seldato.jlib.dialog.listener.DialogOnBtnClickListener;
import com.seldato.jlib.dialog.listener.DialogOnItemClickListener;
import com.seldato.jlib.tool.ViewUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * wifi连接、配置页面
 */
public class WifiActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = WifiActivity.class.getSimpleName();

    private WifiUtils wifiUtils;    // wifi操作
    private RxPermissions rxPermissions;

    private EditText wifiNameET;
    private EditText wifiPwdET;
    private ImageView nameDelIV;
    private ImageView pwdEyeIV;
    private boolean eyeShow = false;    // 密码是否可见

    private TextView deviceTV;              // 已连接的设备名

    /**
     * Rebuilt on every MSG_DEVICE scan; the positions in the selection dialog index straight into
     * this list.
     */
    private List<ScanResult> scanList;      // wifi扫描结果
    /**
     * Written on the main thread when a device is picked, then read by connWifi on the MyTask
     * worker thread and by onPostExecute.
     */
    private ScanResult selScanResult;       // 外层列表选中的
    /**
     * Stays -1 until connWifi gets a network id back from add or update; the commit button
     * compares it with the currently connected id.
     */
    private int connNetId = -1;            // 选中的连接wifi的id
    /**
     * Passed when opening the app details settings, so onActivityResult can recognise the return
     * and re-check the permissions.
     */
    public static final int REQUEST_CODE_PERMISSION_SETTING = 102;

    /**
     * MSG_DEVICE is posted with a delay after a scan; MSG_SET_SUCC and MSG_SET_FAIL come from the
     * sendData thread.
     */
    private final int MSG_DEVICE = 1;
    private final int MSG_SET_SUCC = 2;
    private final int MSG_SET_FAIL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_wifi_act);
        setTranslucentStatus();
        initTitle("WIFI血压计配置页");

        deviceTV = findViewById(R.id.device_tv);
        wifiNameET = findViewById(R.id.wifi_name_et);
        nameDelIV = findViewById(R.id.wifi_name_del_iv);
        nameDelIV.setOnClickListener(this);
        // The clear icon is visible only while the name field holds text.
        wifiNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    nameDelIV.setVisibility(View.VISIBLE);
                } else {
                    nameDelIV.setVisibility(View.GONE);
                }
            }
        });

        wifiPwdET = findViewById(R.id.wifi_pwd_et);
        pwdEyeIV = findViewById(R.id.wifi_pwd_eye_iv);
        pwdEyeIV.setOnClickListener(this);
        // The show/hide icon is visible only while the password field holds text.
        wifiPwdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    pwdEyeIV.setVisibility(View.VISIBLE);
                } else {
                    pwdEyeIV.setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.device_layout).setOnClickListener(this);
        findViewById(R.id.commit_btn).setOnClickListener(this);

        // Must be created before requestLocPermission, because the permission callback calls it.
        wifiUtils = new WifiUtils(mContext);

        rxPermissions = new RxPermissions(mContext);
        requestLocPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void requestLocPermission() {
        // RxPermissions emits a single true only when all three permissions are granted, so one
        // refusal is enough to take the failure branch.
        rxPermissions
                .request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // Granted permissions are not enough: GPS must also be on before a
                            // scan is started, otherwise the user is asked to enable it.
                            if (!wifiUtils.isGpsOPen(mContext)) {
                                showGpsDialog();
                            } else {
                                scan();
                            }
                        } else {
                            showMessage("权限获取失败");
                            showPermissionDialog();
                        }
                    }
                });
    }

    /**
     * 提示打开权限，确认后进入应用详情页
     */
    private void showPermissionDialog() {
        ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setTitle("提示");
        dialog.setMsg("WIFI需要定位和电话权限。\r\n请点击“设置”-“权限管理”-“定位”/\"电话\"打开所需权限。");
        dialog.setConfirmText("设置");
        dialog.setCancelText("拒绝");
        dialog.setOnBtnClickListener(new DialogOnBtnClickListener() {
            @Override
            public void onBtnClick(int which) {
                // Button value 1 opens this app's settings page. Any other value closes the
                // screen, because WiFi setup cannot go on without the permissions.
                if (which == 1) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + mContext.getPackageName());
                    intent.setData(uri);
                    mContext.startActivityForResult(intent, REQUEST_CODE_PERMISSION_SETTING);
                } else {
                    finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * 显示提示打开GPS的弹框
     */
    private void showGpsDialog() {
        ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setTitle("提示");
        dialog.setMsg("WIFI连接需要打开GPS开关");
        dialog.setConfirmText("开启");
        dialog.setCancelText("取消");
        dialog.setOnBtnClickListener(new DialogOnBtnClickListener() {
            @Override
            public void onBtnClick(int which) {
                // Value 1 opens GPS without starting a scan here; the user starts it later from
                // the device row. Any other value closes the screen.
                if (which == 1) {
                    wifiUtils.openGPS(mContext);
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
        // On return from settings, each permission is checked again one by one. If any is still
        // missing, the screen closes instead of asking again.
        if (requestCode == REQUEST_CODE_PERMISSION_SETTING) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (!wifiUtils.isGpsOPen(mContext)) {
                    showGpsDialog();
                } else {
                    scan();
                }
            } else {
                showMessage("权限获取失败");
                finish();
            }
        }
    }

    /**
     * WiFi is switched on before scanning. The results are not read here but later, when
     * MSG_DEVICE is handled.
     */
    private void scan() {
        wifiUtils.openWifi();
        wifiUtils.startScanWifi();
    }

    @Override
    public void onClick(View v) {
        // Returns early when ViewUtils.isSingleClick rejects the click.
        if (!ViewUtils.isSingleClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.device_layout:
                // GPS is checked again on each tap, because the user may have cancelled the
                // earlier dialog or switched GPS off since.
                if (!wifiUtils.isGpsOPen(mContext)) {
                    showGpsDialog();
                    return;
                }
                scan();
                showProgress("正在搜索...");
                // Results are read only after a fixed 2000 ms delay, giving the scan time to
                // finish before MSG_DEVICE handles them.
                handler.sendEmptyMessageDelayed(MSG_DEVICE, 2000);
                break;
            case R.id.commit_btn:
                // Rejects three cases: no device joined yet (connNetId -1), the phone on no
                // network (-1), or the phone on another network, e.g. connNetId 7 while connected
                // id is 3. The device label is then cleared.
                if (connNetId == -1 || wifiUtils.getConnectedID() == -1 || connNetId != wifiUtils.getConnectedID()) {
                    deviceTV.setText("");
                    showMessage("请选择需要连接的设备，并进行连接");
                    return;
                }

                final String wifiName = getTrimText(wifiNameET);
                if (TextUtils.isEmpty(wifiName)) {
                    showMessage("请输入WIFI名称");
                    return;
                }
                final String wifiPwd = getTrimText(wifiPwdET);
                if (TextUtils.isEmpty(wifiPwd)) {
                    showMessage("请输入WIFI密码");
                    return;
                }

                // The HTTP request runs off the main thread, and sendData reports back only
                // through handler messages.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendData(wifiName, wifiPwd);
                    }
                }).start();
                break;
            case R.id.wifi_name_del_iv:
                wifiNameET.setText("");
                break;
            case R.id.wifi_pwd_eye_iv:      // 显示或不显示密码
                if (eyeShow) {
                    eyeShow = false;
                    pwdEyeIV.setImageResource(com.seldato.blood.res.R.drawable.icon_eye_off);
                    wifiPwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    eyeShow = true;
                    pwdEyeIV.setImageResource(com.seldato.blood.res.R.drawable.icon_eye_on);
                    wifiPwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // 光标停留在文字最后
                Selection.setSelection(wifiPwdET.getText(), getTrimText(wifiPwdET).length());
                break;
        }
    }

    /**
     * Called from MyTask's worker thread. It builds a configuration from selScanResult, adds it
     * when networkId is -1 (not yet saved) and updates it otherwise. Returns false when nothing is
     * picked or the id is -1, and stores a valid id in connNetId.
     */
    private boolean connWifi() {
        if (selScanResult == null) {
            return false;
        }

        WifiConfiguration configuration = wifiUtils.createWifiConfig(selScanResult);
        int id = -1;
        if (configuration.networkId == -1) {
            id = wifiUtils.addWifiConfig(configuration);
        } else {
            id = wifiUtils.updateWifiConfig(configuration);
        }
        if (id == -1) {
            showMessage("连接失败");
            return false;
        }
        wifiUtils.getConnectedInfo();
        int oldConnId = wifiUtils.getConnectedID();
        this.connNetId = id;
        // Connects only when needed. Old id 3 and new id 7 start a connect and reconnect, old 7
        // and new 7 skip it, and an old id of 0 always forces it.
        if (oldConnId == 0 || oldConnId != id) {
            wifiUtils.connectWifi(id);
            wifiUtils.getWifiManager().reconnect();
        }
        return true;
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages, including
     * those sent from the sendData thread, are handled on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DEVICE:    //搜索设备
                    closeProgress();
                    // A null or empty scan gives the same "no device" message as a scan with no
                    // matching SSID.
                    List<ScanResult> results = wifiUtils.getScanResults();
                    if (results != null && results.size() > 0) {
                        scanList = new ArrayList<>();
                        // 找到"RBP"开头的，长度为17
                        for (int i = 0; i < results.size(); i++) {
                            String ssid = results.get(i).SSID;
                            // Keeps only SSIDs that start with "RBP" and are exactly 17 characters
                            // long. For example, "RBP" plus 14 more characters is kept and
                            // "RBP123" is dropped; a null SSID is skipped.
                            if (ssid != null && ssid.startsWith("RBP") && ssid.length() == 17) {
                                scanList.add(results.get(i));
                            }
                        }
                        if (scanList.size() <= 0) {
                            showMessage("未搜索到血压计设备");
                            return;
                        }
                        final SelectSingleDialog ssd = new SelectSingleDialog(mContext, "选择设备");
                        // The names are built from scanList in the same order, so a clicked
                        // position maps back to the same ScanResult.
                        ssd.setNameList(wifiUtils.scanResultToString(scanList));
                        ssd.setOnItemClickListener(new DialogOnItemClickListener() {
                            @Override
                            public void onItemClick(String tag, String name, int position) {
                                ssd.dismiss();
                                // Set before the task starts, because connWifi reads it on the
                                // worker thread.
                                selScanResult = scanList.get(position);
                                // 连接
                                new MyTask().execute();
                            }
                        });
                        ssd.show();
                    } else {
                        showMessage("未搜索到血压计设备");
                    }

                    break;
                case MSG_SET_SUCC:
                    showMessage("设置成功");
                    break;
                case MSG_SET_FAIL:
                    showMessage("设置失败");
                    break;
            }
        }
    };

    /**
     * Runs on a worker thread. Sends the JSON {"mode":"apsta","sta":{"ssid":...,"password":...}}
     * by POST to the meter. Only HTTP 200 counts as success; any other status or any exception
     * posts MSG_SET_FAIL.
     */
    private void sendData(String ssid, String pwd) {
        HttpURLConnection conn = null;
        try {
            JSONObject json = new JSONObject();
            json.put("mode", "apsta");
            JSONObject sta = new JSONObject();
            sta.put("ssid", ssid);
            sta.put("password", pwd);
            json.put("sta", sta);

            URL url = new URL("http://" + System.getProperty("meter.host", "192.168.4.1") + "/config?cmd=wifi");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            // 设置允许输出
            conn.setDoOutput(true);
            // 设置允许输入
            conn.setDoInput(true);
            // 设置请求的方式
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // String.valueOf calls the JSONObject's toString, and that text is written as UTF-8
            // bytes.
            out.write(String.valueOf(json).getBytes("UTF-8"));
            out.flush();
            out.close();

            // Reading the response code completes the request and blocks until the status line
            // arrives or an exception is thrown.
            int resultCode = conn.getResponseCode();
            if (resultCode == HttpURLConnection.HTTP_OK) {
                handler.sendEmptyMessage(MSG_SET_SUCC);
            } else {
                handler.sendEmptyMessage(MSG_SET_FAIL);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(MSG_SET_FAIL);
        } finally {
            // The connection is released in finally, on both the success path and the exception
            // path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // 异步连接wifi
    class MyTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            showProgress("连接中");
        }

        @Override
        protected String doInBackground(String... params) {
            // Makes at most three attempts. Each one calls connWifi, sleeps 3 s, then compares the
            // connected id with connNetId. A failed pick takes about 9 s before "fail" is
            // returned. The boolean returned by connWifi is not checked; only the connected id
            // decides.
            boolean flag = false;
            // 最大尝试连接次数
            int tryCounter = 3;
            while (tryCounter > 0) {
                connWifi();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                int id = wifiUtils.getConnectedID();
                if (id == connNetId) {
                    flag = true;
                    break;
                }
                tryCounter--;
            }
            return flag ? "success" : "fail";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the worker finishes. On success the label shows the
            // chosen SSID, which the commit button later relies on as proof of a joined device.
            closeProgress();
            if ("success".equals(result)) {
                deviceTV.setText(selScanResult.SSID);
                showMessage("连接完成");
            } else {
                showMessage("连接失败");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages, such as a MSG_DEVICE queued 2 s earlier, so none of them run
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
