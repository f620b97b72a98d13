/*
 * Deletes a path's contents recursively, then the path itself unless it is a directory and flag is
 * false.
 */
package com.seldato.jlib.tool;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 删除文件或目录。文件总是删除;目录先删除其中的内容,flag为true时再删除目录本身。
     */
    public static void delFile(String path, boolean flag) {
        File file = new File(path);
        // listFiles is null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delFile(child.getPath(), true);
            }
        }
        if (flag || !file.isDirectory()) {
            file.delete();
        }
    }
}
