/*
 * First step of sign-in: takes a phone number, checks it on the device, asks the server whether it
 * is known, and routes to registration or login by the returned code. toNext checks for an empty
 * value, the mobile format and network access, and only then posts the number to CHECK_PHONE
 * through LogonEngine. getResult turns the status code into an int and passes it to select_page.
 * select_page starts RegisterActivity or LoginActivity with the number as the "phone" extra and
 * then closes this screen. The focus and text listeners share mHasFocus to decide when the soft
 * keyboard opens or closes.
 */
package com.fenronor.view.activitys;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fenronor.R;
import com.fenronor.constants.Constants;
import com.fenronor.bean.Status;
import com.fenronor.bean.data.PostResult;
import com.fenronor.framework.utils.AppUtils;
import com.fenronor.framework.utils.LogUtils;
import com.fenronor.framework.utils.NetWorkUtils;
import com.fenronor.framework.utils.StringUtils;
import com.fenronor.framework.utils.ToastUtils;
import com.fenronor.framework.view.BaseActivity;
import com.fenronor.framework.view.utils.DialogUtils;
import com.fenronor.utils.volleyhelp.LogonEngine;
import com.lidroid.xutils.ViewUtils;
import com.fenronor.framework.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginORRegisterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

	private static final String TAG = "LoginORRegisterActivity";
	@ViewInject(R.id.login_or_register_back) private ImageView back;
	@ViewInject(R.id.edit_phone) private EditText phone;
	@ViewInject(R.id.login_next) private Button check_phone;
	/**
	 * Holds the trimmed number from the last Next tap, and select_page reads it when the reply
	 * arrives later.
	 */
	private String edphone;
	private Activity mActivity = null;	

	/**
	 * Tracks the phone field's focus so onTextChanged hides the keyboard only while the field is
	 * focused.
	 */
	private boolean mHasFocus = false;
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_login_or_register);
		ViewUtils.inject(this);
		mActivity = this;
	}

	@Override
	public void initViews() {
	}

	@Override
	public void setOnlistener() {
		back.setOnClickListener(this);
		check_phone.setOnClickListener(this);
		phone.setOnFocusChangeListener(this);
		phone.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.login_or_register_back:
			finish();
			break;
		case R.id.login_next :
			toNext();
			break;
		default:
			break;
		}
	}

	private  void toNext(){
		edphone = phone.getText().toString().trim();
		// The checks run in order: empty, then mobile format, then network. Each failure shows a
		// toast and sends nothing.
		if(StringUtils.isEmpty(edphone)){
			ToastUtils.showShort(mActivity, "手机号码不能为空");
		}else if(!StringUtils.checkMobile(edphone)){
			ToastUtils.showShort(mActivity, "请输入正确手机号码");
		}else{
			if(NetWorkUtils.isNetworkAvailable(mActivity)){
				DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "正在验证...");
				Map<String,String> map = new HashMap<String, String>();
				map.put("phone", edphone);
				LogonEngine logonEngine = new LogonEngine(mActivity);
				logonEngine.setPostResult(new PostResult<String>() {
				
					@Override
					public void onError(VolleyError error) {
						DialogUtils.removeDialog(mActivity);
						// The Volley error message is shown to the user as it stands.
						ToastUtils.showShort(mActivity, error.getMessage());
					}
	
					@Override
					public void getResult(Status status, List<String> datas) {
						LogUtils.iWithTag(TAG, datas.toString());
						DialogUtils.removeDialog(mActivity);
						// error_code has to be a numeric string, because Integer.parseInt throws
						// NumberFormatException otherwise.
						select_page(Integer.parseInt(status.error_code));
					}
				});
				logonEngine.getData(Request.Method.POST, Constants.URL.CHECK_PHONE, map);
				
				
			}else{
				ToastUtils.showShort(mActivity, "网络无法连接,请链接网络后重试");
			}
			
			
		}
		
	}
	
	// routes by the server's code for the phone number: 8002 to registration, 8003 to login
	private  void  select_page(int what){
		DialogUtils.removeDialog(mActivity);
		switch (what) {
		case Constants.PHONE_CODE.REGISRER_USER:
			Intent register_intent = new Intent();
			register_intent.setClass(mActivity, RegisterActivity.class);
			register_intent.putExtra("phone", edphone);
			startActivity(register_intent);
			// This screen closes after the next one starts, so pressing back from there does not
			// return here.
			finish();
			break;
		case Constants.PHONE_CODE.LOGIN_USER:
			Intent intent = new Intent();
			intent.setClass(mActivity, LoginActivity.class);
			intent.putExtra("phone", edphone);
			startActivity(intent);
			finish();
			break;
		
		// For this code the user stays on this screen to correct the number.
		case Constants.PHONE_CODE.NOT_REGISER:
			ToastUtils.showShort(mActivity, "手机号格式错误");
			break;

		// Any unlisted code only dismisses the dialog and leaves the user here with no message.
		default:
			break;
		}
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		LogUtils.iWithTag(TAG, "是否获取焦点"+hasFocus);
		mHasFocus = hasFocus;
		if(hasFocus){
			AppUtils.openKeybord(phone, mActivity);
			
		}else{
			AppUtils.hideSoftInputFromWindow(mActivity, phone);
		}
	
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// hide the keyboard once a full 11-digit number has been typed
		if(mHasFocus&&s.toString().length()==11){
			AppUtils.hideSoftInputFromWindow(mActivity, phone);
		}else{
			// Any other length, or a field without focus, asks for the keyboard again. For
			// example, deleting from 11 digits to 10 brings it back.
			AppUtils.openKeybord(phone, mActivity);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	
}
