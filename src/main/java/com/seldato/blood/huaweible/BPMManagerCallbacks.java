package com.seldato.blood.huaweible;

import no.nordicsemi.android.ble.common.profile.bp.BloodPressureMeasurementCallback;
import no.nordicsemi.android.ble.common.profile.bp.IntermediateCuffPressureCallback;

// the interface must extends all BleManagerCallbacks from profile subclasses
public interface BPMManagerCallbacks extends BatteryManagerCallbacks,
        BloodPressureMeasurementCallback,
        IntermediateCuffPressureCallback {
}
