package com.seldato.blood.ble;

/**
 * BLE controller handle; the measurement screens drive the meter through
 * {@link com.seldato.blood.ble.common.BluetoothDeviceManager}.
 */
public class BleController {
}
