/*
 * Marker event with only a no-argument constructor and no state.
 */
package com.seldato.blood.event;

public class UserEvent {

    public UserEvent() {

    }
}
