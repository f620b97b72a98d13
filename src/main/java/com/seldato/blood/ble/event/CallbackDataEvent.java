package com.seldato.blood.ble.event;

import com.vise.baseble.core.BluetoothGattChannel;

/**
 * Outcome of a GATT operation (characteristic write, notify registration) on a bound channel.
 */
public class CallbackDataEvent {
    private final boolean success;
    private final BluetoothGattChannel bluetoothGattChannel;

    public CallbackDataEvent(boolean success, BluetoothGattChannel bluetoothGattChannel) {
        this.success = success;
        this.bluetoothGattChannel = bluetoothGattChannel;
    }

    public boolean isSuccess() {
        return success;
    }

    public BluetoothGattChannel getBluetoothGattChannel() {
        return bluetoothGattChannel;
    }
}
