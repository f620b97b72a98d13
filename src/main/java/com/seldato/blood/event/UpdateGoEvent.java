/*
 * Marker event with no fields, so an instance carries nothing beyond its type.
 */
package com.seldato.blood.event;

/**
 * 更新通知
 */
public class UpdateGoEvent {


    public UpdateGoEvent() {

    }
}
