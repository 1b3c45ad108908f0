package com.lidroid.xutils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 映射对象中目标字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface XField {

    /**
     * 字段名, 默认字段名
     */
    String name() default "";

    /**
     * 默认值
     */
    String defaultValue() default "";

}
