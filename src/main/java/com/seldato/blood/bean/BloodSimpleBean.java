/*
 * Holds one reading's systolic and diastolic pressure, pulse and device Bluetooth name as a plain
 * Serializable value, without the key, persistence mapping or result-flag decoding that BloodBean
 * carries; the ints start at 0.
 */
package com.seldato.blood.bean;

import java.io.Serializable;

public class BloodSimpleBean implements Serializable {

    private static final long serialVersionUID = 4462218813226163253L;

    /**
     * Empty rather than null until a caller sets it.
     */
    private String bluetoothName = "";
    private int highpressure;        //收缩压（高压）
    private int lowvoltage;         //舒张压（低压）
    private int pulse;                 //脉搏

    public BloodSimpleBean() {

    }

    public int getHighpressure() {
        return highpressure;
    }

    public void setHighpressure(int highpressure) {
        this.highpressure = highpressure;
    }

    public int getLowvoltage() {
        return lowvoltage;
    }

    public void setLowvoltage(int lowvoltage) {
        this.lowvoltage = lowvoltage;
    }

    public int getPulse() {
        return pulse;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

}
