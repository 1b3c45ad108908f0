// A small replacement for the xUtils library's PropertiesConfig, written from this app's callers.
package com.lidroid.xutils.util.config;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A config kept in the properties file "config.properties" in the app's files directory. Until
 * the first change is saved there, it holds the defaults shipped as the asset of that name.
 */
public class PropertiesConfig extends TextConfig {
    private static final String FILE_NAME = "config.properties";
    private final Properties properties = new Properties();

    private PropertiesConfig(Context context) {
        super(context);
    }

    public static PropertiesConfig getPropertiesConfig(Context context) {
        return new PropertiesConfig(context);
    }

    @Override
    public void loadConfig() {
        File file = new File(context.getFilesDir(), FILE_NAME);
        try (InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open(FILE_NAME)) {
            properties.clear();
            properties.load(in);
            loaded = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    @Override
    public void setString(String key, String value) {
        properties.setProperty(key, value);
        save();
    }

    @Override
    public void remove(String key) {
        properties.remove(key);
        save();
    }

    @Override
    public void clear() {
        properties.clear();
        save();
    }

    private void save() {
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME))) {
            properties.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
