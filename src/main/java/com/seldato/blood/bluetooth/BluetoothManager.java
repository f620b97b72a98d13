/*
 * Discovers a classic Bluetooth blood-pressure meter, connects the first one whose name matches a
 * known model, and drives its command sequence. The discovery receiver hands a matching device to
 * BluetoothService, and its onConnected callback sends CONNECT_ORDER. The meter's group 1/command
 * 1 reply triggers POWER_ORDER, and a group 4 battery reply above 1000 mV starts the measurement.
 * Later frames report cuff pressure, the result or an error to the listener. The searching and
 * connecting flags keep the receiver registered once and allow one connection attempt at a time.
 */
package com.seldato.blood.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.seldato.blood.bean.BloodSimpleBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Measuring over classic Bluetooth: discovers a meter (a device whose name carries a
 * {@link BluetoothService.DeviceType} model), connects to it through {@link BluetoothService} and
 * runs the meter's commands: connect, battery query, then start once the battery is above 1000 mV.
 * Everything is reported to the {@link OnBTMeasureListener} on the main thread.
 */
public class BluetoothManager implements BluetoothService.Callback {
    // Frames to the meter: cc 80 02 LEN group command payload XOR-checksum
    private static final byte[] CONNECT_ORDER = order(0x01, 0x01, 0x00);
    private static final byte[] POWER_ORDER = order(0x04, 0x04, 0x00);
    private static final byte[] START_MEASURE = order(0x01, 0x02, 0x00);
    private static final byte[] STOP_ORDER = order(0x01, 0x03, 0x00);

    private static BluetoothManager instance;

    private final Context context;
    private final BluetoothService bluetoothService = new BluetoothService(this);
    /**
     * Meters seen in the current search; cleared by each searchBluetooth and used to ignore
     * repeated ACTION_FOUND broadcasts for one device.
     */
    private final List<BluetoothDevice> foundDevices = new ArrayList<>();
    private OnBTMeasureListener onBTMeasureListener;
    private boolean searching;
    /**
     * True from handing a device to BluetoothService until onConnected reports back, so further
     * discoveries don't start a second connection.
     */
    private boolean connecting;
    private BluetoothDevice connectedDevice;

    public interface OnBTMeasureListener {
        /** Cuff pressure while measuring (mmHg). */
        void onRunning(String value);

        /** Battery voltage in mV, as a decimal number. */
        void onPower(String value);

        void onMeasureResult(BloodSimpleBean bloodSimpleBean);

        void onMeasureError();

        /** The search ended; the meters it found. */
        void onFoundFinish(List<BluetoothDevice> mDevice);

        void onDisconnected(BluetoothDevice device);

        void onConnected(boolean result, BluetoothDevice device);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only devices whose name matches a DeviceType model count; a device already
                // listed is skipped, so a meter that failed to connect isn't retried within this
                // search.
                if (device != null && BluetoothService.DeviceType.of(device.getName()) != null
                        && !foundDevices.contains(device)) {
                    foundDevices.add(device);
                    if (!connecting && !isConnectBT()) {
                        connecting = true;
                        bluetoothService.connect(device);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // Unregistering before reporting matters: a listener that starts a new search from
                // onFoundFinish then finds searching false and registers the receiver afresh
                // instead of losing it right after.
                endSearch();
                if (onBTMeasureListener != null) {
                    onBTMeasureListener.onFoundFinish(new ArrayList<>(foundDevices));
                }
            }
        }
    };

