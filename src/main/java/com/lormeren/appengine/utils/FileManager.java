package com.lormeren.appengine.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileManager {

    /**
     * The raw resource as UTF-8 text, or null when it can't be read.
     */
    public static String readRawTextFile(Context context, int rawResId) {
        try {
            return readText(context.getResources().openRawResource(rawResId));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text, and closes it.
     */
    public static String readText(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
