// A small replacement for the xUtils library's DbModel, written from this app's callers.
package com.lidroid.xutils.db.table;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a raw query, column name to value as text.
 */
public class DbModel {
    private final Map<String, String> values = new HashMap<>();

    public void add(String column, String value) {
        values.put(column, value);
    }

    public String getString(String column) {
        return values.get(column);
    }

    public int getInt(String column) {
        return Integer.parseInt(values.get(column));
    }
}
