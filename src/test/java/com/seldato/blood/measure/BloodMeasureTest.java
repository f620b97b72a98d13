/*
 * Runs blood pressure measurements through BloodMeasureActivity against a BpMeter that answers the
 * app's frames. The meter is served once over a BLE GATT link and once over a classic RFCOMM
 * socket. Further tests cover low battery, a zero reading, stopping mid-measure, and phones
 * without Bluetooth, with Bluetooth off or without location permission. bleMeter plays the LE scan
 * result and wires the meter into the shadow GATT. assertSavedAndShown checks the stored row, the
 * posted BloodEvent and the result screen. Time mostly moves on the main looper's clock, and pump
 * also sleeps for real so the classic link's threads can run.
 */
package com.seldato.blood.measure;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.blankj.rxbus.RxBus;
import com.fenravia.rueiguangkangtai.R;
import com.seldato.blood.AppTest;
import com.seldato.blood.bean.BloodBean;
import com.seldato.blood.ble.common.BluetoothDeviceManager;
import com.seldato.blood.bluetooth.BluetoothManager;
import com.seldato.blood.db.BloodDaoUtil;
import com.seldato.blood.event.BloodEvent;
import com.seldato.blood.frame.home.BloodMeasureActivity;
import com.seldato.blood.frame.home.BloodResultActivity;
import com.seldato.meter.BpMeter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Measuring with the Bluetooth meter stand-in, over BLE and over the classic path. */
public class BloodMeasureTest extends AppTest {
    private static final String ADDR = "00:11:22:33:44:55";
    private BluetoothAdapter adapter;

    @Before
    public void bluetooth() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDeviceManager.getInstance().init(app); // as BloodActivity does before opening this screen
        // The field is private and static, so reflection is needed to null it before each test.
        Field instance = BluetoothManager.class.getDeclaredField("instance"); // holds the previous test's app
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The meter shows up in the LE scan; its GATT connects and is served by the meter. */
    private BluetoothGatt bleMeter(BpMeter meter) {
        // The device at ADDR, named RBP1A, is handed to the screen's single LE scan callback with
        // an RSSI of -50 and an empty scan record.
        BluetoothDevice dev = adapter.getRemoteDevice(ADDR);
        shadowOf(dev).setName("RBP1A");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(dev, -50, new byte[0]);
        // Runs the posted work, so the screen connects its GATT.
        idleFor(0);
        List<BluetoothGatt> gatts = shadowOf(dev).getBluetoothGatts();
        // The last GATT is the one the screen just opened. meterLowBatteryAndFailedReading calls
        // this twice for the same device, so earlier ones can be in the list.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt sg = shadowOf(gatt);
        // The meter's service becomes discoverable, and notifications on NOTIFY are allowed, so
        // the screen can enable them.
        sg.addDiscoverableService(meter.service());
        sg.allowCharacteristicNotification(meter.service().getCharacteristic(BpMeter.NOTIFY));
        // Wraps the screen's callback, so the meter sees each write and answers through the
        // callback.
        sg.setGattCallback(meter.serve(gatt, sg.getGattCallback()));
        sg.notifyConnection(ADDR);
        idleFor(1600); // the screen's 1500 ms wait, then connect, battery and start frames
        return gatt;
    }

    private void assertSavedAndShown(Activity measure, List<BloodEvent> events) throws Exception {
        // Exactly one stored reading: 128 over 82, pulse 70.
        List<BloodBean> rows = new BloodDaoUtil(app).queryAllTask();
        assertEquals(1, rows.size());
        assertEquals(128, (int) rows.get(0).getHighpressure());
        assertEquals(82, (int) rows.get(0).getLowvoltage());
        assertEquals(70, (int) rows.get(0).getPulse());
        assertEquals(1, events.size());
        assertTrue(measure.isFinishing());
        Activity result = follow();
        assertTrue(result instanceof BloodResultActivity);
        // Which view holds which pressure is not pinned. Both 128 and 82 only need to appear
        // across the two views.
        List<String> shown = Arrays.asList(text(result, R.id.diastolic_tv), text(result, R.id.systolic_tv));
        assertTrue(shown.toString(), shown.contains("128") && shown.contains("82"));
        assertEquals("70", text(result, R.id.heart_tv));
    }

    private List<BloodEvent> bloodEvents() {
        List<BloodEvent> events = new ArrayList<>();
        // The test object is the subscriber key. Tests unregister it before asserting so the list
        // stops growing.
        RxBus.getDefault().subscribe(this, new RxBus.Callback<BloodEvent>() {
            @Override
            public void onEvent(BloodEvent event) {
                events.add(event);
            }
        });
        return events;
    }

    @Test
    public void measuresOverBle() throws Exception {
        List<BloodEvent> events = bloodEvents();
        BloodMeasureActivity measure = start(BloodMeasureActivity.class);
        // 3800 mV is a normal battery, shown with an mv suffix.
        bleMeter(new BpMeter(128, 82, 70, 3800));
        assertEquals("已连接", text(measure, R.id.conn_status_tv));
        assertEquals("停止测量", text(measure, R.id.conn_btn));
        assertEquals("3800mv", text(measure, R.id.electric_status_tv));
        // After PRESSURE_MS the screen shows the running pressure. After RESULT_MS the final
        // reading is saved and the result screen opened.
        idleFor(BpMeter.PRESSURE_MS);
        assertEquals("158", text(measure, R.id.blood_tv));
        idleFor(BpMeter.RESULT_MS);
        RxBus.getDefault().unregister(this);
        assertSavedAndShown(measure, events);
    }

