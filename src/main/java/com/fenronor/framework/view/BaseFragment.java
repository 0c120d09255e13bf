/*
 * Base fragment that keeps its host activity and Resources from onAttach and offers shortcuts for
 * starting activities.
 */
package com.fenronor.framework.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenronor.framework.CarloanApplication;

public abstract class BaseFragment extends Fragment {

	public Activity mActivity = null;
	public static String TAG = "BaseFragment";
	public Resources mResources = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A null activity leaves any earlier mActivity in place.
		if (activity != null) {
			mActivity = activity;
		}
		// Read after super.onAttach, while the fragment has a host.
		mResources = getResources();
	}


	/**
	 * 跳转
	 * @param cls
	 */
	public void start_Activity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(CarloanApplication.getContext(), cls);
		startActivity(intent);
	}

	/**
	 * 带Bundle的跳转
	 * @param cls
	 * @param key
	 * @param bun
	 */
	public void start_Activity(Class<?> cls, String key, Bundle bun) {
		Intent intent = new Intent();
		// Unlike the activity version, the caller picks the extra key.
		intent.putExtra(key, bun);
		intent.setClass(CarloanApplication.getContext(), cls);
		startActivity(intent);
	}
}
