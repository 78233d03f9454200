/*
 * Reflection walks the target's class chain, reads each @Binding, resolves the resource id at run
 * time and assigns the found view. Nothing is cached, so each call repeats every lookup.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.view.View;

import com.evdavan.sdk.annotation.Binding;

import java.lang.reflect.Field;

/**
 * 按 @Binding 把视图注入字段：name 为资源名，type（未写时取 description）为资源类型，在应用包内
 * 用 getIdentifier 查找。父类声明的字段一并注入；在给定视图中找不到的字段保持原值，所以同一对象可以
 * 分几次从不同视图注入。各个入口做同一件事。
 */
public final class ViewInjector {

	public static void inject(Object target, View view) {
		Context context = view.getContext();
		// The walk stops at Object or at the first class whose name starts with android., so
		// fields declared in framework classes are never scanned.
		for (Class<?> c = target.getClass(); c != Object.class && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Binding binding = field.getAnnotation(Binding.class);
				if (binding == null) {
					continue;
				}
				String type = binding.type().length() > 0 ? binding.type() : binding.description();
				View found = view.findViewById(context.getResources().getIdentifier(binding.name(), type, context.getPackageName()));
				if (found != null) {
					try {
						// setAccessible lets private fields, such as those in ViewHolder classes,
						// be set.
						field.setAccessible(true);
						field.set(target, found);
					} catch (IllegalAccessException e) {
						// A field whose type can't hold the view makes set throw
						// IllegalArgumentException, which is not caught here.
						throw new RuntimeException(binding.name() + " map error!", e);
					}
				}
			}
		}
	}

	public static void injectViews(Object target, View view) {
		inject(target, view);
	}

	public static void injectAll(Object target, View view) {
		inject(target, view);
	}

	public static void injectWithSuperclass(Object target, View view) {
		inject(target, view);
	}

	public static void injectLayout(Object target, View view) {
		inject(target, view);
	}

	public static void injectContent(Object target, View view) {
		inject(target, view);
	}
}
