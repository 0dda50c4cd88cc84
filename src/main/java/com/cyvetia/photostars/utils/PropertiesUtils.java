/*
 * Loads a named properties file from the app's assets, with one public helper per file. Any
 * IOException, including a missing file, is printed and swallowed. Callers therefore always get a
 * Properties object, possibly empty, and getProperty may return null.
 */
package com.cyvetia.photostars.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Reads the property files from src/main/assets. */
public class PropertiesUtils {

    public static Properties getUrlsProps(Context context) {
        return load(context, "urls.properties");
    }

    public static Properties getSysProps(Context context) {
        return load(context, "sys.properties");
    }

    private static Properties load(Context context, String fileName) {
        Properties props = new Properties();
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                props.load(in);
            } finally {
                // Runs in finally so the stream is released even when load throws.
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return props;
    }

}
