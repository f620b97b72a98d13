/*
 * Supplies lunar month and day names for pickers, plus the length of a lunar month. That length
 * comes from the ICU Chinese calendar through LunarSolarConverter.firstDay.
 */
package com.seldato.jlib.tool.calendar;

import android.icu.util.ChineseCalendar;

/**
 * 阴历月天数与显示文字
 */
public final class ChinaDate {

    private static final String[] MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] TENS = {"初", "十", "廿"};
    private static final String[] UNITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private ChinaDate() {
    }

    /**
     * 阴历某年某月(1~12)的天数,29或30
     *
     * @param leap true:该月之后的闰月
     */
    public static int monthDays(int lunarYear, int lunarMonth, boolean leap) {
        // getActualMaximum on the month's first day gives that month's length.
        return LunarSolarConverter.firstDay(lunarYear, lunarMonth, leap)
                .getActualMaximum(ChineseCalendar.DAY_OF_MONTH);
    }

    /**
     * 月份显示文字,下标i为i+1月:正月…腊月
     */
    public static String[] initLunarMonthDisplay() {
        // Returns a copy, so callers cannot change the shared names.
        return MONTHS.clone();
    }

    /**
     * 日显示文字,下标d-1为d日:初一…初十、十一…二十、廿一…三十
     */
    public static String[] initLunarDayDisplay() {
        String[] days = new String[30];
        for (int d = 1; d <= 30; d++) {
            // The tens prefix comes from (d - 1) / 10 and the unit from d % 10, so 10 gives 初十 and
            // 21 gives 廿一. The pattern would give 十十 for 20 and 廿十 for 30, so those two are
            // spelled out.
            days[d - 1] = d == 20 ? "二十" : d == 30 ? "三十" : TENS[(d - 1) / 10] + UNITS[d % 10];
        }
        return days;
    }
}
