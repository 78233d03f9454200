/*
 * Sets every field declared on the target's own class that carries KeyValue to the view found by
 * id, where the id is resolved from the annotation's key as the resource name and its value as the
 * resource type in the view's package. Superclass fields are not scanned.
 */
package com.evdavan.pay.util;

import android.content.Context;
import android.view.View;

import com.evdavan.pay.annotation.KeyValue;

import java.lang.reflect.Field;

public final class ViewInjector {

    public static void injectViews(Object target, View view) {
        Class<?> clazz = target.getClass();
        Context context = view.getContext();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            KeyValue keyValue = field.getAnnotation(KeyValue.class);
            if (keyValue != null) {
                try {
                    String key = keyValue.key();
                    String value = keyValue.value();
                    int id = context.getResources().getIdentifier(key, value, context.getPackageName());
                    field.setAccessible(true);
                    field.set(target, view.findViewById(id));
                } catch (Exception e) {
                    // Any failure in the lookup or the assignment, such as a field type that does
                    // not fit the view found, is rethrown with the key in the message.
                    throw new RuntimeException(keyValue.key() + " map error!");
                }
            }
        }
    }
}
