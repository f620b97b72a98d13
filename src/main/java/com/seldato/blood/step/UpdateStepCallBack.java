/*
 * StepService calls updateUi with today's total after each step it counts.
 */
package com.seldato.blood.step;

/**
 * 步数变化回调，在主线程调用
 */
public interface UpdateStepCallBack {
    void updateUi(int stepCount);
}
