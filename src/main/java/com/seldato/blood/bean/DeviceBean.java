/*
 * Carries one device binding record as four nullable strings with plain accessors. It implements
 * Serializable, and its fixed serialVersionUID keeps serialized copies readable while the fields
 * remain unchanged.
 */
package com.seldato.blood.bean;

import java.io.Serializable;

/**
 * 设备绑定信息
 */

public class DeviceBean implements Serializable {

    private static final long serialVersionUID = 5169105335975379900L;
    private String devicesim;
    private String aorb;
    private String deviceflag;
    private String createTime;


    public DeviceBean() {

    }

    public String getDevicesim() {
        return devicesim;
    }

    public void setDevicesim(String devicesim) {
        this.devicesim = devicesim;
    }

    public String getAorb() {
        return aorb;
    }

    public void setAorb(String aorb) {
        this.aorb = aorb;
    }

    public String getDeviceflag() {
        return deviceflag;
    }

    public void setDeviceflag(String deviceflag) {
        this.deviceflag = deviceflag;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
