/*
 * Formats epoch milliseconds as text with a pattern.
 */
package com.seldato.jlib.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 毫秒转为字符串(默认时区),如 long2String(t, "yyyy-MM-dd HH:mm:ss") 得 "2000-01-01 08:30:00"
     */
    public static String long2String(long millis, String pattern) {
        // A fresh formatter per call shares no SimpleDateFormat state between threads.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
