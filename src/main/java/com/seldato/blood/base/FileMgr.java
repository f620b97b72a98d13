/*
 * Picks the folder for downloaded apk files, preferring app-specific external storage.
 */
package com.seldato.blood.base;

import android.content.Context;

import java.io.File;

/**
 * Folders of the app's files.
 */
public class FileMgr {

    /**
     * 安装包下载目录（无结尾"/"）：外部存储的应用目录apk，不可用时为内部files/apk
     */
    public static String getApkPath(Context context) {
        File dir = context.getExternalFilesDir("apk");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "apk");
            // Only the internal fallback folder needs mkdirs; getExternalFilesDir creates its
            // folder itself.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
