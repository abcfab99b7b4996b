/*
 * Loads a properties resource from the app's raw resources once, at construction, and then answers
 * key lookups from the in-memory table.
 */
package com.example.menhoo.toollibrary.common.io;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取 raw 目录下的 properties 配置文件(UTF-8)
 */
public class ReadProperties {

    private Properties properties = new Properties();

    public ReadProperties(Context context, int rawResId) throws IOException {
        InputStream in = context.getResources().openRawResource(rawResId);
        try {
            // The stream is read through a UTF-8 reader because Properties.load(InputStream) would
            // decode the bytes as ISO-8859-1.
            properties.load(new InputStreamReader(in, "UTF-8"));
        } finally {
            in.close();
        }
    }

    public String getValue(String key) {
        // Returns null for a key that is not in the file.
        return properties.getProperty(key);
    }
}
