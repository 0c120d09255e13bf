/*
 * Shows the about screen laid out in activity_about_iqianbang, and a tap on its title bar closes
 * the activity. The remaining BaseActivity hooks and onClick are empty, so the title bar's
 * listener is the only behaviour.
 */
package com.fenronor.view.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenronor.R;
import com.fenronor.framework.view.BaseActivity;
import com.fenronor.framework.view.annotation.ViewInject;

public class AboutIqianbangActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout about_iqianbang_title;
    @ViewInject(R.id.about_iqianbang_back)
    private ImageView back;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_about_iqianbang);
        about_iqianbang_title = (RelativeLayout) findViewById(R.id.about_iqianbang_title);
        // The whole title bar acts as the back control, calling finish() on any tap.
        about_iqianbang_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initViews() {

    }

    @Override
    public void setOnlistener() {

    }

    @Override
    public void onClick(View v) {

    }

}
