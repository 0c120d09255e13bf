/*
 * Shows the join screen laid out in activity_about_join. The title bar's click listener, set right
 * after setContentView, calls finish() to close it, and the initViews and setOnlistener hooks are
 * empty.
 */
package com.fenronor.view.activitys;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenronor.R;
import com.fenronor.framework.view.BaseActivity;

public class AboutJoinActivity extends BaseActivity {
    private RelativeLayout join_title;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_about_join);
        join_title = (RelativeLayout) findViewById(R.id.join_title);
        join_title.setOnClickListener(new View.OnClickListener() {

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
}
