/*
 * Runs a blood-pressure measuring screen that finds a meter over Bluetooth, drives it with hex
 * commands and stores the reading. onCreate checks the adapter, asks to enable Bluetooth and for
 * location permission, then scans with ViseBle. A device whose name matches is connected through
 * BluetoothDeviceManager, and its connect event binds the fff0 channels and sends CONNECT_ORDER.
 * Replies arrive as hex strings in showDeviceNotifyData and onBleData, which answer the connect
 * reply with a power query, a good power reading with START_MEASURE, progress packets with a live
 * value and the final packet with getResult. Without a name match, BluetoothManager takes over and
 * reports through onBTMeasureListener, which likewise saves a BloodBean, posts BloodEvent, opens
 * BloodResultActivity and finishes.
 */
package com.seldato.blood.frame.home;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.rxbus.RxBus;
import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.base.BaseActivity;
import com.seldato.blood.bean.BloodBean;
import com.seldato.blood.bean.BloodSimpleBean;
import com.seldato.blood.ble.common.BluetoothDeviceManager;
import com.seldato.blood.ble.common.ToastUtil;
import com.seldato.blood.ble.event.CallbackDataEvent;
import com.seldato.blood.ble.event.ConnectEvent;
import com.seldato.blood.ble.event.NotifyDataEvent;
import com.seldato.blood.bluetooth.BluetoothManager;
import com.seldato.blood.bluetooth.BluetoothService;
import com.seldato.blood.db.BloodDaoUtil;
import com.seldato.blood.event.BloodEvent;
import com.seldato.blood.utils.GsonUtils;
import com.seldato.blood.utils.mytools;
import com.seldato.jlib.dialog.ConfirmDialog;
import com.seldato.jlib.dialog.ConfirmTipDialog;
import com.seldato.jlib.dialog.listener.DialogOnBtnClickListener;
import com.seldato.jlib.tool.DateUtil;
import com.seldato.jlib.tool.ViewUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.common.PropertyType;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;
import com.vise.baseble.utils.HexUtil;
import com.vise.xsnow.event.BusManager;
import com.vise.xsnow.event.Subscribe;

import io.reactivex.functions.Consumer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 血压测量中心
 */
public class BloodMeasureActivity extends BaseActivity implements View.OnClickListener,BluetoothDeviceManager.OnBleDataListener {
    private static final String TAG = BloodMeasureActivity.class.getSimpleName();

    /**
     * Fallback helper used when the scan finds no matching name; its events come back through
     * onBTMeasureListener, and onDestroy detaches and stops it.
     */
    private BluetoothManager bluetoothManager;
    private Animation operatingAnim;
    private TextView bloodTV,connStatusTV,electricStatusTV;
    private ImageView rotateIV;
    private Button connBtn;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Request code for the app-settings screen opened by showPermissionDialog; onActivityResult
     * tells it apart from the literal 101 used for the enable-Bluetooth request.
     */
    public static final int REQUEST_CODE_PERMISSION_SETTING = 102;
    /**
     * Set only in onDeviceFound; sendOrder, the notify address filter and onDestroy all act on it,
     * so it must be non-null before any connect or notify event is handled.
     */
    public BluetoothLeDevice mConnectDevice;

    public List<BluetoothDevice> mDevice = new ArrayList<>();

    //连接指令
    public static final String CONNECT_ORDER = "cc80020301010001";
    //查询电量指令
    public static final String POWER_ORDER = "cc80020304040001";
    //停止指令
    public static final String STOP_ORDER = "cc80020301030003";
    //开始测量指令
    public static final String START_MEASURE = "cc80020301020002";


    /**
     * Set to true once a scanned name matches; it then routes the measure button to the hex
     * commands and makes onDisconnected leave the screen as it is.
     */
    private boolean isHuawei = false;

