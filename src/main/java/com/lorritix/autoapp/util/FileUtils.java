/*
 * Reads a file's size and turns a byte count into B, KB or MB text.
 */
package com.lorritix.autoapp.util;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /**
     * Size of the file in bytes, 0 when it does not exist.
     */
    public static long decodeFileLength(String filePath) {
        return new File(filePath).length();
    }

    public static String formatFileLength(long length) {
        if (length < 1024) {
            return length + "B";
        } else if (length < 1024 * 1024) {
            // For example, 1536 gives 1.5KB. Locale.US keeps the dot as the decimal separator.
            return String.format(Locale.US, "%.1fKB", length / 1024f);
        }
        return String.format(Locale.US, "%.1fMB", length / (1024f * 1024f));
    }
}
