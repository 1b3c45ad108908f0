// A small replacement for the xUtils library's Id annotation, written from this app's callers.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an entity's key field. Without it the field named "id" is the key. An int or long key
 * is assigned by the database on insert; any other key is the entity's own value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
