/*
 * Resets the password for the phone number passed in the intent, using an SMS code. getCode starts
 * a one-second countdown on a Timer and requests a code. The timer thread posts every UI change
 * through mHandler, so the views are only touched on the main thread. forGetPwd checks the inputs,
 * RSA-encrypts the new password and POSTs the phone, password and code. count is shared by the
 * timer thread, the posted runnables and the request callbacks; setting it to 0 makes the next
 * tick re-enable the button and stop the timer.
 */
package com.fenronor.view.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fenronor.R;
import com.fenronor.constants.Constants;
import com.fenronor.bean.Status;
import com.fenronor.bean.data.PostResult;
import com.fenronor.framework.utils.LogUtils;
import com.fenronor.framework.utils.StringUtils;
import com.fenronor.framework.utils.ToastUtils;
import com.fenronor.framework.view.BaseActivity;
import com.fenronor.framework.view.utils.DialogUtils;
import com.fenronor.utils.data.RsaUtils;
import com.fenronor.utils.volleyhelp.LogonEngine;
import com.lidroid.xutils.ViewUtils;
import com.fenronor.framework.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改密码
 * 
 * 
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ModifyPwdActivity";
	@ViewInject(R.id.modify_back)
	private ImageView back;  // 返回
	@ViewInject(R.id.modify_check_number)
	private EditText number;  // 输入验证码
	@ViewInject(R.id.new_pwd)
	// 新密码
	private EditText newPwd;
	@ViewInject(R.id.modify_get_number)
	private TextView getnumber; // 得到验证码
	@ViewInject(R.id.forget_pwd)
	private Button for_getpwd; // 提交密码
	
	/**
	 * Created with the activity, so it is bound to the main thread's Looper and runs the timer's
	 * posted UI updates there.
	 */
	private Handler mHandler = new Handler();
	
	private Activity mActivity = null;
	/**
	 * Stays "" unless the intent carries a non-empty "phone" extra; it is sent in both requests.
	 */
	private String phone = ""; 
	private	Timer timer = null;
	private TimerTask timerTask = null;
	 /**
	  * volatile because the timer thread reads it while main-thread runnables and callbacks write
	  * it.
	  */
	 volatile int count = 60;	 
	 private String check_bumber; // 验证码
	 private String newpassword; // 新密码

	@Override
	public void setContentLayout() {

		setContentView(R.layout.actiivty_modify_pwd);
		mActivity = this;
		ViewUtils.inject(mActivity);

	}

	@Override
	public void initViews() {
		Intent intent = getIntent();
		if (intent!=null) {
			String phoneString = intent.getExtras().getString("phone");
			if (!StringUtils.isEmpty(phoneString)) {
				phone = phoneString;
			}
		}
		

	}

	@Override
	public void setOnlistener() {
		back.setOnClickListener(this);
		getnumber.setOnClickListener(this);
		for_getpwd.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.modify_back:
					finish();
				break;
			case R.id.modify_get_number:
				getCode();
				
				break;
			case R.id.forget_pwd:
				forGetPwd();
				break;
		
			default:
				break;
		}
		
	}

	/**
	 * The code is checked before the password, and both are trimmed, so input made only of spaces
	 * counts as empty.
	 */
	private void forGetPwd() {
		check_bumber = number.getText().toString().trim();
		newpassword  = newPwd.getText().toString().trim();
		
		if (StringUtils.isEmpty(check_bumber)) {
			ToastUtils.showShort(mActivity, "验证码不能为空");
		}else if (StringUtils.isEmpty(newpassword)) {
			ToastUtils.showShort(mActivity, "密码不能为空");
		}else {
			
			DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "加载中...");
			// If encryption throws, rsapwd stays "" and the request is still sent with it.
			String rsapwd = "";
			try {
				 rsapwd = RsaUtils.getSignByPublicKey(newpassword);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Map<String, String> map = new HashMap<String, String>();
			 System.out.println("phone.................................."+phone);
			map.put("phone", phone);
			map.put("password", rsapwd);
			map.put("msgcode", check_bumber);
			LogonEngine logonEngine = new LogonEngine(mActivity);
			logonEngine.setPostResult(new PostResult<String>() {

				@Override
				public void getResult(Status status, List<String> datas) {
					DialogUtils.removeDialog(mActivity);
					LogUtils.iWithTag(TAG, "重置密码请求结果:"+datas.toString());
					// Here "0" means success, which shows a toast and closes the screen; any other
					// code shows the server's error_message.
					if ("0".equals(status.error_code)) {
						ToastUtils.showShort(mActivity, "密码修改成功");
						finish();
					}else {
						ToastUtils.showShort(mActivity, status.error_message);
					}
				}
				// Only logs and closes the dialog; no message is shown.
				@Override
				public void onError(VolleyError error) {
					LogUtils.iWithTag(TAG, error.getMessage());
					DialogUtils.removeDialog(mActivity);

				}
			});
			logonEngine.getData(Request.Method.POST, Constants.URL.FORGETPWD, map);
		}
		
	}
	
	private  void getCode() {
		// 每次获取验证码都重新开始倒计时
		count = 60;
		// A countdown still running from an earlier request ends here, so only one ticks.
		if (timer != null) {
			timer.cancel();
		}
		timerTask = new TimerTask() {			
			@Override
			public void run() {
				// The check runs on the timer thread, but the decrement runs later in the posted
				// runnable. With count at 60 the label first reads "60秒后重新获取", then counts down
				// one step per tick until the button is re-enabled.
				if (count > 0) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							getnumber.setEnabled(false);
							getnumber.setText(count + "秒后重新获取");
							getnumber.setTextColor(Color.BLACK);
							getnumber.setTextSize(14);
							count--;
						}
					});
					
				}else if (count <= 0) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							getnumber.setEnabled(true);
							getnumber.setTextSize(14);
							getnumber.setTextColor(Color.BLACK);
							getnumber.setText("重新获取");
						}
					});
					// Cancelling the task and its timer stops further ticks, and the timer's thread,
					// once the button has been re-enabled.
					cancel();
					timer.cancel();
				}
			}
		};

		timer = new Timer();
		// No delay and a 1000 ms period, so the label changes straight away and then once a
		// second.
		timer.schedule(timerTask, 0, 1000);

		DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "正在发送验证码\r\n请稍后...");
		// Blocks repeat taps while the code request is pending; both callbacks restore it.
		getnumber.setClickable(false);
		LogonEngine logonEngine = new LogonEngine(mActivity);
		logonEngine.setPostResult(new PostResult<String>() {

			@Override
			public void onError(VolleyError error) {
				ToastUtils.showShort(mActivity, "网络出错");
				DialogUtils.removeDialog(mActivity);
				getnumber.setClickable(true);
				getnumber.setEnabled(true);
				// Ends the countdown early: the next tick sees 0, re-enables the button and stops
				// the timer.
				count = 0;
			}

			@Override
			public void getResult(Status status, List<String> datas) {
				DialogUtils.removeDialog(mActivity);
				String errorCode = status.error_code;
				String errorMessage = status.error_message;
				// "9002" shows the server message; "9001" shows the code and ends the countdown.
				// Any other code only restores clickability and lets the countdown run on.
				if ("9002".equals(errorCode)) {	
					ToastUtils.showShort(mActivity,errorMessage);
				}else if("9001".equals(status.error_code)){
					ToastUtils.showShort(mActivity, errorCode);
					count = 0;
				}				
				getnumber.setClickable(true);
			}
		});
		
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("phone", phone);
		logonEngine.getData(Request.Method.POST, Constants.URL.GET_CODE_NUMBER, mMap);
	}

	

}
