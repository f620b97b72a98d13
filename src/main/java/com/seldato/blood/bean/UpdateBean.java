/*
 * Server version data that is also posted as an RxBus event. Only the two flags have setters; the
 * version and the URL come from parsing.
 */
package com.seldato.blood.bean;

/**
 * 版本信息(appVersion)，也作为RxBus事件
 */
public class UpdateBean {
    private String appVersion;
    private String appDownLoadUrl;
    private boolean userOper;               //用户手动检查
    /**
     * Defaults to true, so an object whose flag is never set counts as a newer version.
     */
    private boolean newVersionFlag = true;  //UpdateService posts a server version only when it is newer

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppDownLoadUrl() {
        return appDownLoadUrl;
    }

    public boolean isUserOper() {
        return userOper;
    }

    public void setUserOper(boolean userOper) {
        this.userOper = userOper;
    }

    public boolean isNewVersionFlag() {
        return newVersionFlag;
    }

    public void setNewVersionFlag(boolean newVersionFlag) {
        this.newVersionFlag = newVersionFlag;
    }
}
