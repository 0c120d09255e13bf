/*
 * Base activity that sets up the window, calls three abstract hooks in a fixed order from
 * onCreate, and offers shortcuts for starting other activities. onCreate runs InitWindow, then
 * setContentLayout, caches Resources, initializes LogUtils, and only then calls initViews and
 * setOnlistener, so subclasses can look up views and attach listeners once the layout is set.
 */
package com.fenronor.framework.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.fenronor.framework.CarloanApplication;
import com.fenronor.framework.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * 是否全屏, 默认都是非全屏显示
	 */

	protected boolean isWindowUI = false;
	/**
	 * Both flags are read once in InitWindow, so a subclass must change them before super.onCreate
	 * runs.
	 */
	protected boolean IS_NO_TITLE = true;

	public String TAG = "BaseActivity";
	public Resources mResources = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public abstract void setContentLayout();
	public abstract void initViews();
	public abstract void setOnlistener();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so InitWindow has to run
		// before setContentLayout.
		InitWindow();
		setContentLayout();
		mResources = getResources();
		LogUtils.init(this);
		initViews();// 控件初始化
		setOnlistener();
	}

	/**
	 * 定义窗口的类型
	 */
	protected void InitWindow() {

		// With the defaults only the title bar is removed; fullscreen applies only when
		// IS_NO_TITLE is false and isWindowUI is true.
		if (IS_NO_TITLE) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			if (isWindowUI) {
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);// 窗口样式
			}
		}

	}

	protected void start_Activity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(CarloanApplication.getContext(), cls);
		startActivity(intent);
	}

	protected void start_Activity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		// The bundle always travels under the fixed key "Data".
		intent.putExtra("Data", bundle);
		intent.setClass(CarloanApplication.getContext(), cls);
		startActivity(intent);
	}

}
