/*
 * Hosts four tabs whose fragments share the content container, and keeps the stored user token
 * renewed while the screen lives. setContentLayout injects the tab icons, takes the fragment
 * manager and starts periodic refresh broadcasts. initViews registers the broadcast receiver and
 * opens the first tab, chosen by a static flag and an "onback" extra. Taps then go through
 * setTabSelection, which resets the icons, hides every fragment it holds and adds or shows the
 * chosen one. Each refresh broadcast makes the receiver request a new token and write it back to
 * shared preferences, and onDestroy undoes the receiver, pending requests and refresh in turn.
 */
package com.fenronor.view.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenronor.R;
import com.fenronor.bean.Status;
import com.fenronor.constants.Constants;
import com.fenronor.framework.CarloanApplication;
import com.fenronor.framework.utils.AppUtils;
import com.fenronor.framework.utils.FileUtils;
import com.fenronor.framework.utils.LogUtils;
import com.fenronor.framework.utils.NetWorkUtils;
import com.fenronor.framework.utils.SharedPreferencesUtils;
import com.fenronor.framework.utils.StringUtils;
import com.fenronor.framework.view.BaseActivity;
import com.fenronor.utils.RefreshUtils;
import com.fenronor.utils.service.RefreshService;
import com.fenronor.view.fragment.ApplyFragment;
import com.fenronor.view.fragment.MainFragment;
import com.fenronor.view.fragment.MoreFragment;
import com.fenronor.view.fragment.QueryFragment;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.fenronor.framework.view.annotation.ViewInject;
import com.umeng.update.UmengUpdateAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TabActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = "TabActivity";
	/**
	 * Action string shared by the refresh start and stop calls, the receiver's IntentFilter and
	 * the action check in onReceive; all of them must use the same value or broadcasts are never
	 * matched.
	 */
	public static String REFRESH_RECEIVER = "com.fenronor.utils.service.RefreshService";
	/**
	 * Fragment references stay null until their tab is first chosen; hideFragments hides only the
	 * ones that are set.
	 */
	private MainFragment mMainFragment = null;
	private ApplyFragment mApplyFragment = null;
	private QueryFragment mQueryFragment = null;
	private MoreFragment mMoreFragment = null;
	@ViewInject(R.id.main_fragment)
	private ImageView main;
	@ViewInject(R.id.apply_fragment)
	private ImageView apply;
	@ViewInject(R.id.query_fragment)
	private ImageView query;
	@ViewInject(R.id.more_fragment)
	private ImageView more;
	/**
	 * Registered in initReceiver and unregistered in onDestroy.
	 */
	private RefreshReceiver receiver = null;

	/**
	 * Set in setContentLayout; used as the Context by the receiver, the exit toast and onRestart.
	 */
	private Activity mActivity = null;
	FragmentManager fragmentManager = null;
	/**
	 * Armed by the first back press and cleared by a timer 2000 ms later; a second press while it
	 * is true finishes the activity.
	 */
	private boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 友盟自动更新，不限于WiFi网络
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
	}

	/**
	 * 设置布局
	 */
	@Override
	public void setContentLayout() {
		// Must run before initViews and setOnlistener, which use the injected icon views and the
		// fragmentManager set here.
		setContentView(R.layout.activity_tab);
		mActivity = this;
		ViewUtils.inject(this);
		fragmentManager = getSupportFragmentManager();
		// Starts periodic broadcasts with the REFRESH_RECEIVER action, which the receiver
		// registered in initViews turns into token refresh requests.
		RefreshUtils.startRefrsh(mActivity, 1, RefreshService.class,
				REFRESH_RECEIVER);
	}

	/**
	 * 实例化视图
	 */
	@Override
	public void initViews() {
		initReceiver();
		Intent intent = getIntent();
		// The static flag decides whether the "onback" extra is read at all; when it is false the
		// main tab opens whatever the intent carries.
		if (intent != null && Constants.Select_Fragment.APPLY_SELECT) {

			// A missing "onback" key yields getInt's default of 0, which falls to the default case
			// below.
			int what = intent.getExtras().getInt("onback");
			LogUtils.iWithTag(TAG, "what ==" + what);
			// Example: onback 10 opens the apply tab, 11 the query tab, anything else the main
			// tab; every branch clears the static flag so later launches start on main.
			switch (what) {
			case 10:
				setTabSelection(Constants.Select_Fragment.APPLY_FRAGMENT);
				Constants.Select_Fragment.APPLY_SELECT = false;
				break;
			case 11:
				setTabSelection(Constants.Select_Fragment.QUERY_FRAGMENT);
				Constants.Select_Fragment.APPLY_SELECT = false;
				break;

			default:
				setTabSelection(Constants.Select_Fragment.MAIN_FRAGMENT);
				Constants.Select_Fragment.APPLY_SELECT = false;
				break;
			}

		} else {
			setTabSelection(Constants.Select_Fragment.MAIN_FRAGMENT);
		}
	}

	private void initReceiver() {
		receiver = new RefreshReceiver();
		// The filter accepts only the refresh action, and onReceive checks that action again
		// before acting.
		IntentFilter intentFilter = new IntentFilter(REFRESH_RECEIVER);
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * 设置监听器
	 */
	@Override
	public void setOnlistener() {
		main.setOnClickListener(this);
		apply.setOnClickListener(this);
		query.setOnClickListener(this);
		more.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_fragment:
			setTabSelection(Constants.Select_Fragment.MAIN_FRAGMENT);
			break;
		case R.id.apply_fragment:
			setTabSelection(Constants.Select_Fragment.APPLY_FRAGMENT);
			break;
		case R.id.query_fragment:
			setTabSelection(Constants.Select_Fragment.QUERY_FRAGMENT);
			break;
		case R.id.more_fragment:
			setTabSelection(Constants.Select_Fragment.MORE_FRAGMENT);
			break;

		default:
			break;
		}

	}

	/**
	 * 每次选中之前先清楚掉上次的选中状态
	 */
	private void setTabSelection(int index) {
		// Resets all icons, then hides every held fragment in the same transaction that adds or
		// shows the chosen one, so only the chosen fragment is visible after commit.
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case Constants.Select_Fragment.MAIN_FRAGMENT:
			select_Tab(Constants.SELECT_TAB.TAB_1);
			// Main, apply and more get a new fragment on every selection; the field then points at
			// the newest instance, which is the one hideFragments hides next time.
			mMainFragment = new MainFragment();
			transaction.add(R.id.content, mMainFragment);
			break;

		case Constants.Select_Fragment.APPLY_FRAGMENT:
			select_Tab(Constants.SELECT_TAB.TAB_2);
			mApplyFragment = new ApplyFragment();
			transaction.add(R.id.content, mApplyFragment);
			break;
		case Constants.Select_Fragment.QUERY_FRAGMENT:
			select_Tab(Constants.SELECT_TAB.TAB_3);
			// Only the query tab keeps a single instance: it is added once and shown on later
			// selections, so its state carries across tab switches.
			if (mQueryFragment == null) {
				mQueryFragment = new QueryFragment();
				transaction.add(R.id.content, mQueryFragment);
			} else {
				transaction.show(mQueryFragment);
			}
			break;
		// Any index other than the three above, unknown values included, opens the more tab.
		default:
			select_Tab(Constants.SELECT_TAB.TAB_4);
			mMoreFragment = new MoreFragment();
			transaction.add(R.id.content, mMoreFragment);
			break;
		}
		transaction.commit();

	}

	/**
	 * 每次按钮点击之前还原之前点击的状态
	 */
	private void clearSelection() {
		// Puts every icon in its unselected drawable, the names ending in an underscore;
		// select_Tab then swaps in the selected drawable for the chosen tab.
		main.setImageResource(R.drawable.car_assessment_);
		apply.setImageResource(R.drawable.car_apply_);
		query.setImageResource(R.drawable.progress_query_);
		more.setImageResource(R.drawable.car_more_);
	}

	/**
	 * 隐藏所有已创建的Fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mMainFragment != null) {
			transaction.hide(mMainFragment);
		}
		if (mApplyFragment != null) {
			transaction.hide(mApplyFragment);
		}
		if (mQueryFragment != null) {
			transaction.hide(mQueryFragment);
		}
		if (mMoreFragment != null) {
			transaction.hide(mMoreFragment);
		}

	}

	/**
	 * Gives the chosen tab its selected drawable and the other three their unselected ones; an
	 * unknown value leaves the icons as clearSelection set them.
	 */
	private void select_Tab(int what) {
		switch (what) {
		case Constants.SELECT_TAB.TAB_1:
			main.setImageResource(R.drawable.car_assessment);
			apply.setImageResource(R.drawable.car_apply_);
			query.setImageResource(R.drawable.progress_query_);
			more.setImageResource(R.drawable.car_more_);

			break;
		case Constants.SELECT_TAB.TAB_2:
			apply.setImageResource(R.drawable.car_apply);
			main.setImageResource(R.drawable.car_assessment_);
			query.setImageResource(R.drawable.progress_query_);
			more.setImageResource(R.drawable.car_more_);

			break;
		case Constants.SELECT_TAB.TAB_3:
			query.setImageResource(R.drawable.progress_query);
			main.setImageResource(R.drawable.car_assessment_);
			apply.setImageResource(R.drawable.car_apply_);
			more.setImageResource(R.drawable.car_more_);

			break;
		case Constants.SELECT_TAB.TAB_4:
			more.setImageResource(R.drawable.car_more);
			main.setImageResource(R.drawable.car_assessment_);
			apply.setImageResource(R.drawable.car_apply_);
			query.setImageResource(R.drawable.progress_query_);

			break;

		default:
			break;
		}
	}

	/**
	 * 检查应用是否已安装，已安装则删除下载的安装包
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtils.iWithTag(TAG, "onRestart()");
		// The presence of this package decides whether the downloaded installer file, located by
		// MoreFragment.getPath(), is deleted each time the activity comes back to the foreground.
		String packageName = "com.klgz.aiqianbang";
		if (AppUtils.isAvilible(mActivity, packageName)) {// 安装成功后，删除该apk
			FileUtils.deleteFile(MoreFragment.getPath());
		} else {
			LogUtils.iWithTag(TAG, "安装失败");
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtils.iWithTag(TAG, " tabactivity onSaveInstanceState()");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtils.iWithTag(TAG, " tabactivity onRestoreInstanceState()");
	}

	/**
	 * here to back press
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A null event is ignored and reported as not handled.
		if (event == null) {
			return false;
		}
		// Every key, back included, returns false after this check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
		}
		return false;
	}

	/**
	 * here to exit App
	 */
	private void exitApp() {

		// The first press shows the hint and arms isExit; the timer thread disarms it after 2000
		// ms and cancels itself. Example: presses at 0 ms and 1500 ms finish the activity, while
		// presses at 0 ms and 2500 ms only show the hint twice.
		if (!isExit) {
			isExit = true;
			Toast.makeText(mActivity, "再按一下退出", Toast.LENGTH_SHORT).show();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					isExit = false;
					timer.cancel();
				}
			}, 2000);
		} else {
			mActivity.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.iWithTag(TAG, " tab activity onDestroy()");
		// Teardown mirrors setup: the receiver from initReceiver is removed, queued requests
		// tagged "refresh_token" in onReceive are cancelled, and the broadcasts started in
		// setContentLayout are stopped.
		unregisterReceiver(receiver);
		CarloanApplication.getRequestQueue().cancelAll("refresh_token");
		RefreshUtils.stopRefresh(mActivity, RefreshService.class, REFRESH_RECEIVER);

	}

	/**
	 * 定时刷新Token失效时间
	 */
	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Acts only on the refresh action; null intents and other actions are ignored.
			if (intent != null) {
				String action = intent.getAction();
				if (REFRESH_RECEIVER.equals(action)) {// 收到定时刷新广播

					String user_token = SharedPreferencesUtils.getString("user",
							mActivity, "token");
					// Without a stored token there is nothing to renew, so no request is made.
					if (StringUtils.isEmpty(user_token)) {
						return;
					}
					String refreshUrl = Constants.URL.REFRESH_LOGIN;
					// The token is appended directly to REFRESH_LOGIN; only the base URL, without
					// the token, is logged below.
					String url = refreshUrl + user_token;
					LogUtils.iWithTag(TAG, "刷新接口=url" + refreshUrl);

					/**
					 * 判断网络
					 */
					if (NetWorkUtils.isNetworkAvailable(mActivity)) {

						// Request a string response from the provided URL.
						StringRequest stringRequest = new StringRequest(url,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										// 解析返回的Json数据，取出data中的token
										try {
											// "data" is read before the status is checked, so a
											// response without a data object throws JSONException
											// here and leaves the stored token unchanged.
											JSONObject jsonObject = new JSONObject(
													response);
											JSONObject jsonObject2 = jsonObject
													.getJSONObject("data");
											Gson gson = new Gson();
											Status status = gson.fromJson(
													jsonObject.getString("status"),
													Status.class);
											String error_code = status.error_code;
											LogUtils.iWithTag(TAG, "error_code == "
													+ error_code);
											// Only error_code "0" with a non-empty data.token
											// replaces the stored token; any other code is logged
											// and otherwise ignored.
											if ("0".equals(error_code)) {
												String tokenjson = jsonObject2
														.getString("token");
												if (!StringUtils.isEmpty(tokenjson)) {
													SharedPreferencesUtils
															.putString("user",
																	mActivity,
																	"token",
																	tokenjson);// 保存到本地
												}
											}
										} catch (JSONException e1) {
											e1.printStackTrace();
										}

									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										// Network or server failures are only logged; a later
										// broadcast sends a fresh request.
										LogUtils.iWithTag(TAG, "刷新接口失败: =="
												+ error.getMessage());
									}
								});

						// 给请求设置Tag，当需要取消的时候，便于查找
						stringRequest.setTag("refresh_token");
						// 将请求加入全局队列
						CarloanApplication.getRequestQueue().add(stringRequest);

					} else {
						LogUtils.iWithTag(TAG, "网络无连接");
					}

				}

			}

		}
	}

}
