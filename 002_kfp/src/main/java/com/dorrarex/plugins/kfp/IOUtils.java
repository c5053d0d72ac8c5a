package com.dorrarex.plugins.kfp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers for KFP_plugin
 */
final class IOUtils {

    private static final String CHARSET = "UTF-8";
    private static final int BUFFER_SIZE = 4096;

    private IOUtils() {
    }

    /**
     * Reads the whole file as UTF-8 text. A missing or unreadable file throws IOException.
     */
    static String getFileData(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString(CHARSET);
        } finally {
            in.close();
        }
    }
}
