// Stand-in for com.vise.baseble.ViseBle (ViseBle library entry point): LE scanning only,
// handed to the platform BluetoothAdapter.
package com.vise.baseble;

import android.bluetooth.BluetoothAdapter;

import com.vise.baseble.callback.scan.ScanCallback;

public class ViseBle {
    private static final ViseBle INSTANCE = new ViseBle();

    public static ViseBle getInstance() {
        return INSTANCE;
    }

    public void startScan(ScanCallback scanCallback) {
        scanCallback.start(BluetoothAdapter.getDefaultAdapter());
    }

    public void stopScan(ScanCallback scanCallback) {
        scanCallback.stop();
    }
}
