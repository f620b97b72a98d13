package com.seldato.jlib.tool;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * View工具
 */
public class ViewUtils {

    /** 同一个View两次点击的最小间隔(毫秒) */
    private static final long CLICK_INTERVAL = 500;

    /**
     * Last click time per view. Kept here rather than in the view's tag, which adapters use for
     * the row position.
     */
    private static final Map<View, Long> lastClicks = new WeakHashMap<View, Long>();

    /**
     * 防止重复点击
     *
     * @return false:与上次点击同一View的间隔太短,应忽略本次点击
     */
    public static boolean isSingleClick(View view) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(view);
        if (last != null && now - last < CLICK_INTERVAL) {
            return false;
        }
        lastClicks.put(view, now);
        return true;
    }
}
