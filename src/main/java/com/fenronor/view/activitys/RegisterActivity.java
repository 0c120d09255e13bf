/*
 * Collects a new user's registration details, checks them on the device, and posts them together
 * with the phone number passed in by the launching intent. A request for a verification code
 * starts a 60-second countdown on the send button. A Timer drives it, and its ticks reach the
 * views through a Handler. A franchisee is picked in FranchiseeActivity, whose result fills
 * franchiseId and the label. The form and that id survive recreation through the saved-instance
 * bundle. A successful registration copies the returned user fields into the "user" shared
 * preferences, marks the user as logged in and closes the screen.
 */
package com.fenronor.view.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fenronor.R;
import com.fenronor.constants.Constants;
import com.fenronor.bean.Status;
import com.fenronor.bean.data.PostResult;
import com.fenronor.framework.utils.AppUtils;
import com.fenronor.framework.utils.LogUtils;
import com.fenronor.framework.utils.NetWorkUtils;
import com.fenronor.framework.utils.SharedPreferencesUtils;
import com.fenronor.framework.utils.StringUtils;
import com.fenronor.framework.utils.ToastUtils;
import com.fenronor.framework.view.BaseActivity;
import com.fenronor.framework.view.utils.ClearEditText;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
@SuppressLint("NewApi")
public class RegisterActivity extends BaseActivity implements
		View.OnClickListener, ClearEditText.Onchangeder, View.OnFocusChangeListener, TextWatcher {

	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; each key pairs one input
	 * with its saved value.
	 */
	private static final String USER_NAME = "user_name";
	private static final String IDNUMBER = "idnumber";
	private static final String FRANCHISEID = "franchiseid";
	private static final String FRANCHISEE = "franchisee";
	private static final String NUMBER = "number";
	private static final String PWD = "pwd";
	/**
	 * These views are assigned only through the ViewInject annotation, never by findViewById here;
	 * setOnlistener dereferences them, so binding must already have happened.
	 */
	@ViewInject(R.id.register_back)
	private ImageView back;
	@ViewInject(R.id.regiser_user)
	private Button register;
	@ViewInject(R.id.edit_user_name)
	private EditText edit_username;
	@ViewInject(R.id.edit_idnumber_name)
	private EditText edit_idnumber;
	@ViewInject(R.id.franchisee)
	private TextView franchise;
	@ViewInject(R.id.select_franchisee)
	private ImageView select_franchisee;
	@ViewInject(R.id.check_number)
	private EditText check_number;
	@ViewInject(R.id.get_checknumber)
	private TextView get_checknumber;

	/**
	 * Looked up by id rather than injected; it reports focus codes back to this activity through
	 * onChanged.
	 */
	private ClearEditText edit_pwd;
	private Activity mActivity = null;
	/**
	 * Phone number from the launching intent; it stays empty when the extra is missing or empty,
	 * and it is sent with both the code request and the registration.
	 */
	private String phone = "";
	/**
	 * Seconds left in the code countdown; read on the timer thread and changed on the main thread,
	 * and declared volatile.
	 */
	private volatile int count = 0;

	/**
	 * Created with the activity; the countdown posts its view updates through it instead of
	 * touching views from the timer thread.
	 */
	private Handler mHandler = new Handler();
	private LinearLayout register_pwd;
	/**
	 * Value produced from the password by RsaUtils; it is sent as the password parameter.
	 */
	private String rsa_pwd;
	private String franchiseId;
	private String franchisee_text;
	private String user_name;
	private String Idnumber;
	private RelativeLayout regiser_error;
	private String number;
	private String pwd;
	private static final String TAG = "RegisterActivity";
	/**
	 * Last focus state of the code field; onTextChanged uses it to choose between showing and
	 * hiding the keyboard.
	 */
	private boolean mHasFocus = false;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_register);
		edit_pwd = (ClearEditText) findViewById(R.id.edit_pwd);
		edit_pwd.setOnchangeder(this);
		// mActivity must be set before inject, which receives it, and before any listener or
		// callback uses it for toasts and dialogs.
		mActivity = this;
		ViewUtils.inject(mActivity);
	}

	@Override
	public void initViews() {
		// register_line is the error row that is hidden on a valid submit; register_group2 is the
		// password group whose border onChanged switches.
		regiser_error = (RelativeLayout) findViewById(R.id.register_line);
		register_pwd = (LinearLayout) findViewById(R.id.register_group2);
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// The launching intent needs an extras bundle here; a missing or empty phone extra
			// leaves phone as the empty string.
			String phoneString = intent.getExtras().getString("phone");
			if (!StringUtils.isEmpty(phoneString)) {
				phone = phoneString;
			}
		}
	}

	@Override
	public void setOnlistener() {
		// Both the franchisee label and its arrow open the picker; the code field gets focus and
		// text listeners that drive the keyboard.
		back.setOnClickListener(this);
		get_checknumber.setOnClickListener(this);
		register.setOnClickListener(this);
		franchise.setOnClickListener(this);
		select_franchisee.setOnClickListener(this);
		check_number.setOnFocusChangeListener(this);
		check_number.addTextChangedListener(this);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved values are the live text of the inputs and the picked franchisee's id and name.
		if (outState != null) {
			outState.putString(NUMBER, check_number.getText().toString());
			outState.putString(PWD, edit_pwd.getText().toString());
			outState.putString(USER_NAME,edit_username.getText().toString());
			outState.putString(IDNUMBER,edit_idnumber.getText().toString());
			outState.putString(FRANCHISEID,franchiseId);
			outState.putString(FRANCHISEE,franchise.getText().toString());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores from the same keys; franchiseId comes back with the label, so a submit after
		// recreation still sends the picked id.
		if (savedInstanceState != null) {
			check_number.setText(savedInstanceState.getString(NUMBER));
			edit_pwd.setText(savedInstanceState.getString(PWD));
			edit_username.setText(savedInstanceState.getString(USER_NAME));
			edit_idnumber.setText(savedInstanceState.getString(IDNUMBER));
			franchiseId = savedInstanceState.getString(FRANCHISEID);
			franchise.setText(savedInstanceState.getString(FRANCHISEE));
		}
	}
	
	@Override
	public void onClick(View v) {
		// One handler serves all clicks by view id; ids that are not listed are ignored.
		switch (v.getId()) {
		case R.id.register_back:
			finish();
			break;
		case R.id.get_checknumber:
			getCode();
			break;
		case R.id.franchisee:
		case R.id.select_franchisee:
			Intent intent = new Intent(mActivity, FranchiseeActivity.class);
			// The picker's answer comes back through onActivityResult under this request code.
			startActivityForResult(intent, Constants.CAR_.CAR_FRANCHISEE_REQUESTCODE);
			break;

		case R.id.regiser_user:
			Register();
			break;
		default:
			break;
		}

	}

	/**
	 * 注册
	 */
	private void Register() {
		 // Values are trimmed before the checks, so entries of only spaces become empty.
		 number = check_number.getText().toString().trim();
		 pwd = edit_pwd.getText().toString().trim();
		 user_name = edit_username.getText().toString().trim();
		 Idnumber = edit_idnumber.getText().toString().trim();
		 franchisee_text = franchise.getText().toString().trim();
		// Checks run in a fixed order and only the first failure is shown. For example, an empty
		// code with a 4-character password shows only the empty-code message. A 5-character
		// password is rejected, and a 6-character one passes.
		if (StringUtils.isEmpty(number)) {
			ToastUtils.showShort(mActivity, "验证码不能为空");
		} else if (StringUtils.isEmpty(pwd)) {
			ToastUtils.showShort(mActivity, "密码不能为空");
		} else if (pwd.length() < 6) {
			ToastUtils.showShort(mActivity, "密码建议设置6位以上数字,字母组合");
		} else if (StringUtils.isEmpty(user_name)) {
			ToastUtils.showShort(mActivity, "姓名不能为空");
		} else if (StringUtils.isEmpty(Idnumber)) {
			ToastUtils.showShort(mActivity, "身份证号不能为空");
		} else if (!StringUtils.isIDNumber(Idnumber)) {
			ToastUtils.showShort(mActivity, "身份证号格式不正确");
		} else if (StringUtils.isEmpty(franchisee_text)) {
			ToastUtils.showShort(mActivity, "加盟商不能为空");
		} else {
			// Reached only when every check passes; the error row is hidden and the password
			// border is reset to normal.
			regiser_error.setVisibility(View.GONE);
			register_pwd.setBackgroundResource(R.drawable.import_);
			try {
				rsa_pwd = RsaUtils.getSignByPublicKey(pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Request body; the plain password is not put in the map, only rsa_pwd.
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone", phone);
			map.put("password", rsa_pwd);
			// franchiseId is set only by the picker result (and restored with it), never from the
			// label text.
			map.put("franchisee_id", franchiseId);
			map.put("real_name", user_name);
			map.put("idcard", Idnumber);
			map.put("msgcode", number);
			LogUtils.iWithTag(TAG, user_name);
			LogUtils.iWithTag(TAG, Idnumber);
			LogUtils.iWithTag(TAG, franchiseId);
			// The progress dialog opens before the network check; both request callbacks remove
			// it.
			DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "正在注册....");
			if (NetWorkUtils.isNetworkAvailable(mActivity)) {
				LogonEngine logonEngine = new LogonEngine(mActivity);
				logonEngine.setPostResult(new PostResult<String>() {

					@Override
					public void onError(VolleyError error) {
						LogUtils.iWithTag(TAG,error.getMessage());
						DialogUtils.removeDialog(mActivity);
					}

					@Override
					public void getResult(Status status, List<String> datas) {
						// On error_code "0", the first entry of datas is parsed as JSON, and its
						// "data" object holds the user record.
						LogUtils.iWithTag(TAG,datas.toString());
						JSONObject jsonObject = null;
						DialogUtils.removeDialog(mActivity);
						if ("0".equals(status.error_code)) {
							try {
								jsonObject = new JSONObject(datas.get(0));
								JSONObject jsonObject2 = jsonObject
										.getJSONObject("data");
								// Each field is copied into the "user" preferences under the same
								// name. getString throws when a field is absent, which skips the
								// remaining writes, the success toast and finish.
								SharedPreferencesUtils.putString("user",
										mActivity, "last_log_time",
										jsonObject2.getString("last_log_time"));
								SharedPreferencesUtils.putString("user",
										mActivity, "id",
										jsonObject2.getString("id"));
								SharedPreferencesUtils.putString("user",
										mActivity, "user_name",
										jsonObject2.getString("user_name"));
								SharedPreferencesUtils.putString("user",
										mActivity, "token",
										jsonObject2.getString("token"));
								SharedPreferencesUtils.putString("user",
										mActivity, "is_ban",
										jsonObject2.getString("is_ban"));
								SharedPreferencesUtils.putString("user",
										mActivity, "user_type",
										jsonObject2.getString("user_type"));
								SharedPreferencesUtils.putString("user",
										mActivity, "user_phone",
										jsonObject2.getString("user_phone"));
								SharedPreferencesUtils.putString("user",
										mActivity, "last_log_ip",
										jsonObject2.getString("last_log_ip"));
								SharedPreferencesUtils.putString("user",
										mActivity, "real_name",
										jsonObject2.getString("real_name"));
								SharedPreferencesUtils.putString("user",
										mActivity, "reg_time",
										jsonObject2.getString("reg_time"));
								SharedPreferencesUtils.putString("user",
										mActivity, "idcard",
										jsonObject2.getString("idcard"));
								SharedPreferencesUtils.putString("user",
										mActivity, "franchisee_id",
										jsonObject2.getString("franchisee_id"));
								// is_login is written last, only after every returned field has
								// been stored.
								SharedPreferencesUtils.putString("user",
										mActivity, 
										"is_login","1");
								ToastUtils.showShort(mActivity, "注册成功");
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							 // Any other code shows the server's message and leaves the form open
							 // for another try.
							 ToastUtils.showShort(mActivity, status.error_message);
						}
					}
				});
				logonEngine.getData(Request.Method.POST, Constants.URL.REGISER_USER, map);
			} else {
				ToastUtils.showShort(mActivity, "网络无法连接");
			}
		}
	}

	/**
	 * 按错误码提示
	 * 
	 */
	private void select_Page(int error) {
		// Each listed code shows its own number as the toast text; other codes show nothing.
		switch (error) {
		case Constants.PHONE_CODE.REGISTER_8005:
			ToastUtils.showShort(mActivity, error+"");
			break;
		case Constants.PHONE_CODE.REGISTER_8006:
			ToastUtils.showShort(mActivity,error+"");
			break;
		case Constants.PHONE_CODE.REGISTER_8007:
			ToastUtils.showShort(mActivity,error+"");
			break;
		case Constants.PHONE_CODE.REGISTER_8008:
			ToastUtils.showShort(mActivity,error+"");
			break;
		case Constants.PHONE_CODE.REGISTER_9001:
			ToastUtils.showShort(mActivity,error+"");
			break;
		default:
			break;
		}
	}

	/**
	 * Kept across getCode calls so that a new request can cancel the timer of the previous one.
	 */
	private TimerTask timerTask = null;
	private Timer timer = null;

	/**
	 * 获取验证码
	 */
	@SuppressLint("ResourceAsColor")
	private void getCode() {
		// The countdown restarts at 60 on every request.
		count = 60;
		// A countdown still running from an earlier request ends here, so only one ticks.
		if (timer != null) {
			timer.cancel();
		}
		timerTask = new TimerTask() {

			@Override
			public void run() {
				// Each tick posts one update. The decrement happens inside the posted runnable on
				// the main thread, so the label counts down from 60 until count reaches 0.
				if (count > 0) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							get_checknumber.setEnabled(false);
							get_checknumber.setText(count + "秒后重新获取");
							get_checknumber.setTextColor(Color.BLACK);
							get_checknumber.setTextSize(15);
							count--;
						}
					});

				} else if (count <= 0) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							get_checknumber.setEnabled(true);
							get_checknumber.setClickable(true);
							get_checknumber.setFocusable(true);
							get_checknumber.setTextSize(15);
							get_checknumber.setTextColor(Color.BLACK);
							get_checknumber.setText("重新获取");

						}
					});
					// Both the task and its timer are cancelled, so no further ticks run after the
					// button is reset.
					cancel();
					timer.cancel();
				}
			}
		};
		timer = new Timer();
		// The first tick runs at once, then one runs every 1000 ms.
		timer.schedule(timerTask, 0, 1000);
		DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "正在发送验证码\r\n请稍后...");
		get_checknumber.setClickable(false);
		LogonEngine mLogonEngine = new LogonEngine(mActivity);
		mLogonEngine.setPostResult(new PostResult<String>() {

			@Override
			public void onError(VolleyError error) {
				ToastUtils.showShort(mActivity, "网络出错");
				DialogUtils.removeDialog(mActivity);
				get_checknumber.setClickable(true);
				get_checknumber.setEnabled(true);
				get_checknumber.setFocusable(true);
				// Setting count to 0 makes the next tick restore the button text and stop the
				// timer.
				count = 0;
			}

			@Override
			public void getResult(Status status, List<String> datas) {
				String errorCode = status.error_code;
				String errorMessage = status.error_message;
				DialogUtils.removeDialog(mActivity);
				// 9002 shows the server message. 9001 shows the code and ends the countdown at the
				// next tick. Any other code leaves the countdown running.
				if ("9002".equals(errorCode)) {
					ToastUtils.showShort(mActivity, errorMessage);
				} else if ("9001".equals(status.error_code)) {
					ToastUtils.showShort(mActivity, errorCode);
					count = 0;
				}
				get_checknumber.setClickable(true);
				get_checknumber.setFocusable(true);
			}
		});
		Map<String, String> mMap = new HashMap<String, String>();
		// Only the phone number from the intent is sent with the code request.
		mMap.put("phone", phone);
		mLogonEngine.getData(Request.Method.POST, Constants.URL.GET_CODE_NUMBER, mMap);
		get_checknumber.setClickable(true);
		get_checknumber.setFocusable(true);
	}

	@Override
	public void onChanged(int i) {
		// The codes come from ClearEditText and switch the password group between the focused
		// and the normal border. Other codes leave the background as it is.
		switch (i) {
		case Constants.IMPORT_FOCUS:
			register_pwd.setBackgroundResource(R.drawable.focus_border);
			break;
		case Constants.IMPORT_DUFAUT:
			register_pwd.setBackgroundResource(R.drawable.import_);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result is accepted only when the result code equals the request code.
		// FranchiseeActivity must therefore return the request code for a pick to be applied.
		if (requestCode == resultCode) {
			switch (requestCode) {
			case Constants.CAR_.CAR_FRANCHISEE_REQUESTCODE:
				// The picker returns the id and the display name as extras; both are applied here,
				// so a later submit sends this id.
				franchiseId = data.getExtras().getString("FRANCHISEE_ID");
				franchisee_text = data.getExtras().getString("FRANCHISEE_DATA");
				franchise.setText(franchisee_text);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus opens the keyboard on the code field, and losing focus hides it.
		mHasFocus = hasFocus;
		if (mHasFocus) {
			AppUtils.openKeybord(check_number, mActivity);
		}else {
			AppUtils.hideSoftInputFromWindow(mActivity, check_number);
		}
	}

	/**
	 * Not used; of the TextWatcher callbacks, only onTextChanged acts.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every text change repeats the keyboard choice from the last recorded focus state.
		if (mHasFocus) {
			AppUtils.openKeybord(check_number, mActivity);
		}else {
			AppUtils.hideSoftInputFromWindow(mActivity, check_number);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
