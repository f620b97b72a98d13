/*
 * Immutable carrier pairing one notification's payload with the device that sent it.
 */
package com.seldato.blood.ble.event;

import com.vise.baseble.model.BluetoothLeDevice;

/**
 * One notification received from a device.
 */
public class NotifyDataEvent {
    /**
     * Stored as passed, so getData returns the same array and any change to it reaches every
     * reader.
     */
    private final byte[] data;
    private final BluetoothLeDevice bluetoothLeDevice;

    public NotifyDataEvent(byte[] data, BluetoothLeDevice bluetoothLeDevice) {
        this.data = data;
        this.bluetoothLeDevice = bluetoothLeDevice;
    }

    public byte[] getData() {
        return data;
    }

    public BluetoothLeDevice getBluetoothLeDevice() {
        return bluetoothLeDevice;
    }
}