    @Test
    public void meterLowBatteryAndFailedReading() throws Exception {
        // The controller is kept so this screen can be destroyed before the second one starts.
        ActivityController<BloodMeasureActivity> low = Robolectric.buildActivity(BloodMeasureActivity.class).setup();
        BloodMeasureActivity measure = low.get();
        // 1000 mV brings the low-battery message in place of the voltage.
        BluetoothGatt gatt = bleMeter(new BpMeter(128, 82, 70, 1000));
        assertEquals("血压计电量不足,请及时充电", text(measure, R.id.electric_status_tv));
        // The last frame written to the GATT is compared byte for byte.
        assertArrayEquals(new byte[]{(byte) 0xcc, (byte) 0x80, 2, 3, 4, 4, 0, 1}, shadowOf(gatt).getLatestWrittenBytes());
        idleFor(BpMeter.RESULT_MS);
        // With the low battery no pressure ever arrives, and the screen stays at 0.
        assertEquals("0", text(measure, R.id.blood_tv));
        low.pause().stop().destroy();

        measure = start(BloodMeasureActivity.class);
        // An all-zero reading ends in the failure dialog. Confirming closes the screen, and
        // nothing is stored.
        bleMeter(new BpMeter(0, 0, 0, 3800));
        idleFor(BpMeter.RESULT_MS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("测量失败，请检查设备", text(dialog, com.seldato.jlib.dialog.R.id.msg_tv));
        dialog.findViewById(com.seldato.jlib.dialog.R.id.confirm_tv).performClick();
        assertTrue(measure.isFinishing());
        assertTrue(new BloodDaoUtil(app).isEmpty());
    }

    /**
     * Reads a TextView inside a dialog. Callers pass ids from the dialog library's R, not the
     * app's.
     */
    private static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void phoneWithoutBluetoothOrLocation() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity measure = start(BloodMeasureActivity.class);
        assertEquals("本机没有找到蓝牙硬件或驱动！", ShadowToast.getTextOfLatestToast());
        assertTrue(measure.isFinishing());
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);

        adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off, the screen asks to enable it. Cancelling that closes the screen.
        shadowOf(adapter).setEnabled(false);
        measure = start(BloodMeasureActivity.class);
        ShadowActivity sa = shadowOf(measure);
        Intent enable = sa.getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        sa.receiveResult(enable, Activity.RESULT_CANCELED, null);
        assertTrue(measure.isFinishing());

        shadowOf(adapter).setEnabled(true);
        // Coarse location is denied, so the screen requests it. A cancelled request starts no LE
        // scan, and the screen shows the explaining dialog, whose cancel button closes it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        measure = start(BloodMeasureActivity.class);
        sa = shadowOf(measure);
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idleFor(0);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, com.seldato.jlib.dialog.R.id.msg_tv).startsWith("蓝牙扫描需要定位权限"));
        dialog.findViewById(com.seldato.jlib.dialog.R.id.cancel_tv).performClick();
        assertTrue(measure.isFinishing());
    }

    @Test
    public void measuresOverClassicWhenNoBleMeterAnswers() throws Exception {
        List<BloodEvent> events = bloodEvents();
        BloodMeasureActivity measure = start(BloodMeasureActivity.class);
        // Ten seconds of looper time pass with no LE meter.
        idleFor(10000); // the LE scan window ends with no meter
        // After the LE window the screen falls back to classic discovery.
        assertTrue(adapter.isDiscovering());
        BluetoothDevice dev = adapter.getRemoteDevice(ADDR);
        shadowOf(dev).setName("BP-88A");
        BluetoothSocket socket = dev.createRfcommSocketToServiceRecord(UUID.randomUUID()); // the device's one socket
        // The meter reads what the app writes to this socket and feeds its answers into the
        // socket's input.
        new BpMeter(128, 82, 70, 3800).serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        // The device is reported as found, then discovery as finished.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, dev));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        pump(() -> "已连接".equals(text(measure, R.id.conn_status_tv)));
        assertEquals("BP-88A已连接.", ShadowToast.getTextOfLatestToast());
        assertEquals("停止测量", text(measure, R.id.conn_btn));
        // Over the classic link the battery shows with no mv suffix.
        pump(() -> "3800".equals(text(measure, R.id.electric_status_tv)));
        pump(() -> "158".equals(text(measure, R.id.blood_tv)));
        pump(measure::isFinishing);
        RxBus.getDefault().unregister(this);
        assertSavedAndShown(measure, events);
    }

    /** Lets the link's worker threads run while the main looper's clock moves on. */
    private static void pump(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms real sleep and 50 ms of looper time, so it gives up after
        // about 10 s of real time and 25 s of looper time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idleFor(50);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    @Test
    public void stopsMeasurementInProgress() {
        BloodMeasureActivity measure = start(BloodMeasureActivity.class);
        BluetoothGatt gatt = bleMeter(new BpMeter(128, 82, 70, 3800));
        idleFor(BpMeter.PRESSURE_MS);
        assertEquals("158", text(measure, R.id.blood_tv));
        // Stops while the pressure reading is still rising.
        click(measure, R.id.conn_btn);
        // The stop frame the screen writes is compared byte for byte.
        assertArrayEquals(new byte[]{(byte) 0xcc, (byte) 0x80, 2, 3, 1, 3, 0, 3}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals("开始测量", text(measure, R.id.conn_btn));
        // The button returns to its start text and the pressure shows 0.
        assertEquals("0", text(measure, R.id.blood_tv));
        idleFor(BpMeter.RESULT_MS);
        // Even after the result time, the stopped measurement leaves the screen open and the table
        // empty.
        assertTrue(!measure.isFinishing() && new BloodDaoUtil(app).isEmpty());
    }
}
