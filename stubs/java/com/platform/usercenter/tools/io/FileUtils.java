package com.platform.usercenter.tools.io;

import java.io.File;

/**
 * Stand-in for the vendor account library's file helper: deletes a file or a folder with all it
 * holds.
 */
public class FileUtils {
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }
}
