package com.fenronor.framework.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ClassName: ViewInject
 * @Description: ViewInject注入工具
 * 
 * 		用法:
 * 			@ViewInject(R.id.list_view)
 * 			private ListView listView;
 * 	 父View当前类中的某个组件, 如:
 *          @ViewInject(R.id.lay_select_all)
 *          public View layBottomView;
 * 			@ViewInject(parentId = R.id.lay_select_all, value = R.id.tv_select_id)
 *          public TextView   selectAllBtn;  ::-- 表示 layBottomView 组件下的 tv_select_id 组件
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ViewInject {
    public int value();

    // 0 means no parent. A nonzero parentId means value is looked up inside the view with that id,
    // as in the usage above.
    public int parentId() default 0;
}