    private BluetoothManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BluetoothManager getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothManager(context);
        }
        return instance;
    }

    public void setOnBTMeasureListener(OnBTMeasureListener onBTMeasureListener) {
        this.onBTMeasureListener = onBTMeasureListener;
    }

    public void removeOnBTMeasureListener() {
        onBTMeasureListener = null;
    }

    /**
     * Finds and connects a meter unless one is connected already.
     */
    public void startBTAffair() {
        if (!isConnectBT() && !connecting) {
            searchBluetooth();
        }
    }

    public void stopBTAffair() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (searching && adapter != null) {
            adapter.cancelDiscovery();
        }
        // endSearch runs even if discovery was not active; stop closes the socket without an
        // onDisconnected call, so the listener hears nothing of this shutdown.
        endSearch();
        connecting = false;
        bluetoothService.stop();
    }

    /**
     * Starts a device search; the first meter found is connected.
     */
    public void searchBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        // The searching flag keeps the receiver from being registered twice and tells endSearch
        // that there is one to unregister.
        if (!searching) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(receiver, filter);
            searching = true;
        }
        foundDevices.clear();
        adapter.cancelDiscovery();
        adapter.startDiscovery();
    }

    public boolean isConnectBT() {
        return bluetoothService.isConnected();
    }

    public void startMeasure() {
        bluetoothService.write(START_MEASURE);
    }

    public void stopMeasure() {
        bluetoothService.write(STOP_ORDER);
    }

    private void endSearch() {
        if (searching) {
            context.unregisterReceiver(receiver);
            searching = false;
        }
    }

    @Override
    public void onConnected(boolean result, BluetoothDevice device) {
        // Cleared on success and failure alike, so a later discovery or startBTAffair may try
        // again.
        connecting = false;
        connectedDevice = result ? device : null;
        if (onBTMeasureListener != null) {
            onBTMeasureListener.onConnected(result, device);
        }
        if (result) {
            // First step of the handshake; the meter's group 1 command 1 reply leads to the
            // battery query in onFrame.
            bluetoothService.write(CONNECT_ORDER);
        }
    }

    @Override
    public void onDisconnected(BluetoothDevice device) {
        connectedDevice = null;
        if (onBTMeasureListener != null) {
            onBTMeasureListener.onDisconnected(device);
        }
    }

    /**
     * A frame from the meter: aa 80 02 LEN group command payload checksum.
     */
    @Override
    public void onFrame(byte[] frame) {
        // Six bytes reach the command byte at index 5; with no listener every frame is dropped,
        // including the handshake replies, so the sequence stalls there.
        if (frame.length < 6 || onBTMeasureListener == null) {
            return;
        }
        int group = frame[4] & 0xff;
        int command = frame[5] & 0xff;
        if (group == 0x04 && frame.length > 7) {
            // Big-endian voltage from bytes 6 and 7: 0c 1c gives 3100 mV, which is above 1000 and
            // starts the measurement; at 1000 or below only onPower is called.
            int power = (frame[6] & 0xff) << 8 | (frame[7] & 0xff);
            onBTMeasureListener.onPower(String.valueOf(power));
            if (power > 1000) {
                startMeasure();
            }
        } else if (group == 0x01 && command == 0x01) {
            bluetoothService.write(POWER_ORDER);
        } else if (group == 0x01 && command == 0x05 && frame.length > 10) {
            // Cuff pressure is the single unsigned byte at index 10, so it runs 0 to 255.
            onBTMeasureListener.onRunning(String.valueOf(frame[10] & 0xff));
        } else if (group == 0x01 && command == 0x06 && frame.length > 18) {
            BloodSimpleBean bean = new BloodSimpleBean();
            // Systolic, diastolic and pulse are single unsigned bytes at indexes 14, 16 and 18;
            // frame.length > 18 guards the last of them, and a shorter result frame is ignored.
            bean.setHighpressure(frame[14] & 0xff);
            bean.setLowvoltage(frame[16] & 0xff);
            bean.setPulse(frame[18] & 0xff);
            bean.setBluetoothName(connectedDevice == null ? "" : connectedDevice.getName());
            onBTMeasureListener.onMeasureResult(bean);
        } else if (group == 0x01 && command == 0x07) {
            onBTMeasureListener.onMeasureError();
        }
    }

    private static byte[] order(int group, int command, int payload) {
        // LEN is fixed at 3 (group, command, payload), so every order is eight bytes; the checksum
        // slot starts at 0.
        byte[] order = {(byte) 0xcc, (byte) 0x80, 0x02, 0x03, (byte) group, (byte) command, (byte) payload, 0};
        // XORs bytes 2 through 6 into the last byte, leaving the cc 80 header out: CONNECT_ORDER's
        // 02 03 01 01 00 gives checksum 01.
        for (int i = 2; i < order.length - 1; i++) {
            order[order.length - 1] ^= order[i];
        }
        return order;
    }
}
