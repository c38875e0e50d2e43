/*
 * One static helper that empties a folder tree.
 */
package com.lorvitor.uniplugin.wmarkcamera.utils;

import java.io.File;

public class CommonUtils {

    /**
     * 清空文件夹：删除其中所有文件和子文件夹，文件夹本身保留
     */
    public static void deleteAllFiles(File root) {
        File[] files = root.listFiles();
        // Null when root is no directory or unreadable.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children go first because deleting a non-empty directory fails.
                deleteAllFiles(file);
            }
            file.delete();
        }
    }
}
