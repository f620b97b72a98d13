package com.seldato.blood.huaweible;

import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.common.profile.battery.BatteryLevelCallback;

// the interface must extends all BleManagerCallbacks from profile subclasses
public interface BatteryManagerCallbacks extends BleManagerCallbacks,
        BatteryLevelCallback {
}
