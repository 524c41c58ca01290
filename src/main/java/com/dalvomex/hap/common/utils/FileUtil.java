package com.dalvomex.hap.common.utils;

import java.text.DecimalFormat;

public class FileUtil {

    /**
     * A byte count for display: 512 gives "512B", 1536 gives "1.50KB", then MB and GB.
     */
    public static String CalculateFileSizeForDisplay(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1073741824) {
            return df.format(size / 1048576.0) + "MB";
        }
        return df.format(size / 1073741824.0) + "GB";
    }
}
