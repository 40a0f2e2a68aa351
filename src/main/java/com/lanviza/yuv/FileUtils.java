package com.lanviza.yuv;

import android.util.Log;

import com.lanviza.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-file reads and writes for saved crash reports.
 */
public class FileUtils {

    /**
     * The file's text, decoded with the platform charset that String.getBytes() encodes with.
     */
    public static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // Decoded with the platform default charset, so text round-trips only if it was
            // written with that same charset.
            return new String(bytes.toByteArray());
        } finally {
            // Closed in finally, so a read error does not leave the stream open.
            in.close();
        }
    }

    /**
     * Creates or overwrites the file with the bytes. Errors are logged, not thrown.
     */
    public static void write(File file, byte[] data) {
        try {
            // An existing file is truncated. If the parent folder is missing, the open fails and
            // the failure is only logged.
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                // A failing write or close is only logged, and the file may then hold part of the
                // data.
                out.close();
            }
        } catch (IOException e) {
            Log.e(Constants.TAG, "Could not write " + file.getAbsolutePath(), e);
        }
    }
}
