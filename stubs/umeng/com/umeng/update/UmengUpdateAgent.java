/*
 * Stand-in for the Umeng update service, which can't be had here: it checks nothing and offers no
 * update, so the app's calls run through.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * update only logs a line with the stored Wi-Fi flag.
 */
public class UmengUpdateAgent {

    private static boolean updateOnlyWifi = true;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "stand-in: no update service, no update (only Wi-Fi: " + updateOnlyWifi + ")");
    }
}
