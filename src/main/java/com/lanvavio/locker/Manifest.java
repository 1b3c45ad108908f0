/*
 * Declares the custom permission name used for JPush messages.
 */
package com.lanvavio.locker;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.lanvavio.locker.permission.JPUSH_MESSAGE";

    }
}
