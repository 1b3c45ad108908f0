// A small replacement for the xUtils library's DbException, written from this app's callers.
package com.lidroid.xutils.exception;

/**
 * Checked failure of a DbUtils call; the cause is the SQLite or reflection error.
 */
public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
