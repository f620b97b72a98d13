package com.seldato.blood.ble.event;

/**
 * Result of a GATT connection: connected (services found), dropped after connecting, or failed.
 */
public class ConnectEvent {
    private final boolean success;
    private final boolean disconnected;

    public ConnectEvent(boolean success, boolean disconnected) {
        this.success = success;
        this.disconnected = disconnected;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isDisconnected() {
        return disconnected;
    }
}
