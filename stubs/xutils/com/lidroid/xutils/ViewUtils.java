/*
 * Replacement for xUtils 2.x (not served by any registry): view injection. Sets each field
 * annotated with the app's ViewInject to the view of that id, looked up inside parentId's view
 * when one is given.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.fenronor.framework.view.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * Walks the activity's classes up to Activity and sets each ViewInject field, to null when the
 * view isn't found.
 */
public class ViewUtils {

    public static void inject(Activity activity) {
        for (Class<?> type = activity.getClass(); type != null && type != Activity.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = inject.parentId() == 0 ? activity.findViewById(inject.value())
                        : activity.findViewById(inject.parentId()).findViewById(inject.value());
                try {
                    field.setAccessible(true);
                    field.set(activity, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
