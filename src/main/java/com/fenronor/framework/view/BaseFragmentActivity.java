/*
 * Activity subclass that only adds an unset TAG field.
 */
package com.fenronor.framework.view;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {

    public String TAG = null;
}
