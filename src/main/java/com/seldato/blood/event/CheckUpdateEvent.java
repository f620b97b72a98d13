/*
 * Event holding a single boolean flag, isUserOper, which the constructor sets and the setter can
 * change; the false initializer is always overwritten by the constructor.
 */
package com.seldato.blood.event;

/**
 * 检查更新通知
 */
public class CheckUpdateEvent {

    private boolean isUserOper = false;

    public CheckUpdateEvent(boolean isUserOper) {
        this.isUserOper = isUserOper;
    }

    public boolean isUserOper() {
        return isUserOper;
    }

    public void setUserOper(boolean userOper) {
        isUserOper = userOper;
    }

}
