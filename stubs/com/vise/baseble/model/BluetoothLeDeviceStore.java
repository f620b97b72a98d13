// Stand-in for com.vise.baseble.model.BluetoothLeDeviceStore (ViseBle library): the devices one
// scan window saw, by address.
package com.vise.baseble.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class BluetoothLeDeviceStore {
    private final Map<String, BluetoothLeDevice> devices = new LinkedHashMap<>();

    public void add(BluetoothLeDevice device) {
        devices.put(device.getAddress(), device);
    }

    public boolean isEmpty() {
        return devices.isEmpty();
    }

    public void clear() {
        devices.clear();
    }

    @Override
    public String toString() {
        return devices.values().toString();
    }
}
