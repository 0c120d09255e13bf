package com.fenronor.framework.view.annotation;

import com.fenronor.framework.view.ResType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ClassName: ResInject
 * @Description: 资源注入: 如 LabelTextSize="15.2"
 * 
 * 例子:
 * 		建_bool.xml, 并定文资源
 * 
 * 		@ResInject(id = R.bool.test, type = ResType.Boolean)
 *      public boolean test;
 * 
 */
 
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ResInject {
	// Both are required. Ids below 1 make ResLoader.loadRes return null, and type picks the getter
	// there.
	public int id();

	// Must match the field's type, e.g. Boolean for a boolean field.
	public ResType type();
}
