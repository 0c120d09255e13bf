/*
 * Field annotation that is retained at runtime and holds one string. The string has no default, so
 * every use must supply it.
 */
package com.fenronor.framework.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ClassName: PreferenceInject
 * @Description: sharedPreference注入
 * 
 * 
 * 		用法：
 *         @PreferenceInject("")
 *         private SharedPreferences sp;
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface PreferenceInject {
	public String value();
}
