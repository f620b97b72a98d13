/*
 * Mutable holder for one Gregorian date, filled field by field.
 */
package com.seldato.jlib.tool.calendar;

/**
 * 公历日期,月份为1~12
 */
public class Solar {
    public int solarYear;
    public int solarMonth;
    public int solarDay;
}
