// Stand-in for com.vise.baseble.callback.scan.ScanCallback (ViseBle library): one LE scan window
// on BluetoothAdapter.startLeScan, ended by stopScan or by the timeout. Results reach the
// IScanCallback on the main thread.
package com.vise.baseble.callback.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;

public class ScanCallback implements BluetoothAdapter.LeScanCallback {
    public static final long SCAN_TIMEOUT = 10000;

    private final IScanCallback scanCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothLeDeviceStore store = new BluetoothLeDeviceStore();
    private BluetoothAdapter adapter;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stop();
            if (store.isEmpty()) {
                scanCallback.onScanTimeout();
            } else {
                scanCallback.onScanFinish(store);
            }
        }
    };

    public ScanCallback(IScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    public void start(BluetoothAdapter bluetoothAdapter) {
        stop();
        if (bluetoothAdapter == null) {
            return;
        }
        adapter = bluetoothAdapter;
        store.clear();
        handler.postDelayed(timeout, SCAN_TIMEOUT);
        adapter.startLeScan(this);
    }

    public void stop() {
        handler.removeCallbacks(timeout);
        if (adapter != null) {
            adapter.stopLeScan(this);
            adapter = null;
        }
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    // The rssi and scanRecord arguments are dropped and the device is built from
                    // the BluetoothDevice alone, whereas ViseBle builds it with the signal
                    // strength, the scan record and a time stamp.
                    BluetoothLeDevice leDevice = new BluetoothLeDevice(device);
                    store.add(leDevice);
                    scanCallback.onDeviceFound(leDevice);
                }
            }
        });
    }
}
