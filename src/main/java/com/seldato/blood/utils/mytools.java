/*
 * Turns hex text into decimal text; invalid hex throws NumberFormatException.
 */
package com.seldato.blood.utils;

public class mytools {

    /**
     * 十六进制字符串转十进制字符串，如"5a"为"90"
     */
    public static String deal16to10(String hex) {
        return String.valueOf(Integer.parseInt(hex, 16));
    }
}
