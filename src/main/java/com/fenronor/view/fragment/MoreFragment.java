/*
 * Shows the "more" screen, where the stored login flag decides whether the user name and which of
 * two icons are visible, and each resume while logged in queues a Volley request that swaps in a
 * refreshed token. One onClick switch sends row taps to a dial prompt, a delayed Umeng update
 * check, two info activities, an xUtils APK download that reports progress in a notification and
 * then opens the installer, or a logout confirmation. The shared state is the "user" preferences:
 * "is_login" ("1" means logged in) and "token", which refresh rewrites and logout sets to "0".
 * mActivity, set in onAttach, is used by nearly every method, so onAttach must run before any of
 * them.
 */
package com.fenronor.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenronor.R;
import com.fenronor.constants.Constants;
import com.fenronor.bean.Status;
import com.fenronor.framework.CarloanApplication;
import com.fenronor.framework.utils.LogUtils;
import com.fenronor.framework.utils.NetWorkUtils;
import com.fenronor.framework.utils.SharedPreferencesUtils;
import com.fenronor.framework.utils.StringUtils;
import com.fenronor.framework.utils.ToastUtils;
import com.fenronor.framework.view.BaseFragment;
import com.fenronor.framework.view.utils.DialogUtils;
import com.fenronor.view.activitys.AboutIqianbangActivity;
import com.fenronor.view.activitys.AboutJoinActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends BaseFragment implements
		android.view.View.OnClickListener {
	private Button logout_user;
	private RelativeLayout about_iqianbang;
	private RelativeLayout about_join;
	private RelativeLayout call_phone;
	private ImageView user_icon2;
	private ImageView user_icon;
	private TextView user_name;
	private TextView call;
	private String call_text;
	private static final String TAG = "MoreFragment";
	/**
	 * Host activity used for every preference read, toast, dialog and notification; a null
	 * activity passed to onAttach leaves the previous value in place.
	 */
	private Activity mActivity = null;
	/**
	 * Number placed in the tel: URI; the dialog message writes it out separately, so both must be
	 * changed together.
	 */
	private static final String PHONE = "4005550199";
	private RelativeLayout download;
	private RelativeLayout check_version;
	/**
	 * One notification id serves every progress update, so each onLoading call replaces the same
	 * notification instead of adding a new one.
	 */
	private int PROGRESS_ID = 1;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null) {
			this.mActivity = activity;
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		// 在onStart()方法执行之前，在OnCreateView()方法之后 执行
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// The login visibility is applied again on every resume because the stored flag may have
		// changed while the fragment was paused; any value other than exactly "1", including a
		// missing one, counts as logged out.
		String isLogin = SharedPreferencesUtils.getString("user", mActivity,
				"is_login");
		if (!"1".equals(isLogin)) {
			user_name.setVisibility(View.INVISIBLE);
			user_icon2.setVisibility(View.VISIBLE);
			user_icon.setVisibility(View.INVISIBLE);
		} else {
			// The token refresh runs asynchronously, so the name shown next comes from preferences
			// at once and does not wait for the server.
			refToken();
			user_name.setText(SharedPreferencesUtils.getString("user",
					mActivity, "user_name"));
			user_icon2.setVisibility(View.INVISIBLE);
			user_icon.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	/**
	 * 刷新token
	 * */
	public void refToken() {

		String user_token = SharedPreferencesUtils.getString("user",
				mActivity, "token");
		// No request is made without a stored token; the token is appended straight onto
		// REFRESH_LOGIN, so that constant must end where the token belongs.
		if (!StringUtils.isEmpty(user_token)) {
			String url = Constants.URL.REFRESH_LOGIN + user_token;
			LogUtils.iWithTag(TAG, "刷新接口=url");
			// When offline the refresh is only logged and skipped, with no retry until the next
			// resume.
			if (NetWorkUtils.isNetworkAvailable(mActivity)) {
				StringRequest stringRequest = new StringRequest(url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								LogUtils.iWithTag(TAG, "刷新接口: ==");
								try {
									JSONObject jsonObject = new JSONObject(
											response);
									// getJSONObject throws if "data" is missing, before the status
									// is read, so such a response ends in the catch block and the
									// stored token is left unchanged.
									JSONObject jsonObject2 = jsonObject
											.getJSONObject("data");
									Gson gson = new Gson();
									// "status" is read as a JSON string and parsed again by Gson
									// into Status; only error_code "0" leads on to saving a new
									// token.
									Status status = gson.fromJson(
											jsonObject.getString("status"),
											Status.class);
									String error_code = status.error_code;
									LogUtils.iWithTag(TAG, "error_code == "
											+ error_code);
									if ("0".equals(error_code)) {
										String tokenjson = jsonObject2
												.getString("token");
										LogUtils.iWithTag(TAG, "token =="
												+ (StringUtils.isEmpty(tokenjson) ? "" : "***"));
										// An empty token from the server never overwrites the
										// stored one.
										if (!StringUtils.isEmpty(tokenjson)) {
											SharedPreferencesUtils.putString(
													"user", mActivity,
													"token",
													tokenjson);
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								LogUtils.iWithTag(TAG, "刷新接口失败: =="
										+ error.getMessage());
							}
						});
				// The tag marks this request on the shared application queue so it can be found
				// there by name.
				stringRequest.setTag("refresh_token");
				CarloanApplication.getRequestQueue().add(stringRequest);
			} else {
				LogUtils.iWithTag(TAG, "网络无连接");
			}

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = initViews(inflater, container);
		return view;
	}

	/*
	 * 初始化view
	 */
	private View initViews(LayoutInflater inflater, ViewGroup container) {
		// The view is inflated without attaching it, because the fragment system adds the view
		// returned from onCreateView to the container.
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		this.about_iqianbang = (RelativeLayout) view
				.findViewById(R.id.about_iqianbang);
		this.about_join = (RelativeLayout) view.findViewById(R.id.about_join);
		this.call_phone = (RelativeLayout) view.findViewById(R.id.car_call);
		this.download = (RelativeLayout) view
				.findViewById(R.id.download_iqianbang);
		this.check_version = (RelativeLayout) view
				.findViewById(R.id.car_version);
		this.user_icon2 = (ImageView) view.findViewById(R.id.user_icon2);
		this.user_icon = (ImageView) view.findViewById(R.id.user_icon);
		this.call = (TextView) view.findViewById(R.id.call_text);
		this.user_name = (TextView) view.findViewById(R.id.user_name);
		this.logout_user = (Button) view.findViewById(R.id.logout_user);

		// Same visibility rule as onResume, applied here so the first frame is already correct
		// before onResume runs.
		String isLogin = SharedPreferencesUtils.getString("user", mActivity,
				"is_login");
		if (!"1".equals(isLogin)) {
			user_name.setVisibility(View.INVISIBLE);
			user_icon2.setVisibility(View.VISIBLE);
			user_icon.setVisibility(View.INVISIBLE);
		}

		else {
			this.user_name.setText(SharedPreferencesUtils.getString("user",
					mActivity, "user_name"));
			user_icon2.setVisibility(View.INVISIBLE);
			user_icon.setVisibility(View.VISIBLE);
		}
		// 设置监听
		this.setListener();
		return view;
	}

	/*
	 * 设置监听
	 */
	private void setListener() {
		// All six rows share this fragment as listener and onClick tells them apart by view id, so
		// a new row needs both a registration here and a case in onClick.
		this.about_iqianbang.setOnClickListener(this);
		this.about_join.setOnClickListener(this);
		this.logout_user.setOnClickListener(this);
		this.call_phone.setOnClickListener(this);
		this.check_version.setOnClickListener(this);
		this.download.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_call:
			Call();
			break;
		case R.id.car_version:
			Check_Version();// 检测版本更新
			break;
		case R.id.about_iqianbang:
			this.start_Activity(AboutIqianbangActivity.class);
			break;
		case R.id.about_join:
			this.start_Activity(AboutJoinActivity.class);
			break;
		case R.id.download_iqianbang:
			download();// 下载理财产品app
			break;
		case R.id.logout_user:
			user_exit();
			break;
		default:
			break;
		}
	}

	/**
	 * 检测新版本
	 */
	private void Check_Version() {
		// The progress dialog shows at once and the Umeng check is posted one second later on a
		// Handler bound to the calling thread, the UI thread for a click.
		DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "正在检测新版本");
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The Wi-Fi-only restriction is switched off before update() so a manual check
				// also runs on mobile data.
				UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi网络下也检测更新
				UmengUpdateAgent.update(MoreFragment.this.getActivity());
				// The dialog is removed as soon as update() returns, so it covers the one-second
				// delay and the call itself.
				DialogUtils.removeDialog(mActivity);
			}
		}, 1000);
	}

	/**
	 * 理财产品下载
	 */
	private void download() {

		// onSuccess calls getPath again and gets the same string, so the installer is pointed at
		// the file this download writes, as long as the storage state has not changed in between.
		String path = getPath();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils
				.download(
						Constants.URL.AIQIANBANG_APK,
						path, true, true, new RequestCallBack<File>() {

							@Override
							public void onStart() {
								ToastUtils.showShort(mActivity, "开始下载");
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								LogUtils.iWithTag(TAG, "total ==" + total
										+ "current ==" + current);
								// A new builder is made on every progress callback, but posting
								// under PROGRESS_ID updates one entry in place.
								NotificationManager notificationManager = (NotificationManager) mActivity
										.getSystemService(Context.NOTIFICATION_SERVICE);
								NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
										mActivity);
								mBuilder.setContentTitle("金桥理财产品下载")
										.setContentText("正在下载...")
										.setSmallIcon(R.drawable.aiqianbang)
										.setTicker("下载金桥理财产品")
										.setAutoCancel(true)
										.setDefaults(Notification.DEFAULT_ALL)
										.setDefaults(1000);
								// current reaching total marks completion: the bar is removed with
								// setProgress(0, 0, false) and the text changes. For total 5000000
								// and current 2500000 the else branch draws the bar half full.
								if (total <= current) {
									mBuilder.setContentText("金桥理财产品下载完成!");
									mBuilder.setProgress(0, 0, false);
								} else {
									// Both sizes are narrowed to int, so the bar is exact only for
									// files below 2^31 bytes.
									mBuilder.setProgress((int) total,
											(int) current, false);
								}
								notificationManager.notify(PROGRESS_ID,
										mBuilder.build());

							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								String fileName = getPath();
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								// ACTION_VIEW with a file Uri and the package-archive MIME type
								// hands the downloaded APK to the system installer.
								intent.setDataAndType(
										Uri.fromFile(new File(fileName)),
										"application/vnd.android.package-archive");
								startActivity(intent);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// A failure only shows a toast; no notification update is posted
								// from here, so the last progress entry stays as it was.
								ToastUtils.showShort(mActivity, "下载失败,请稍后重试");
							}
						});

	}

	/*
	 * 获取下载文件路径
	 */
	public static String getPath() {
		File sdDir = null;
		// Only mounted external storage is used; the fixed relative path is appended to its root,
		// so a root of /storage/emulated/0 gives
		// /storage/emulated/0/CarLoan/download/com.klgz.aiqianbang.apk. The method is static so
		// the download callback can reuse it.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		LogUtils.iWithTag(TAG, "sd ==" + sdDir);

		return sdDir + "/CarLoan/download/com.klgz.aiqianbang.apk";
	}

	/*
	 * 客服拨号
	 */
	private void Call() {

		// Indexes 0 to 3 feed title, message, positive and negative button in that order, so
		// reordering the array moves the texts.
		CharSequence[] charSequences = {"联系客服人员",
				"确定拨打此电话?\n4005-550-199", "确定", "取消" };
		android.app.AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
				mActivity)
				.setIcon(R.drawable.telephone)
				.setTitle(charSequences[0])
				.setMessage(charSequences[1])
				.setPositiveButton(charSequences[2],
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								// ACTION_DIAL only opens the dialer with the number filled in; the
								// user still places the call, and no call permission is needed.
								Intent intent = new Intent(
										Intent.ACTION_DIAL, Uri.parse("tel:"
												+ PHONE));
								startActivity(intent);
							}
						}).setNegativeButton(charSequences[3], new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertBuilder.show();

	}

	private void initText() {

		this.call_text = this.call.getText().toString().trim();
	}

	/**
	 * 用户退出
	 */
	private void user_exit() {
		String is_login = SharedPreferencesUtils.getString("user", mActivity,
				"is_login");
		// Logout is offered only when the stored flag is exactly "1"; any other value shows the
		// not-logged-in toast.
		if("1".equals(is_login)){
			
			CharSequence[] charSequence = { "确定要退出吗?", "确定", "取消" };
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity)
					.setMessage(charSequence[0])
					.setPositiveButton(charSequence[1],
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The progress dialog shown here is removed in both the
									// response and the error listener.
									DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "正在退出");
									String token = SharedPreferencesUtils
											.getString("user", mActivity,
													"token");
									if (!StringUtils.isEmpty(token)) {
										String url = Constants.URL.LGOUT_USER + token;
										StringRequest stringRequest = new StringRequest(
												url,
												new Response.Listener<String>() {

													@Override
													public void onResponse(
															String response) {
														LogUtils.iWithTag(
																TAG,
																"请求结果: == "
																		+ response);
														DialogUtils
																.removeDialog(mActivity);
														try {
															JSONObject jsonObject = new JSONObject(
																	response);
															Gson gson = new Gson();
															Status status = gson
																	.fromJson(
																			jsonObject
																					.getString("status"),
																			Status.class);
															// Only the code "9001" counts as a successful
															// logout, and the server's error_message is then
															// shown as the toast.
															if ("9001".equals(status.error_code)) {

																ToastUtils
																		.showShort(
																				mActivity,
																				status.error_message);
																// Writing "0" to is_login makes initViews and
																// onResume treat the user as logged out; the views
																// are also switched here directly because no resume
																// follows the dialog.
																SharedPreferencesUtils
																		.putString(
																				"user",
																				mActivity,
																				"is_login",
																				"0");
																SharedPreferencesUtils
																		.putString(
																				"user",
																				mActivity,
																				"token",
																				"0");
																user_name
																		.setVisibility(View.INVISIBLE);
																user_icon2
																		.setVisibility(View.VISIBLE);
																user_icon
																		.setVisibility(View.INVISIBLE);
															} else {
																ToastUtils
																		.showShort(
																				mActivity,
																				"退出失败");
															}

														} catch (JSONException e) {
															e.printStackTrace();
															ToastUtils.showShort(mActivity, "退出失败");
														}
													}
												}, new Response.ErrorListener() {

													@Override
													public void onErrorResponse(
															VolleyError error) {
														LogUtils.iWithTag(
																TAG,
																"请求结果: == "
																		+ error.getMessage());
														// A network error only removes the dialog and logs;
														// the stored flag and token are unchanged, so the
														// user stays logged in.
														DialogUtils
																.removeDialog(mActivity);

													}
												});
										CarloanApplication.getRequestQueue()
												.add(stringRequest);
									}

								}
							})
					.setNegativeButton(charSequence[2],
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
			alertDialog.show();
			
		}else{
			ToastUtils.showShort(mActivity, "您尚未登录");
		}
		
	}

}
