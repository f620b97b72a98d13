// Stand-in for com.vise.baseble.callback.scan.IScanCallback (ViseBle library): scan results.
package com.vise.baseble.callback.scan;

import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;

public interface IScanCallback {
    void onDeviceFound(BluetoothLeDevice bluetoothLeDevice);

    /** The scan window ended and devices were seen. */
    void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore);

    /** The scan window ended without any device. */
    void onScanTimeout();
}
