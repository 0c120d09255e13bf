/*
 * Shows the review screen layout, with no views to set up and no listeners.
 */
package com.fenronor.view.activitys;

import com.fenronor.R;
import com.fenronor.framework.view.BaseActivity;

/**
 * 审核
 */
public class ExamineActivity extends BaseActivity {

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_examine);
	}

	@Override
	public void initViews() {

	}

	@Override
	public void setOnlistener() {
	}

}
