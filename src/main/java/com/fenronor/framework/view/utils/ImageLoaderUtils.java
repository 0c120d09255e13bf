/*
 * Gives the shared Universal Image Loader instance, configuring it once through the application,
 * and builds display options with placeholders and a fade.
 */
package com.fenronor.framework.view.utils;

import android.content.Context;

import com.fenronor.framework.CarloanApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageLoaderUtils {

	/** The shared loader, configured by CarloanApplication if nothing has done so yet. */
	public static ImageLoader initImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			// The application context is passed so the shared setup is never handed an activity.
			CarloanApplication.initImageLoader(context.getApplicationContext());
		}
		return imageLoader;
	}

	public static DisplayImageOptions getFadeOptions(int loadingImage, int errorImage, int emptyImage) {
		// The three arguments are drawable resource ids; images are cached in memory and on disc
		// and fade in over 300 ms.
		return new DisplayImageOptions.Builder().showStubImage(loadingImage).showImageOnFail(errorImage)
				.showImageForEmptyUri(emptyImage).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}
}
