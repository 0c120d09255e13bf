/*
 * Sets up process-wide shared objects when the Android application starts. It stores the
 * application context, copies the log switch into LogUtils, creates one Volley request queue and
 * configures the Universal Image Loader singleton. Other code reaches these through the static
 * getters, which return null until onCreate has run.
 */
package com.fenronor.framework;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fenronor.framework.utils.LogUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 用于做初始化操作
 *
 */
public class CarloanApplication extends Application {

    /**
     * Holds the application context rather than an activity, so it stays valid for the life of the
     * process.
     */
    private static Context context = null;

    public static boolean IS_LOG = true;

    public static RequestQueue mRequestQueue = null;

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        // The value is copied once at startup, so changing IS_LOG after onCreate does not change
        // LogUtils.isLog.
        LogUtils.isLog = IS_LOG;
        mRequestQueue = Volley.newRequestQueue(context);
        initImageLoader(context);
    }

    /**
     * 获取应用的上下文对象Context
     */
    public static Context getContext() {

        return context;
    }

    /**
     * 初始化Universal-Image-Loader
     *
     * @param context 上下文对象Context
     */
    public static void initImageLoader(Context context) {
        // The loader threads run at priority 3 (NORM_PRIORITY 5 minus 2). LIFO order means the
        // most recently requested images load first, and disk cache file names are MD5 hashes of
        // the image keys.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * 获取创建好的请求队列用于Volley加载网络数据
     */
    public static RequestQueue getRequestQueue() {

        return mRequestQueue;
    }

}
