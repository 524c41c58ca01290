package com.dalvomex.hap.trn.utils;

import java.io.File;

/**
 * Sizes and deletion of a file or a whole folder.
 */
public class FileUtil {
    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /**
     * The size of the file or folder in the unit of sizeType (SIZETYPE_B to SIZETYPE_GB); 0 when
     * it doesn't exist.
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        double size = getSize(new File(filePath));
        for (int i = SIZETYPE_B; i < sizeType; i++) {
            size /= 1024;
        }
        return size;
    }

    /**
     * The size of the file or folder for display, e.g. "1.50KB".
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        return com.dalvomex.hap.common.utils.FileUtil.CalculateFileSizeForDisplay(getSize(new File(filePath)));
    }

    /**
     * Deletes the file, or the folder with all it holds; true when nothing is left.
     */
    public static boolean deleteFileOrDirectory(String filePath) {
        return delete(new File(filePath));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    private static long getSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }
}
