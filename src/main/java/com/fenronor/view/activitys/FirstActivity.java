/*
 * Splash screen that fades an image in and then opens TabActivity. setContentLayout sets the
 * layout and injects firstimage, which initViews needs. initViews attaches a 3-second fade from
 * 30% to full opacity.
 */
package com.fenronor.view.activitys;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.fenronor.R;
import com.fenronor.framework.view.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.fenronor.framework.view.annotation.ViewInject;

/**
 * 欢迎页 动画
 */
public class FirstActivity extends BaseActivity {

	@ViewInject(R.id.firstimage)
	ImageView firstiamge;

	@Override
	public void initViews() {
		final Animation alphaAnimation = new AlphaAnimation(0.3f, 1f);
		alphaAnimation.setDuration(3000);
		// Keeps the image at full opacity once the fade ends.
		alphaAnimation.setFillAfter(true);
		// setAnimation runs the fade when the view is next drawn, not immediately.
		firstiamge.setAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the fade ends, the next screen opens and this one is finished, so back does
				// not return to the splash.
				start_Activity(TabActivity.class);
				finish();
			}
		});
	}

	@Override
	public void setOnlistener() {

	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_first);
		ViewUtils.inject(this);
	}

}
