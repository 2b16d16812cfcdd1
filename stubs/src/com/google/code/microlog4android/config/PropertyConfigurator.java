/*
 * Replacement for microlog4android's PropertyConfigurator (not served): reads assets/microlog.properties.
 * The logger always writes through android.util.Log, so the file is only read.
 */
package com.google.code.microlog4android.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyConfigurator {

    private final Context context;
    private final Properties properties = new Properties();

    private PropertyConfigurator(Context context) {
        this.context = context;
    }

    public static PropertyConfigurator getConfigurator(Context context) {
        return new PropertyConfigurator(context);
    }

    public void configure() {
        try {
            InputStream in = context.getAssets().open("microlog.properties");
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // no configuration: the defaults stay
        }
    }
}
