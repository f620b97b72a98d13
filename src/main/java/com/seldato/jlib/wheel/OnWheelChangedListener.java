/*
 * Callback receiving the wheel plus its previous and new item indices.
 */
package com.seldato.jlib.wheel;

/**
 * 滚轮选中项改变的监听,被通知时新项已是当前项
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
