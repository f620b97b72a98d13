// Stand-in for com.vise.baseble.core.BluetoothGattChannel (ViseBle library): one characteristic
// of a connected GATT bound for a purpose (read, write or notify).
package com.vise.baseble.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.vise.baseble.common.PropertyType;

import java.util.UUID;

public class BluetoothGattChannel {
    private final PropertyType propertyType;
    private final BluetoothGattCharacteristic characteristic;
    private final BluetoothGattDescriptor descriptor;

    public BluetoothGattChannel(BluetoothGatt gatt, PropertyType propertyType, UUID serviceUUID,
                                UUID characteristicUUID, UUID descriptorUUID) {
        this.propertyType = propertyType;
        BluetoothGattService service = gatt.getService(serviceUUID);
        characteristic = service == null ? null : service.getCharacteristic(characteristicUUID);
        descriptor = characteristic == null || descriptorUUID == null ? null : characteristic.getDescriptor(descriptorUUID);
    }

    public PropertyType getPropertyType() {
        return propertyType;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public BluetoothGattDescriptor getDescriptor() {
        return descriptor;
    }
}
