// A small replacement for the xUtils library's Selector, written from this app's callers.
package com.lidroid.xutils.db.sqlite;

/**
 * A query on one entity class with at most one condition "column op ?"; the value is bound.
 */
public class Selector {
    public final Class<?> entityType;
    public String column;
    public String op;
    public Object value;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        this.column = column;
        this.op = op;
        this.value = value;
        return this;
    }
}
