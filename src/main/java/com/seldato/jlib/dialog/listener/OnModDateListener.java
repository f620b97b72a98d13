package com.seldato.jlib.dialog.listener;

import java.util.Calendar;

/**
 * 日期/时间选择确认后的监听
 */
public interface OnModDateListener {
    /**
     * @param calendar 选择器当前的日历对象(不是副本)
     */
    void onModDate(Calendar calendar);
}
