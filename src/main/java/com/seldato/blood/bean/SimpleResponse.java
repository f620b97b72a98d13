/*
 * Filled by Gson from the appStatus string. When success is false, msg carries the reason.
 */
package com.seldato.blood.bean;

/**
 * 接口返回状态(appStatus)
 */
public class SimpleResponse {
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
