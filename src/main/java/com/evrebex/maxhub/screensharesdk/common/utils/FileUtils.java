package com.evrebex.maxhub.screensharesdk.common.utils;

import java.io.File;

/**
 * File helpers for the photo cache.
 */
public class FileUtils {

    /**
     * @return true when the directory exists afterwards
     */
    public static boolean createOrExistsDir(String dirPath) {
        File dir = new File(dirPath);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    public static boolean isFileExists(String filePath) {
        return new File(filePath).exists();
    }

    /**
     * Deletes everything inside the directory and keeps the directory itself.
     *
     * @return true when all was deleted
     */
    public static boolean deleteAllInDir(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return false;
        }
        boolean result = true;
        for (File file : files) {
            result &= delete(file);
        }
        return result;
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
