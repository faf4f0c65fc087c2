package com.by.happydogup.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readFile2String(File file) {
        // A missing file is also an IOException and returns null. The stream is closed even when
        // reading fails.
        try (InputStream in = new FileInputStream(file)) {
            return Utils.readStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
