/*
 * Callback type with one method, handler(), that takes no arguments and returns nothing.
 */
package com.seldato.blood.bluetooth;

public interface IHandler {
    void handler();
}
