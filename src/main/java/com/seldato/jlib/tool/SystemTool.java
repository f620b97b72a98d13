/*
 * Reads this app's version name and code from its own PackageInfo. A failed lookup gives "" or 0
 * instead of an exception.
 */
package com.seldato.jlib.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 系统信息
 */
public class SystemTool {

    /**
     * 应用版本名,如"1.6.7";取不到时返回""
     */
    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A missing versionName is also mapped to "", so callers never get null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 应用版本号;取不到时返回0
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask for no extra package data, only the basic fields read above.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
