/*
 * Carries no data; BloodInputActivity posts one on RxBus after saving a reading, so the instance
 * itself is the whole signal.
 */
package com.seldato.blood.event;

/**
 * 数据变更通知
 */
public class BloodEvent {


    public BloodEvent() {

    }
}
