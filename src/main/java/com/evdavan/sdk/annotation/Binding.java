/*
 * Runtime-retained annotation for fields and types, carrying a required name plus optional
 * description and type that default to empty strings.
 */
package com.evdavan.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Binding {

	/**
	 * 所注解属性的名称
	 */
	String name();
	
	/**
	 * 所注解属性的描述
	 */
	String description() default "";

	/**
	 * 所注解属性的资源类型，未写时取 description
	 */
	String type() default "";
	
}
