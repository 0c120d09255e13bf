/*
 * Second step of sign-in: takes the phone number passed in by the launching Intent, reads the
 * password, and posts both to the login URL through LogonEngine. The password is RSA-encrypted
 * before it goes into the request map. A reply with error code "0" has its "data" object copied
 * field by field into the "user" preferences, ending with is_login set to "1", and the screen then
 * closes. Three other known codes show a toast instead. The phone field set in initViews is shared
 * by the reset-password link and the login request.
 */
package com.fenronor.view.activitys;

import android.app.Activity;
import android.content.Intent;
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
import com.fenronor.framework.CarloanApplication;
import com.fenronor.framework.utils.AppUtils;
import com.fenronor.framework.utils.LogUtils;
import com.fenronor.framework.utils.SharedPreferencesUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	
	private static final String TAG = "LoginActivity";
	@ViewInject(R.id.login_back) private ImageView back;		
	@ViewInject(R.id.reset_pwd)	private TextView forget_pwd;
	@ViewInject(R.id.login_edit_pwd) private EditText edit_pwd;
	@ViewInject(R.id.login_user) private Button login_user;
	
	private String  password = null ;
	private Activity mActivity = null;
	/**
	 * Set only when the extra is non-empty, so it stays null if the Intent carries no usable
	 * number.
	 */
	private String phone;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_login);
		// Kept so the anonymous result callbacks and utility calls can reach this Activity as
		// their context.
		mActivity = this;
		ViewUtils.inject(this);
		
	}

	@Override
	public void initViews() {
		// getExtras() is called without a check, so this screen expects to be started with extras
		// present.
		String phone_ = getIntent().getExtras().getString("phone");
		if(!StringUtils.isEmpty(phone_)){
			phone = phone_;
		}
	}

	@Override
	public void setOnlistener() {
		back.setOnClickListener(this);
		forget_pwd.setOnClickListener(this);
		login_user.setOnClickListener(this);
		edit_pwd.setOnFocusChangeListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.reset_pwd:
			Intent intent = new Intent( CarloanApplication.getContext() ,ModifyPwdActivity.class);
			// The number is passed on only when known, so the reset screen gets no "phone" extra
			// otherwise.
			if(!StringUtils.isEmpty(phone)){
			intent.putExtra("phone", phone);
			}
			// The keyboard is closed before the next screen starts, so it does not stay open over
			// it.
			AppUtils.hideSoftInputFromWindow(mActivity, edit_pwd);
			startActivity(intent);
			break;
		case R.id.login_user:
			login();
			break;
		default:
			break;
		}
	}

	private void login() {
		// Trimmed first, so a password of only spaces counts as empty and no request is sent.
		password = edit_pwd.getText().toString().trim();
		if(StringUtils.isEmpty(password)){
			ToastUtils.showShort(mActivity, "密码不能为空");
			return ;	
		}
		String rsapwd = null;
		try {
			// the password is sent RSA-encrypted with the public key
			rsapwd = RsaUtils.getSignByPublicKey(password);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The dialog opens before the request, and both onError and getResult remove it.
		DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "登录中...");
		
		Map<String,String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("password", rsapwd);
		// A new engine is made for each tap, and its callback is set before getData starts the
		// request.
		LogonEngine logonEngine = new LogonEngine(mActivity);
		logonEngine.setPostResult(new PostResult<String>() {
	
			@Override
			public void onError(VolleyError error) {
				LogUtils.iWithTag(TAG, error.getMessage());
				DialogUtils.removeDialog(mActivity);
			}
	
			@Override
			public void getResult(Status status, List<String> datas) {
				LogUtils.iWithTag(TAG, datas.toString());
				DialogUtils.removeDialog(mActivity);
				if(("0").equals(status.error_code)) {
					try {
						// The first entry of datas is parsed as the raw JSON reply, whose "data"
						// object holds the user fields.
						JSONObject jsonObject2 = new JSONObject(datas.get(0));
						JSONObject jsonObject3 = jsonObject2.getJSONObject("data");
						// getString throws JSONException on a missing key. The catch then skips
						// the remaining puts and finish(), leaving earlier keys already stored.
						SharedPreferencesUtils.putString("user", mActivity, "last_log_time", jsonObject3.getString("last_log_time"));
						SharedPreferencesUtils.putString("user", mActivity, "id", jsonObject3.getString("id"));
						SharedPreferencesUtils.putString("user", mActivity, "user_name", jsonObject3.getString("user_name"));
						SharedPreferencesUtils.putString("user", mActivity, "token", jsonObject3.getString("token"));
						SharedPreferencesUtils.putString("user", mActivity, "is_ban", jsonObject3.getString("is_ban"));
						SharedPreferencesUtils.putString("user", mActivity, "user_type", jsonObject3.getString("user_type"));
						SharedPreferencesUtils.putString("user", mActivity, "user_phone", jsonObject3.getString("user_phone"));
						SharedPreferencesUtils.putString("user", mActivity, "last_log_ip", jsonObject3.getString("last_log_ip"));
						SharedPreferencesUtils.putString("user", mActivity, "real_name", jsonObject3.getString("real_name"));
						SharedPreferencesUtils.putString("user", mActivity, "reg_time", jsonObject3.getString("reg_time"));
						SharedPreferencesUtils.putString("user", mActivity, "idcard", jsonObject3.getString("idcard"));
						SharedPreferencesUtils.putString("user", mActivity, "franchisee_id", jsonObject3.getString("franchisee_id"));
						// Written last, so is_login becomes "1" only after every user field above
						// was read and stored.
						SharedPreferencesUtils.putString("user", mActivity, "is_login", "1");
						AppUtils.hideSoftInputFromWindow(mActivity, edit_pwd);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else  if(("9001").equals(status.error_code)) {
					ToastUtils.showShort(mActivity, "登录错误");
				}else if(("8004").equals(status.error_code)) {
					ToastUtils.showShort(mActivity, "密码错误");
				}else if(("8006").equals(status.error_code)) {
					ToastUtils.showShort(mActivity, "密码格式错误");
				}
			}
		});
		logonEngine.getData(Request.Method.POST, Constants.URL.LOGIN_USER, map);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus opens the soft keyboard for the password field, and losing it closes it.
		if(hasFocus){
			AppUtils.openKeybord(edit_pwd, mActivity);
		}else{
			AppUtils.hideSoftInputFromWindow(mActivity, edit_pwd);
		}
	
	}

}
