// A small replacement for the xUtils library's SqlInfo, written from this app's callers.
package com.lidroid.xutils.db.sqlite;

/**
 * A raw SQL statement with the values bound to its "?" placeholders.
 */
public class SqlInfo {
    public final String sql;
    public final Object[] bindArgs;

    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }
}
