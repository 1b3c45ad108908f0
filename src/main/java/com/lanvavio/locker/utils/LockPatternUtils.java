package com.lanvavio.locker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the gesture password. Only the MD5 of the pattern (its cells as digits 0-8 in drawing
 * order) is stored, never the pattern itself.
 */
public class LockPatternUtils {
    private static final String KEY_PATTERN = "pattern_hash";
    private final SharedPreferences preferences;

    public LockPatternUtils(Context context) {
        preferences = context.getSharedPreferences("lock_pattern", Context.MODE_PRIVATE);
    }

    public boolean savedPatternExists() {
        return preferences.contains(KEY_PATTERN);
    }

    public void saveLockPattern(String pattern) {
        preferences.edit().putString(KEY_PATTERN, MD5Util.encrypt(pattern)).apply();
    }

    public boolean checkPattern(String pattern) {
        return MD5Util.encrypt(pattern).equals(preferences.getString(KEY_PATTERN, null));
    }

    public void clearLock() {
        preferences.edit().remove(KEY_PATTERN).apply();
    }
}
