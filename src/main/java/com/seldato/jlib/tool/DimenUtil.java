/*
 * Converts dp to pixels with the display density.
 */
package com.seldato.jlib.tool;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DimenUtil {

    /**
     * dp转px,如密度为3时60dp为180px
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10.5 dp at density 1.5 gives
        // 16.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
