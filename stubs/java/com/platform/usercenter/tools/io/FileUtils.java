package com.platform.usercenter.tools.io;

import java.io.File;

/**
 * Stand-in for the account SDK's file helper (com.platform.usercenter.tools, not served): deletes
 * a file, or a folder with everything in it.
 */
public final class FileUtils {
    private FileUtils() {
    }

    public static boolean deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return file.delete();
    }
}
