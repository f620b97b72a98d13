/*
 * Converts dates both ways by pairing a UTC GregorianCalendar with an ICU ChineseCalendar in GMT.
 * One side sets a day's instant and the other reads its fields from the same millis. firstDay
 * builds a lunar month's first day and is shared with ChinaDate.
 */
package com.seldato.jlib.tool.calendar;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 公历与阴历互相换算,由android.icu.util.ChineseCalendar计算(按北京时间的日界)。
 */
public final class LunarSolarConverter {

    /** ChineseCalendar的EXTENDED_YEAR减去此数即为正月初一所在的公历年 */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    /** Both calendars use UTC so that a day maps to the same day on the other side. */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private LunarSolarConverter() {
    }

    public static Lunar solarToLunar(Solar solar) {
        Calendar g = new GregorianCalendar(UTC);
        // clear drops the current time of day, so the instant is that day's midnight in UTC.
        g.clear();
        g.set(solar.solarYear, solar.solarMonth - 1, solar.solarDay);
        ChineseCalendar c = new ChineseCalendar(android.icu.util.TimeZone.GMT_ZONE);
        c.setTimeInMillis(g.getTimeInMillis());

        Lunar lunar = new Lunar();
        lunar.lunarYear = c.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
        // ICU months are 0-based, hence +1 here and -1 in firstDay.
        lunar.lunarMonth = c.get(ChineseCalendar.MONTH) + 1;
        lunar.lunarDay = c.get(ChineseCalendar.DAY_OF_MONTH);
        lunar.isleap = c.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        return lunar;
    }

    /**
     * 阴历转公历。日超过该月天数时取该月最后一天(如小月的三十按廿九算)。
     */
    public static Solar lunarToSolar(Lunar lunar) {
        ChineseCalendar c = firstDay(lunar.lunarYear, lunar.lunarMonth, lunar.isleap);
        // The clamp reads the length while the calendar still holds the month's first day, then
        // sets the day.
        c.set(ChineseCalendar.DAY_OF_MONTH, Math.min(lunar.lunarDay, c.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)));
        Calendar g = new GregorianCalendar(UTC);
        // Reading the same instant on the UTC Gregorian side gives the solar fields.
        g.setTimeInMillis(c.getTimeInMillis());

        Solar solar = new Solar();
        solar.solarYear = g.get(Calendar.YEAR);
        solar.solarMonth = g.get(Calendar.MONTH) + 1;
        solar.solarDay = g.get(Calendar.DAY_OF_MONTH);
        return solar;
    }

    /**
     * 阴历某月的初一
     */
    static ChineseCalendar firstDay(int lunarYear, int lunarMonth, boolean leap) {
        ChineseCalendar c = new ChineseCalendar(android.icu.util.TimeZone.GMT_ZONE);
        // clear resets every field, so no leftover current-date fields mix with those set below.
        c.clear();
        c.set(ChineseCalendar.EXTENDED_YEAR, lunarYear + EXTENDED_YEAR_OFFSET);
        c.set(ChineseCalendar.MONTH, lunarMonth - 1);
        // 1 picks the leap month that follows month lunarMonth.
        c.set(ChineseCalendar.IS_LEAP_MONTH, leap ? 1 : 0);
        c.set(ChineseCalendar.DAY_OF_MONTH, 1);
        return c;
    }
}
