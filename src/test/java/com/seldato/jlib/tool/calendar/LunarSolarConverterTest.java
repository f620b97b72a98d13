/*
 * Converts each fixed solar/lunar pair solar-to-lunar and back, and checks ChinaDate's month
 * lengths for 2023 and 2020. Both conversions must match, so each vector is a round trip. The
 * vector string is the assertion message, which names the failing case.
 */
package com.seldato.jlib.tool.calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Vectors from lunar-oracle.txt (computed with the platform's Chinese calendar, China day
 * boundaries): "solar = lunar", a trailing L marks a leap month.
 */
@RunWith(RobolectricTestRunner.class)
public class LunarSolarConverterTest {

    private static final String[] VECTORS = {
            "1950-1-1 = 1949-11-13", "1950-2-16 = 1949-12-30", "1950-2-17 = 1950-1-1",
            "1985-2-19 = 1984-12-30", "2020-5-22 = 2020-4-30", "2020-5-23 = 2020-4-1L",
            "2020-6-20 = 2020-4-29L", "2020-6-21 = 2020-5-1", "2023-1-21 = 2022-12-30",
            "2023-3-21 = 2023-2-30", "2023-3-22 = 2023-2-1L", "2023-4-20 = 2023-3-1",
            "2024-2-29 = 2024-1-20", "2034-1-1 = 2033-11-11L", "2051-2-10 = 2050-12-29",
    };

    @Test
    public void convertsBothWaysAsTheOracleSays() {
        for (String vector : VECTORS) {
            String[] sides = vector.split(" = ");
            String[] s = sides[0].split("-");
            Solar solar = new Solar();
            solar.solarYear = Integer.parseInt(s[0]);
            solar.solarMonth = Integer.parseInt(s[1]);
            solar.solarDay = Integer.parseInt(s[2]);
            Lunar lunar = LunarSolarConverter.solarToLunar(solar);
            // A leap month shows as a trailing L, as in "2020-4-1L".
            assertEquals(vector, sides[1], lunar.lunarYear + "-" + lunar.lunarMonth + "-" + lunar.lunarDay
                    + (lunar.isleap ? "L" : ""));
            // The lunar result, leap flag included, must convert back to the exact solar day it
            // came from.
            Solar back = LunarSolarConverter.lunarToSolar(lunar);
            assertEquals(vector, sides[0], back.solarYear + "-" + back.solarMonth + "-" + back.solarDay);
        }
    }

    @Test
    public void monthLengthsFollowTheOracle() {
        // 2023: 1:29 2:30 L2:29 3:29 ... 12:30; 2020: L4:29.
        assertEquals(29, ChinaDate.monthDays(2023, 1, false));
        assertEquals(30, ChinaDate.monthDays(2023, 2, false));
        assertEquals(29, ChinaDate.monthDays(2023, 2, true));
        assertEquals(30, ChinaDate.monthDays(2023, 12, false));
        assertEquals(29, ChinaDate.monthDays(2020, 4, true));
        // A day past the month's end is taken as its last day: 2023-1-30 -> 2023-1-29 (2023-2-19).
        Lunar lunar = new Lunar();
        lunar.lunarYear = 2023;
        lunar.lunarMonth = 1;
        lunar.lunarDay = 30;
        Solar solar = LunarSolarConverter.lunarToSolar(lunar);
        assertEquals("2023-2-19", solar.solarYear + "-" + solar.solarMonth + "-" + solar.solarDay);
    }
}