    /**
     * 自定义UUID
     */
    public static final UUID UUID_SERVICE
            = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    /**
     * The three UUIDs are 16-bit IDs placed in the standard Bluetooth base UUID;
     * showConnectedDevice binds the write (fff2) and notify (fff1) characteristics under service
     * fff0.
     */
    public static final UUID UUID_WRITE
            = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFY
            = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    /**
     * Grows with every notified packet's hex text, in arrival order, for the whole life of the
     * activity.
     */
    StringBuffer stringBuffer = new StringBuffer();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Bus registration and the BluetoothDeviceManager listener are set up before setBluetooth
        // starts the permission and scan chain, so events from the first connection already have a
        // receiver.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blood_measure_act);
        setTranslucentStatus(Color.parseColor("#35A0F0"));
        initTitle("测量中心",true,Color.parseColor("#35A0F0"));
        ImageButton rightBtn = findViewById(com.seldato.blood.res.R.id.title_right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(com.seldato.blood.res.R.drawable.icon_blood_measure_input);
        rightBtn.setOnClickListener(this);
        BusManager.getBus().register(this);
        //注册对于蓝牙的接收监听
        BluetoothDeviceManager.getInstance().setOnBleDataListener(this);

        rotateIV = findViewById(R.id.rotate_iv);
        bloodTV = findViewById(R.id.blood_tv);
        connStatusTV = findViewById(R.id.conn_status_tv);
        electricStatusTV = findViewById(R.id.electric_status_tv);
        connBtn = findViewById(R.id.conn_btn);
        connBtn.setOnClickListener(this);

        bluetoothManager = BluetoothManager.getInstance(mContext);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The measure listener is attached before setBluetooth, because the permission-settings
        // path calls bluetoothManager.searchBluetooth, which reports through it.
        bluetoothManager.setOnBTMeasureListener(onBTMeasureListener);

        setBluetooth();

    }


    /**
     * 开始扫描设备
     */
    private void startScan() {
        ViseBle.getInstance().startScan(periodScanCallback);
    }

    /**
     * 停止扫描
     */
    private void stopScan() {
        ViseBle.getInstance().stopScan(periodScanCallback);
    }

