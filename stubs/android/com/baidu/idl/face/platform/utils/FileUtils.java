package com.baidu.idl.face.platform.utils;

import java.io.File;

/**
 * Stand-in for the face-detection library's file helper.
 */
public class FileUtils {

    /**
     * Deletes a file, or a directory with everything in it. True when nothing is left.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }
}
