package com.garvanex.live.util;

import java.io.File;

public class FileUtil {

    /**
     * Deletes the folder at path with everything in it; false when nothing was there to delete.
     */
    public static boolean DeleteFolder(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
