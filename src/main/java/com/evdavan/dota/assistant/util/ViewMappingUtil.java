package com.evdavan.dota.assistant.util;

import android.app.Activity;
import android.view.View;

import com.evdavan.dota.assistant.common.ViewMapping;

import java.lang.reflect.Field;

/**
 * 按 {@link ViewMapping} 注解绑定 view
 */
public class ViewMappingUtil {

	/**
	 * target 的类带 @ViewMapping 且 source 是 Activity 时，先把该布局设为 Activity 的内容；
	 * 然后把 target（及其父类）中带 @ViewMapping 的字段赋为 source 中对应 id 的 view，找不到时为 null
	 * 
	 * @param source Activity 或 View
	 */
	public static void mapView(Object target, Object source) {
		ViewMapping layout = target.getClass().getAnnotation(ViewMapping.class);
		if (layout != null && source instanceof Activity) {
			((Activity) source).setContentView(layout.id());
		}
		// Walks up the superclasses but stops at framework classes, so only fields declared in the
		// app are bound.
		for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewMapping mapping = field.getAnnotation(ViewMapping.class);
				if (mapping == null) {
					continue;
				}
				// source must be an Activity or a View. Anything else throws ClassCastException.
				View view = source instanceof Activity ? ((Activity) source).findViewById(mapping.id())
						: ((View) source).findViewById(mapping.id());
				// Needed for private fields.
				field.setAccessible(true);
				try {
					field.set(target, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
