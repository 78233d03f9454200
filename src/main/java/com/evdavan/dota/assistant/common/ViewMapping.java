/*
 * Annotation carrying an int id, kept at run time and allowed on fields and types so reflection
 * can read it.
 */
package com.evdavan.dota.assistant.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, java.lang.annotation.ElementType.TYPE})
public @interface ViewMapping {
    public int id();
}
