/*
 * Mutable holder for one lunar date, filled field by field.
 */
package com.seldato.jlib.tool.calendar;

/**
 * 阴历日期:年为正月初一所在的公历年,月份为1~12,闰月与其前一个月同号并置isleap
 */
public class Lunar {
    public boolean isleap;
    public int lunarYear;
    public int lunarMonth;
    public int lunarDay;
}
