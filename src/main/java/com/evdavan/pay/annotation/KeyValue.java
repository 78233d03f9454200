/*
 * Declares an annotation that pairs a key string with a value string, kept at runtime so
 * reflection can read it from fields and types.
 */
package com.evdavan.pay.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface KeyValue {
    String key();

    String value();
}
