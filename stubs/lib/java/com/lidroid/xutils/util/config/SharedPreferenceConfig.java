// A small replacement for the xUtils library's SharedPreferenceConfig, written from this app's callers.
package com.lidroid.xutils.util.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A config kept in the app's shared preferences file "config"; each change is written at once.
 */
public class SharedPreferenceConfig extends TextConfig {
    private SharedPreferences preferences;

    private SharedPreferenceConfig(Context context) {
        super(context);
    }

    public static SharedPreferenceConfig getPreferenceConfig(Context context) {
        return new SharedPreferenceConfig(context);
    }

    @Override
    public void loadConfig() {
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        loaded = true;
    }

    @Override
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void setString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    @Override
    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    @Override
    public void clear() {
        preferences.edit().clear().commit();
    }
}