    /**
     * 周期扫描蓝牙设备
     */
    private ScanCallback periodScanCallback = new ScanCallback(new IScanCallback() {
        // Nameless devices are skipped. Any name containing RBP also contains BP, so the test
        // amounts to containing both BP and A: "BP-A1" matches, while "RBP100" has no A and is
        // passed over.
        @Override
        public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {
            String name = bluetoothLeDevice.getName();
            if(!TextUtils.isEmpty(name)) {
                Log.e(TAG, "Founded Scan Device:" + bluetoothLeDevice.getName());

                if ((name.contains("RBP")||name.contains("BP")) && name.contains("A")) {
                    // The first match ends the scan; later advertisements cannot replace
                    // mConnectDevice.
                    stopScan();
                    isHuawei = true;
                    mConnectDevice =  bluetoothLeDevice;
                    // connect is called only when the manager does not already report this device
                    // as connected; the outcome returns as a ConnectEvent to showConnectedDevice.
                    if(!BluetoothDeviceManager.getInstance().isConnected(bluetoothLeDevice)){
                        BluetoothDeviceManager.getInstance().connect(bluetoothLeDevice);
                    }
                }
            }
        }

        @Override
        public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {
            // Both scan-end paths hand over to BluetoothManager. A match above stops the scan, so
            // they run only when no meter matched.
            Log.d(TAG, "scan finish " + bluetoothLeDeviceStore);

            //搜索到设备结束,开始绑定
            bluetoothManager.startBTAffair();

        }

        @Override
        public void onScanTimeout() {
            //搜索到设备结束,开始绑定
            bluetoothManager.startBTAffair();
        }
    });


    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
    }


    /**
     * Receives progress, power, result and link changes from BluetoothManager for meters reached
     * through the fallback path.
     */
    BluetoothManager.OnBTMeasureListener onBTMeasureListener = new BluetoothManager.OnBTMeasureListener() {
        @Override
        public void onRunning(String value) {
            //测量中....
            bloodTV.setText(value);
        }

        @Override
        public void onPower(String value) {
            // value must be decimal integer text, or Integer.valueOf throws. "1200" is shown as
            // is, while "1000" or less stops the spinner and shows the low-battery warning.
            if (Integer.valueOf(value)>1000){
                electricStatusTV.setText(value);
            }else {
                stopAnim();
                electricStatusTV.setText("血压计电量不足,请及时充电");
            }
        }

        @Override
        public void onMeasureResult(BloodSimpleBean bloodSimpleBean){
            //保存记录
            BloodBean bloodBean = new BloodBean();
            // Copies the three readings into a new BloodBean stamped with the current time and an
            // empty device SIM, the same record that getResult builds from the raw packet.
            bloodBean.setHighpressure(bloodSimpleBean.getHighpressure());
            bloodBean.setLowvoltage(bloodSimpleBean.getLowvoltage());
            bloodBean.setPulse(bloodSimpleBean.getPulse());
            bloodBean.setCreateTime(DateUtil.long2String(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
            bloodBean.setDeviceSim("");
            new BloodDaoUtil(mContext).insertTask(bloodBean);
            // The record is inserted before BloodEvent is posted, so listeners that reload from
            // the database see the new row.
            RxBus.getDefault().post(new BloodEvent());
            Intent intent = new Intent(mContext,com.seldato.blood.frame.home.BloodResultActivity.class);
            intent.putExtra("RESULT", GsonUtils.toJson(bloodBean,BloodBean.class));
            // The result screen receives the bean as JSON under "RESULT", and finish removes this
            // screen from the back stack.
            startActivity(intent);
            finish();
        }

        @Override
        public void onMeasureError() {
            stopAnim();
            ConfirmTipDialog dialog = new ConfirmTipDialog(mContext);
            dialog.setTitle("提示");
            dialog.setMsg("测量失败，请检查设备");
            dialog.setConfirmText("OK");
            dialog.setOnBtnClickListener(new DialogOnBtnClickListener() {
                @Override
                public void onBtnClick(int btnIndex) {
                    finish();
                }
            });
            dialog.show();
        }

        @Override
        public void onFoundFinish(List<BluetoothDevice> mDevice) {
            // Only an empty result ends the screen; a non-empty list is left for BluetoothManager
            // to connect.
            if (mDevice.size()==0){
                showMessage("未搜索到蓝牙设备！");
                finish();
            }
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            // When a scanned device is in use, the UI is left untouched; otherwise the reading,
            // status, power text and button are reset to their idle state.
            if (!isHuawei){
                stopAnim();
                bloodTV.setText("0");
                connStatusTV.setText("未连接");
                electricStatusTV.setText("0 mv");
                connBtn.setEnabled(true);
                connBtn.setText("开始测量");
            }
        }

        @Override
        public void onConnected(boolean result, BluetoothDevice device) {
            if (result){
                showMessage(device.getName()+"已连接.");

                // The connected type decides the button: TYPE_88A can be stopped from here,
                // TYPE_9000 disables it, and any other type leaves it as it was.
                if (BluetoothService.connectedDeviceType== BluetoothService.DeviceType.TYPE_88A){
                    connBtn.setText("停止测量");
                    connBtn.setEnabled(true);
                }else if (BluetoothService.connectedDeviceType== BluetoothService.DeviceType.TYPE_9000){
                    connBtn.setEnabled(false);
                }

                connStatusTV.setText("已连接");
            }else {
                stopAnim();
                showMessage("无法连接设备:"+device.getName());
            }
        }
    };



    /**
     * 保存结果
     */
    public void saveToFile(String str) {
        // Appends one hex packet per call to readMsg1.txt, opening and closing the writer each
        // time.
        BufferedWriter bw = null;
        String state = Environment.getExternalStorageState(); // 获取SD卡状态
        // The write is skipped with a toast whenever external storage is not mounted, even though
        // the target folder comes from getFilesDir.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "请检查SD卡", Toast.LENGTH_SHORT).show();
            return;
        }

        File file = getFilesDir(); // 应用私有目录，其他应用不可读
        try {
            if (file.exists()) {
            }

            // Opening in append mode keeps every packet from earlier runs in readMsg1.txt in the
            // app's private files folder.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getCanonicalPath() + "/readMsg1" + ".txt", true)));
            // Each packet is preceded by a line break, so the file starts with a blank line and
            // every packet sits on its own line.
            bw.newLine(); // 为了便于观察每次向SD卡里面输入的内容进行换行
            bw.write(str); // 将文件输入到SD卡中
        } catch (IOException e) {
            e.printStackTrace(); // 打印异常消息
        } finally {
            if (null != bw) {
                try {
                    bw.close(); // 关闭数据流
                } catch (IOException e) {
                    e.printStackTrace(); // 打印异常消息
                }
            }
        }
    }



    /**
     * 结果
     */
    private void getResult(String resultStr) {
        // Reads three values at fixed offsets of the hex text. Two hex characters make one byte,
        // so characters 28–29, 32–33 and 36–37 are bytes 14, 16 and 18, and the string needs at
        // least 38 characters or substring throws.
        BloodBean bloodBean = new BloodBean();
        // Each two-character slice goes through mytools.deal16to10, and its string result is
        // parsed with Integer.valueOf before being stored.
        bloodBean.setHighpressure( Integer.valueOf(mytools.deal16to10(resultStr.substring(28, 30))));
        bloodBean.setLowvoltage( Integer.valueOf(mytools.deal16to10(resultStr.substring(32, 34))));
        bloodBean.setPulse( Integer.valueOf(mytools.deal16to10(resultStr.substring(36, 38))));
        bloodBean.setCreateTime(DateUtil.long2String(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
        bloodBean.setDeviceSim("");
        new BloodDaoUtil(mContext).insertTask(bloodBean);
        RxBus.getDefault().post(new BloodEvent());

        Intent intent = new Intent(mContext,BloodResultActivity.class);
        intent.putExtra("RESULT",GsonUtils.toJson(bloodBean,BloodBean.class));
        startActivity(intent);
        finish();

    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before any command is sent.
        if (!ViewUtils.isSingleClick(view)) {
            return;
        }
        switch (view.getId()){
            case R.id.conn_btn:
                // The button label holds the measuring state: "停止测量" means a run is active and
                // "开始测量" means idle. Any other label, such as while a connection is pending, does
                // nothing.
                if (isHuawei){
                    if ("停止测量".equals(getTrimText(connBtn))){
                        bloodTV.setText("0");
                        stopAnim();
                        sendOrder(STOP_ORDER);
                        connBtn.setText("开始测量");
                    }else if ("开始测量".equals(getTrimText(connBtn))){
                        bloodTV.setText("0");
                        startAnim();
                        connBtn.setText("停止测量");
                        sendOrder(START_MEASURE);
                    }
                }else {
                    //所有设备通用
                    if ("停止测量".equals(getTrimText(connBtn))){
                        bloodTV.setText("0");
                        stopAnim();
                        bluetoothManager.stopMeasure();
                        connBtn.setText("开始测量");
                    }else if ("开始测量".equals(getTrimText(connBtn))){
                        bloodTV.setText("0");
                        startAnim();
                        connBtn.setText("停止测量");
                        // With an existing link the fallback manager measures at once; otherwise
                        // startBTAffair sets up the connection first.
                        if (bluetoothManager.isConnectBT()){
                            bluetoothManager.startMeasure();
                        }else {
                            bluetoothManager.startBTAffair();
                        }
                    }
                }
                break;

            case com.seldato.blood.res.R.id.title_right_btn:
                // The manual-entry screen replaces this one, so the scan and connection are torn
                // down in onDestroy.
                startActivity(new Intent(mContext, BloodInputActivity.class));
                finish();
                break;
        }
    }


    private void setBluetooth(){
        // No adapter means no Bluetooth at all, so the screen closes. A disabled adapter is first
        // switched on through the system dialog, and only an enabled one goes on to the permission
        // check.
        if (bluetoothAdapter == null) {
            showMessage("本机没有找到蓝牙硬件或驱动！");
            finish();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The answer returns to onActivityResult under code 101, which continues to the
                // permission request on RESULT_OK.
                startActivityForResult(enableBtIntent, 101);
            }else {
                requestLocPermission();
            }
        }
    }

    private void requestLocPermission(){
        // Scanning needs coarse location. Granting starts the spinner and the ViseBle scan, while
        // refusing offers the settings dialog.
        new RxPermissions(mContext)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            startAnim();
                            startScan();
                        } else {
                            showPermissionDialog();
                        }
                    }
                });
    }

    private void showPermissionDialog(){
        ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setTitle("提示");
        dialog.setMsg("蓝牙扫描需要定位权限。\r\n请点击“设置”-“权限管理”-“定位”打开所需权限。");
        dialog.setConfirmText("设置");
        dialog.setCancelText("拒绝");
        dialog.setOnBtnClickListener(new DialogOnBtnClickListener() {
            @Override
            public void onBtnClick(int btnIndex) {
                // Button index 1 opens this app's system settings page for granting the permission
                // by hand; any other button closes the screen.
                if (btnIndex == 1) {
                    Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    localIntent.setData(Uri.parse("package:" + mContext.getPackageName()));
                    mContext.startActivityForResult(localIntent, REQUEST_CODE_PERMISSION_SETTING);
                } else {
                    finish();
                }
            }
        });
        dialog.show();
    }

    public void startAnim() {
        // The rotation is loaded afresh on every call, and a linear interpolator keeps its speed
        // constant.
        operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.measure_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        rotateIV.startAnimation(operatingAnim);
        // When the adapter is off, the spinner is cleared straight away, so it never runs without
        // Bluetooth.
        if (!bluetoothAdapter.isEnabled()){
            rotateIV.clearAnimation();
        }
    }

    public void stopAnim() {
        rotateIV.clearAnimation();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 101 follows the enable-Bluetooth dialog, and code 102 follows a return from app
        // settings, where the permission is checked again. Granting it there goes to
        // bluetoothManager.searchBluetooth instead of the ViseBle scan.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                requestLocPermission();
            } else {
                finish();
            }
        }else if (requestCode == REQUEST_CODE_PERMISSION_SETTING) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                bluetoothManager.searchBluetooth();
            } else {
                showMessage("权限获取失败");
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in order: the fallback manager is detached and stopped, the scanned device
        // is disconnected if still linked, then the bus and BLE listener are cleared so later
        // callbacks do not reach this finished activity.
        if (bluetoothManager!=null){
            bluetoothManager.removeOnBTMeasureListener();
            bluetoothManager.stopMeasure();
            bluetoothManager.stopBTAffair();
        }
        if (mConnectDevice!=null && BluetoothDeviceManager.getInstance().isConnected(mConnectDevice))
        BluetoothDeviceManager.getInstance().disconnect(mConnectDevice);

        BusManager.getBus().unregister(this);
        BluetoothDeviceManager.getInstance().setOnBleDataListener(null);
        super.onDestroy();
    }


    public void showToast(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }


    /**
     * 设备连接结果
     */
    @Subscribe
    public void showConnectedDevice(ConnectEvent event) {
        // Called by the event bus. View changes are posted with runOnUiThread because this
        // handler's code does not rely on running on the main thread.
        if (event != null) {
            if (event.isSuccess()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connBtn.setText("停止测量");
                        connStatusTV.setText("已连接");
                        stopAnim();
                    }
                });

                //绑定写数据的特征值
                BluetoothDeviceManager.getInstance().bindChannel(mConnectDevice, PropertyType.PROPERTY_WRITE,
                        UUID_SERVICE, UUID_WRITE, null);

                //绑定读取数据的特征值
                BluetoothDeviceManager.getInstance().bindChannel(mConnectDevice, PropertyType.PROPERTY_NOTIFY,
                        UUID_SERVICE, UUID_NOTIFY, null);

                //注册接受Notify的特征值
                BluetoothDeviceManager.getInstance().registerNotify(mConnectDevice, false);

                // CONNECT_ORDER goes out 1.5 s after binding, through the view's handler, and so
                // on the main thread.
                bloodTV.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //发送指令
                        sendOrder(CONNECT_ORDER);
                    }
                },1500);

            } else if (event.isDisconnected()) {
                ToastUtil.showToast(BloodMeasureActivity.this, "Disconnect!");
            } else {
                ToastUtil.showToast(BloodMeasureActivity.this, "Connect Failure!");
                // On a failed connect, the same device is connected again at once, and each
                // further failure event repeats the attempt.
                BluetoothDeviceManager.getInstance().connect(mConnectDevice);
            }
        }
    }

    /**
     * 读取数据
     */
    @Subscribe
    public void showDeviceCallbackData(CallbackDataEvent event) {
        if (event != null && event.isSuccess() && event.getBluetoothGattChannel() != null) {
            if (event.getBluetoothGattChannel().getCharacteristic() != null) {
                if (event.getBluetoothGattChannel().getPropertyType()
                        == PropertyType.PROPERTY_READ) {
                    //读取的数据不做处理
                }


            }
        }
    }

    /**
     * 发送指令
     */
    public void sendOrder(String command){
        // Turns the command text into raw bytes, two hex characters per byte, so a 16-character
        // command such as CONNECT_ORDER becomes 8 bytes written to mConnectDevice.
        BluetoothDeviceManager.getInstance().write(mConnectDevice, HexUtil.decodeHex(command.toCharArray()));

    }

    /**
     * 通知信息
     */
    @Subscribe
    public void showDeviceNotifyData(NotifyDataEvent event) {
        // Only packets from mConnectDevice are handled; the address check dereferences it, so it
        // must already be set.
        if (event != null && event.getData() != null && event.getBluetoothLeDevice() != null) {
            if (event.getBluetoothLeDevice().getAddress().equals(mConnectDevice.getAddress())) {

                String receiveMsg = HexUtil.encodeHexStr(event.getData());
                Log.e(TAG, receiveMsg);
                stringBuffer.append(receiveMsg);
                // Every packet is appended to the file before dispatch, including packets that
                // match no branch.
                saveToFile(receiveMsg);
                // The exact connect reply is tested first, then the prefixes in this order; a
                // packet is handled by the first branch that matches, and the fixed offsets below
                // are counted from the start of the string.
                if (TextUtils.equals(receiveMsg,"aa80020301010001")){
                    //连接成功发送指令
                    sendOrder(POWER_ORDER);
                }else if(receiveMsg.contains("aa80020404")){
                    //电池电量
                    String str = receiveMsg.substring(12,16);
                    // Characters 12–15 are bytes 6–7, read as one base-16 number: "0fa0" gives
                    // 4000, which is above 1000, so START_MEASURE is sent and 4000 is shown.
                    BigInteger bigInteger = new BigInteger(str, 16);
                    if (bigInteger.intValue()>1000){
                        sendOrder(START_MEASURE);
                        electricStatusTV.setText(bigInteger+"");
                    }else {
                        stopAnim();
                        electricStatusTV.setText("血压计电量不足,请及时充电");
                    }
                }else if(receiveMsg.contains("aa80020f0106")){
                    //返回结果数据
                    getResult(receiveMsg);
                }else if(receiveMsg.contains("aa8002080105")){
                    //返回血压
                    String str = receiveMsg.substring(20,22);
                    // Characters 20–21 are byte 10, converted with mytools.deal16to10 and shown as
                    // the live reading; the packet needs at least 22 characters.
                    String pre = mytools.deal16to10(str);
                    bloodTV.setText(pre);
                }else if (receiveMsg.contains("aa8002030107")){
                    //测量失败
                    stopAnim();
                    // A failure packet stops the spinner and shows a dialog whose only button
                    // closes the screen.
                    ConfirmTipDialog dialog = new ConfirmTipDialog(mContext);
                    dialog.setTitle("提示");
                    dialog.setMsg("测量失败，请检查设备");
                    dialog.setConfirmText("OK");
                    dialog.setOnBtnClickListener(new DialogOnBtnClickListener() {
                        @Override
                        public void onBtnClick(int btnIndex) {
                            finish();
                        }
                    });
                    dialog.show();
                }

            }
        }
    }

    /**
     * 接收到数据
     */
    @Override
    public void onBleData(final String bleData) {

        // Uses the same dispatch as showDeviceNotifyData for data pushed by the
        // BluetoothDeviceManager listener, run on the main thread. This path neither saves nor
        // buffers packets.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The power query is written directly rather than through sendOrder, which sends
                // the same bytes to the same device.
                if (TextUtils.equals(bleData,"aa80020301010001")){
                    //连接成功发送指令
                    BluetoothDeviceManager.getInstance().write(mConnectDevice, HexUtil.decodeHex(POWER_ORDER.toCharArray()));

                }else if(bleData.contains("aa80020404")){
                    //电池电量
                    String str = bleData.substring(12,16);
                    BigInteger bigInteger = new BigInteger(str, 16);
                    if (bigInteger.intValue()>1000){
                        sendOrder(START_MEASURE);
                        // This path adds "mv" to the shown power value, while the notify path
                        // shows the bare number.
                        electricStatusTV.setText(bigInteger+"mv");
                    }else {
                        stopAnim();
                        electricStatusTV.setText("血压计电量不足,请及时充电");
                    }
                }else if(bleData.contains("aa80020f0106")){
                    //返回结果数据
                    getResult(bleData);
                }else if(bleData.contains("aa8002080105")){
                    //返回血压
                    String str = bleData.substring(20,22);
                    String pre = mytools.deal16to10(str);
                    bloodTV.setText(pre);
                }else if (bleData.contains("aa8002030107")){
                    //测量失败
                    stopAnim();
                    ConfirmTipDialog dialog = new ConfirmTipDialog(mContext);
                    dialog.setTitle("提示");
                    dialog.setMsg("测量失败，请检查设备");
                    dialog.setConfirmText("OK");
                    dialog.setOnBtnClickListener(new DialogOnBtnClickListener() {
                        @Override
                        public void onBtnClick(int btnIndex) {
                            finish();
                        }
                    });
                    dialog.show();
                }
            }
        });

    }
}
