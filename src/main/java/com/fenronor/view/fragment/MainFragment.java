/*
 * Runs a car query form: brand, system, model and city come from separate picker activities, a
 * registration date comes from a pop-up date picker, and the user types a mileage before
 * submitting. Picker results arrive in onActivityResult and are written into the TextViews, which
 * hold the form's state. initText copies their trimmed text into string fields before each check,
 * save or submit. onPause snapshots those values; after a picker returns, onResume compares
 * against the snapshot and blanks every field after the first one that changed. Submitting posts
 * the model id, date, mileage and city id, and on success opens CarMessageActivity with the inputs
 * and the returned price fields.
 */
package com.fenronor.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fenronor.R;
import com.fenronor.bean.CarMessage;
import com.fenronor.bean.Status;
import com.fenronor.bean.data.PostResult;
import com.fenronor.constants.Constants;
import com.fenronor.framework.CarloanApplication;
import com.fenronor.framework.utils.AppUtils;
import com.fenronor.framework.utils.LogUtils;
import com.fenronor.framework.utils.NetWorkUtils;
import com.fenronor.framework.utils.SharedPreferencesUtils;
import com.fenronor.framework.utils.StringUtils;
import com.fenronor.framework.utils.ToastUtils;
import com.fenronor.framework.view.BaseFragment;
import com.fenronor.framework.view.utils.DialogUtils;
import com.fenronor.utils.volleyhelp.LogonEngine;
import com.fenronor.view.DatePickerPopWindow;
import com.fenronor.view.activitys.CarBrandActivity;
import com.fenronor.view.activitys.CarCityActivity;
import com.fenronor.view.activitys.CarMessageActivity;
import com.fenronor.view.activitys.CarModelsActivity;
import com.fenronor.view.activitys.CarSystemActivity;
import com.fenronor.view.activitys.LoginORRegisterActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment implements the click, text-watch and date-picker clear callbacks itself, so this
 * one object handles the events of every view wired in setListener.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener, 
					TextWatcher,DatePickerPopWindow.ClearCallBack{

	private static final String TAG = "MainFragment";
	/**
	 * Created once when the class loads, and both newIntance methods return this same object, so
	 * arguments set by one caller replace those set by another.
	 */
	public static MainFragment mMainFragment = new MainFragment();
	
	/**
	 * Bundle keys used by onSaveInstanceState and onViewCreated; an empty field is not written, so
	 * its key is absent when the state is restored.
	 */
	private static final String MAINFRAGMENTTEXT_CAR_BRAND = "mainfragmentnew_car_brand",
			MAINFRAGMENTTEXT_CAR_SYSTEM = "mainfragmentnew_car_system",
			MAINFRAGMENTTEXT_CAR_MODELS = "mainfragmentnew_car_models",
			MAINFRAGMENTTEXT_CAR_CITY   = "mainfragmentnew_car_city",
			MAINFRAGMENTTEXT_CAR_YEAR   = "mainfragmentnew_car_year",
			MAINFRAGMENTTEXT_CAR_KM     = "mainfragmentnew_car_km";
	private RelativeLayout car_brand, car_system, car_models, car_city, car_time;
	private TextView car_brand_text, car_system_text, car_models_text, car_time_text, car_city_text;
	private EditText car_distance;
	private Button car_submit;
	private TextView login;
	
	/**
	 * Trimmed copies of the six form values, refreshed by initText; the checks, the saved state
	 * and the submit request all read these fields rather than the views.
	 */
	private String car_brand_name, car_system_name, car_models_name, car_city_name,
			car_year_name, car_km;
	
	/**
	 * Date text on screen when showTime opens the picker, passed to DatePickerPopWindow along with
	 * the TextView.
	 */
	private String disTime = "";
	/**
	 * Set by onActivityResult when a picker returned data and cleared when it did not; onResume
	 * compares against the snapshot only when this is true.
	 */
	private boolean is_Chaned = false;
	/**
	 * Form values captured by onPause, the baseline that onResume compares with after a picker
	 * returns.
	 */
	private String brand_name, system_name, models_name, city_name, year_name, km_name;
	
	/**
	 * Host activity kept from onAttach; it is the context for toasts, dialogs, preferences and the
	 * window dimming in showTime.
	 */
	private Activity mActivity = null;
	
	/**
	 * Stores args on the shared instance and returns it; no new fragment is created.
	 */
	public static MainFragment newIntance (Bundle args) {
		if (mMainFragment != null) {
			mMainFragment.setArguments(args);
		}
		return mMainFragment;
	}
	
	/**
	 * Returns the shared instance and leaves its arguments unchanged.
	 */
	public static MainFragment newIntance () {
		return mMainFragment;
	}
	
	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
		if (activity != null) {
			mActivity = activity;
		}
	}
	
	@Override
	public void onCreate (Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater,
			ViewGroup container, Bundle saveInstanceState) {
		LogUtils.iWithTag(TAG, "onCreateView()");
		View view = initViews(inflater, container);
		return view;
	}
	
	/**
	 * 初始化view
	 * @param inflater
	 * @param container
	 */
	private View initViews (LayoutInflater inflater, ViewGroup container) {
		// Inflated without attaching, because the fragment manager adds the returned view to
		// container itself.
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		car_brand      = (RelativeLayout)view.findViewById(R.id.car_brand);
		car_city       = (RelativeLayout)view.findViewById(R.id.car_city);
		car_system     = (RelativeLayout)view.findViewById(R.id.car_system);
		car_models     = (RelativeLayout)view.findViewById(R.id.car_models);
		car_time       = (RelativeLayout)view.findViewById(R.id.car_time);
		car_distance   = (EditText)view.findViewById(R.id.edit_car_distance);
		car_submit     = (Button)view.findViewById(R.id.car_submit);
		login          = (TextView)view.findViewById(R.id.main_login);
		
		car_brand_text     = (TextView)view.findViewById(R.id.car_brand_name);
		car_system_text    = (TextView)view.findViewById(R.id.car_system_name);
		car_models_text    = (TextView)view.findViewById(R.id.car_models_name);
		car_time_text      = (TextView)view.findViewById(R.id.car_time_text);
		car_city_text      = (TextView)view.findViewById(R.id.car_city_name);
		
		// Listeners are wired only after every view is found, since setListener dereferences each
		// of them.
		setListener();
		
		return view;
	}
	
	/**
	 * 设置监听
	 */
	private void setListener () {
		login.setOnClickListener(this);
		car_brand.setOnClickListener(this);
		car_city.setOnClickListener(this);
		car_system.setOnClickListener(this);
		car_models.setOnClickListener(this);
		car_time.setOnClickListener(this);
		car_submit.setOnClickListener(this);
		// The watcher on the mileage field drives the submit button's enabled state through
		// onTextChanged.
		car_distance.addTextChangedListener(this);
				
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtils.iWithTag(TAG, "onsaveInstanceState()");
		if (outState != null) {
			// The snapshot is refreshed from the views first, so the saved values are the ones on
			// screen now.
			initText();
			if (!StringUtils.isEmpty(car_brand_name)) {
				outState.putString(MAINFRAGMENTTEXT_CAR_BRAND, car_brand_name);
			}
			if(!StringUtils.isEmpty(car_system_name)){
				outState.putString(MAINFRAGMENTTEXT_CAR_SYSTEM, car_system_name);
			}
			if(!StringUtils.isEmpty(car_models_name)){
				outState.putString(MAINFRAGMENTTEXT_CAR_MODELS, car_models_name);
			}
			if(!StringUtils.isEmpty(car_city_name)){
				outState.putString(MAINFRAGMENTTEXT_CAR_CITY, car_city_name);
			}
			if(!StringUtils.isEmpty(car_year_name)){
				outState.putString(MAINFRAGMENTTEXT_CAR_YEAR, car_year_name);
			}
			if(!StringUtils.isEmpty(car_km)){
				outState.putString(MAINFRAGMENTTEXT_CAR_KM, car_km);
			}
		}
		getMessage();
	
	}
	
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LogUtils.iWithTag(TAG, "onViewCreated()");
		String isLogin = SharedPreferencesUtils.getString("user", 
				mActivity, "is_login");
		// The login link is hidden only when the stored is_login value is exactly "1"; any other
		// or missing value shows it.
		if ("1".equals(isLogin)) {
			login.setVisibility(View.GONE);
		} else {
			login.setVisibility(View.VISIBLE);
		}
		
		// A restored state refills every field from the keys written in onSaveInstanceState.
		if (savedInstanceState != null) {
			car_brand_text.setText(savedInstanceState.getString(MAINFRAGMENTTEXT_CAR_BRAND));
			car_system_text.setText(savedInstanceState.getString(MAINFRAGMENTTEXT_CAR_SYSTEM));
			car_models_text.setText(savedInstanceState.getString(MAINFRAGMENTTEXT_CAR_MODELS));
			car_city_text.setText(savedInstanceState.getString(MAINFRAGMENTTEXT_CAR_CITY));
			car_time_text.setText(savedInstanceState.getString(MAINFRAGMENTTEXT_CAR_YEAR));
			car_distance.setText(savedInstanceState.getString(MAINFRAGMENTTEXT_CAR_KM));
		}
		
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.iWithTag(TAG, "onActivityCreated()");
	}
	
	/**
	 * Fills each form field from its own key in the carmessage preferences file.
	 */
	private void initData () {
		car_brand_text.setText(SharedPreferencesUtils.
				getString("carmessage", mActivity, "car_brand"));
		car_system_text.setText(SharedPreferencesUtils.
				getString("carmessage", mActivity, "car_system"));
		car_models_text.setText(SharedPreferencesUtils.
				getString("carmessage", mActivity, "car_models"));
		car_time_text.setText(SharedPreferencesUtils.
				getString("carmessage", mActivity, "car_year"));
		car_distance.setText(SharedPreferencesUtils.
				getString("carmessage", mActivity, "car_km"));
		car_city_text.setText(SharedPreferencesUtils.
				getString("carmessage", mActivity, "car_city"));
	}
	
	@Override
	public void onClick (View v) {
		// Each form row goes through initData with its Constants.CAR_ code; the login link is the
		// only view handled directly.
		switch (v.getId()) {
		case R.id.car_brand:
			initData(Constants.CAR_.CAR_BRAND);
			break;
		case R.id.car_system:
			initData(Constants.CAR_.CAR_SYSTEM);
			break;
		case R.id.main_login:
			start_Activity(LoginORRegisterActivity.class);
			break;
		case R.id.car_models:
			initData(Constants.CAR_.CAR_MODELS);
			break;
		case R.id.car_city:
			initData(Constants.CAR_.CAR_CITY);
			break;
		case R.id.car_time:
			initData(Constants.CAR_.CAR_YEAR);
			break;
		case R.id.car_submit:
			initData(Constants.CAR_.CAR_SUBMIT);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交
	 */
	private void on_Submit () {
		LogUtils.iWithTag(TAG, "CAR_.CAR_MODELS_ID == " + Constants.CAR_.CAR_MODELS_ID);
		LogUtils.iWithTag(TAG, "car_year_name == " + car_year_name);
		LogUtils.iWithTag(TAG, "car_km == " + car_km);
		LogUtils.iWithTag(TAG, "CAR_.CAR_CITY_ID == " + Constants.CAR_.CAR_CITY_ID);
		// The progress dialog is removed in every outcome: both network callbacks and the
		// no-network branch.
		DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "加载中...");
		LogonEngine logonEngine = new LogonEngine(mActivity);
		// Request body: the model and city ids come from static fields in Constants.CAR_, not from
		// the displayed names, while the date and mileage are the trimmed text captured by
		// initText.
		Map<String, String> map = new HashMap<String, String>();
		map.put("modelId", Constants.CAR_.CAR_MODELS_ID + "");
		map.put("regDate", car_year_name);
		map.put("mile", car_km);
		map.put("zone", Constants.CAR_.CAR_CITY_ID + "");
		// With no network the request is never sent, and the toast and dialog removal happen at
		// once.
		if (NetWorkUtils.isNetworkAvailable(mActivity)) {
			logonEngine.setPostResult(new PostResult<String>() {
				private CarMessage carMessage;

				@Override
				public void onError(VolleyError volleyError) {
					DialogUtils.removeDialog(mActivity);
					ToastUtils.showShort(mActivity, "网络未连接成功");
				}
				
				@Override
				public void getResult(Status status, List<String> dataList) {
					DialogUtils.removeDialog(mActivity);
					// An error_code of "0" means success. The first list entry is a JSON string
					// whose "data" object fastjson maps onto CarMessage.
					if ("0".equals(status.error_code)) {
						try {
							JSONObject jsonObject = new JSONObject(dataList.get(0));
							JSONObject jsonObject2 = jsonObject.getJSONObject("data");
							carMessage = JSON.parseObject(jsonObject2.toString(), CarMessage.class);
							LogUtils.iWithTag(TAG, carMessage.car_logo_url);
							Intent intent = new Intent();
							intent.setClass(mActivity, CarMessageActivity.class);
							// The bundle carries the displayed names, the raw request parameters
							// and every price field, all nested under the carMessageBundle extra.
							Bundle bundle = new Bundle();
							bundle.putString("car_brand", car_brand_name);
							bundle.putString("car_system", car_system_name);
							bundle.putString("car_models", car_models_name);
							bundle.putString("car_year", car_year_name);
							bundle.putString("car_km", car_km);
							bundle.putString("car_city", car_city_name);
							
							bundle.putString("modelId", Constants.CAR_.CAR_MODELS_ID + "");
							bundle.putString("regDate", car_year_name);
							bundle.putString("mile", car_km);
							bundle.putString("zone", Constants.CAR_.CAR_CITY_ID + "");
							
							bundle.putString("car_logo_url", carMessage.car_logo_url);
							bundle.putString("title", carMessage.title);
							bundle.putString("eval_price", carMessage.eval_price);
							bundle.putString("individual_price", carMessage.individual_price);
							bundle.putString("low_price", carMessage.low_price);
							bundle.putString("good_price", carMessage.good_price);
							bundle.putString("high_price", carMessage.high_price);
							bundle.putString("dealer_buy_price", carMessage.dealer_buy_price);
							bundle.putString("dealer_price", carMessage.dealer_price);
							
							intent.putExtra("carMessageBundle", bundle);
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						ToastUtils.showShort(mActivity, "查询的数据不存在...");
					}
				}
			});
			// Posts the map to CAR_SUBMIT; the callback set above handles the reply on its own
			// schedule.
			logonEngine.getData(Request.Method.POST,
					Constants.URL.CAR_SUBMIT, map);
		}else {
			ToastUtils.showShort(mActivity, "网络未连接成功");
			DialogUtils.removeDialog(mActivity);
		}
		// Runs right after the request is queued, not after the reply, so the keyboard closes on
		// every path.
		AppUtils.hideSoftInputFromWindow(mActivity, car_distance);
	}
	
	/**
	 * 初始化值
	 */
	private void initText () {
		// Each value is trimmed, so text made only of spaces becomes an empty string before any
		// check.
		car_brand_name      = car_brand_text.getText().toString().trim();
		car_system_name     = car_system_text.getText().toString().trim();
		car_models_name     = car_models_text.getText().toString().trim();
		car_city_name       = car_city_text.getText().toString().trim();
		car_year_name       = car_time_text.getText().toString().trim();
		car_km              = car_distance.getText().toString().trim();
	}
	
	/**
	 * The request codes must match the ones handled in onActivityResult. Each picker opens only
	 * when every earlier choice is filled, in the order brand, system, model, city, and submit
	 * needs all six values. A failed check returns early, so the query is marked
	 * as edited only when nothing was rejected.
	 */
	private void initData (int what) {
		// The snapshot is taken first, so every check below sees the text that is on screen now.
		initText();
		switch (what) {
		case Constants.CAR_.CAR_BRAND:
			// Brand has no prerequisite. Each request code here must be one that onActivityResult
			// recognises, or the chosen value is dropped.
			startActivityForResult(new Intent(CarloanApplication.getContext(),
					CarBrandActivity.class), Constants.CAR_.CAR_BRAND_REQUESTCODE);
			break;
		case Constants.CAR_.CAR_SYSTEM:
			if (StringUtils.isEmpty(car_brand_name)) {
				ToastUtils.showShort(mActivity, "品牌不能为空");
				return;
			}
			startActivityForResult(new Intent(CarloanApplication.getContext(),
					CarSystemActivity.class), Constants.CAR_.CAR_SYSTEM_REQUESTCODE);
			break;
		case Constants.CAR_.CAR_MODELS:
			if (StringUtils.isEmpty(car_brand_name)) {
				ToastUtils.showShort(mActivity, "品牌不能为空");
				return;
			}
			if (StringUtils.isEmpty(car_system_name)) {
				ToastUtils.showShort(mActivity, "车系不能为空");
				return;
			}
			startActivityForResult(new Intent(CarloanApplication.getContext(),
					CarModelsActivity.class), Constants.CAR_.CAR_MODELS_REQUESTCODE);
			break;
		case Constants.CAR_.CAR_CITY:
			if (StringUtils.isEmpty(car_brand_name)) {
				ToastUtils.showShort(mActivity, "品牌不能为空");
				return;
			}
			if (StringUtils.isEmpty(car_system_name)) {
				ToastUtils.showShort(mActivity, "车系不能为空");
				return;
			}
			if (StringUtils.isEmpty(car_models_name)) {
				ToastUtils.showShort(mActivity, "车型不能为空");
				return;
			}
			startActivityForResult(new Intent(CarloanApplication.getContext(),
					CarCityActivity.class), Constants.CAR_.CAR_CITY_REQUESTCODE);
			break;
		// The date pop-up has no prerequisite checks, and the keyboard is closed before the pop-up
		// appears.
		case Constants.CAR_.CAR_YEAR:
			AppUtils.hideSoftInputFromWindow(mActivity, car_distance);
			showTime();
			break;
		// Submit checks the fields in form order and reports only the first empty one. For
		// example, with brand and system set but no model, only the model toast shows and nothing
		// is sent.
		case Constants.CAR_.CAR_SUBMIT:
			if (StringUtils.isEmpty(car_brand_name)) {
				ToastUtils.showShort(mActivity, "品牌不能为空");
				return;
			}
			if (StringUtils.isEmpty(car_system_name)) {
				ToastUtils.showShort(mActivity, "车系不能为空");
				return;
			}
			if (StringUtils.isEmpty(car_models_name)) {
				ToastUtils.showShort(mActivity, "车型不能为空");
				return;
			}
			if (StringUtils.isEmpty(car_city_name)) {
				ToastUtils.showShort(mActivity, "城市不能为空");
				return;
			}
			if (StringUtils.isEmpty(car_year_name)) {
				ToastUtils.showShort(mActivity, "年份不能为空");
				return;
			}
			if (StringUtils.isEmpty(car_km)) {
				ToastUtils.showShort(mActivity, "路程不能为空");
				return;
			}
			on_Submit();
			break;
		default:
			break;
		}
		/**
		 * 修改查询条件的状态
		 */
		Constants.Select_Fragment.IS_EDIT = true;
	}
	
	
	/**
	 * 选择时间
	 */
	@SuppressLint("SimpleDateFormat")
	private void showTime () {
		disTime = car_time_text.getText().toString().trim();
		
		Date date = new Date();
		// The current moment, formatted as a 14-digit yyyyMMddHHmmss string, is passed to the
		// pop-up along with the target TextView and its previous text.
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		DatePickerPopWindow popWindow = new DatePickerPopWindow(mActivity, 
				df.format(date), car_time_text, disTime);     
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes(); 
		// Registering this fragment lets the pop-up call Clear, which empties the mileage field.
		popWindow.setClear(this);
		// The host window is dimmed to half opacity while the pop-up shows; the dismiss listener
		// below restores full opacity.
		lp.alpha = 0.5f; // 设置背景透明度
		mActivity.getWindow().setAttributes(lp);
		// The pop-up is anchored to the brand row, found in the activity's view tree, and centred
		// vertically.
		popWindow.showAtLocation((View) mActivity.findViewById(R.id.car_brand), Gravity.CENTER_VERTICAL, 0, 0);  
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes(); 
				lp.alpha = 1f; // 设置背景透明度
				mActivity.getWindow().setAttributes(lp);
			}
		});
	}
	
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.iWithTag(TAG, "requestCode == " + requestCode + 
				"resultCode == " + resultCode);
		// A result is accepted only when the picker returned a result code equal to its request
		// code together with an Intent. Anything else, including a cancel, leaves the text
		// unchanged and clears is_Chaned.
		if (requestCode == resultCode && data != null) {
			switch (requestCode) {
			// Each picker returns the chosen name under its own extra key.
			case Constants.CAR_.CAR_BRAND_REQUESTCODE:
				Bundle selectBrand = data.getExtras();
				car_brand_text.setText(selectBrand.getString("DATA"));
				break;
			case Constants.CAR_.CAR_SYSTEM_REQUESTCODE:
				Bundle selectSystem = data.getExtras();
				car_system_text.setText(selectSystem.getString("SYSTEM_DATA"));
				break;
			case Constants.CAR_.CAR_MODELS_REQUESTCODE:
				Bundle selectModels = data.getExtras();
				car_models_text.setText(selectModels.getString("MODELS_DATA"));
				break;
			case Constants.CAR_.CAR_CITY_REQUESTCODE:
				Bundle selectCity = data.getExtras();
				car_city_text.setText(selectCity.getString("CITY_DATA"));
				break;
			default:
				break;
			}
			// Set even for an unrecognised code, so onResume still runs its comparison.
			is_Chaned = true;
		} else {
			is_Chaned = false;
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any non-empty mileage enables submit with the alternate background, while an empty one
		// disables it and closes the keyboard. Clear and the resets in onResume also empty this
		// field, so they disable submit as well.
		int length = s.toString().length();
		if (length > 0) {
			car_submit.setBackgroundResource(R.drawable.btn_submit_);
			car_submit.setEnabled(true);
		} else {
			car_submit.setBackgroundResource(R.drawable.btn_submit);
			car_submit.setEnabled(false);
			AppUtils.hideSoftInputFromWindow(mActivity, car_distance);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
	
	@Override
	public void onStart() {
		super.onStart();
		LogUtils.iWithTag(TAG, "onStart()");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.iWithTag(TAG, "onResume()");
		
		// 登录
		String isLogin = SharedPreferencesUtils.getString("user", 
				mActivity, "is_login");
		// Checked again on every resume, so a login flag changed while another screen was in front
		// takes effect here.
		if ("1".equals(isLogin)) {
			login.setVisibility(View.GONE);
		} else {
			login.setVisibility(View.VISIBLE);
		}
		
		initText();
		/**
		 * 某一选择项与上次不同时，清空其后的各项
		 */
		if (is_Chaned) {
			// Against the onPause snapshot, the first changed field decides what is blanked: every
			// field after it is cleared. For example, a new model under the same brand and system
			// clears the city, date and mileage but keeps brand, system and model. Only one branch
			// runs, so later fields are not compared once an earlier one differs.
			if (!brand_name.equals(car_brand_name)) {
				car_system_text.setText("");
				car_models_text.setText("");
				car_city_text.setText("");
				car_time_text.setText("");
				car_distance.setText("");
			} else if (!system_name.equals(car_system_name)) {
				car_models_text.setText("");
				car_city_text.setText("");
				car_time_text.setText("");
				car_distance.setText("");
			} else if (!models_name.equals(car_models_name)) {
				car_city_text.setText("");
				car_time_text.setText("");
				car_distance.setText("");
			}else if (!city_name.equals(car_city_name)) {
				car_time_text.setText("");
				car_distance.setText("");
			}else if (!year_name.equals(car_year_name)) {
				car_distance.setText("");
			}
		}
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.iWithTag(TAG, "onDestroy()");
	}
	@Override
	public void onDetach() {
		super.onDetach();
		LogUtils.iWithTag(TAG, "onDetach()");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtils.iWithTag(TAG, "onDestroyView()");
	}
	@Override
	public void onPause() {
		super.onPause();
		LogUtils.iWithTag(TAG, "onPause()");
		// Runs when a picker activity covers this screen, so the snapshot holds the values from
		// before the pick. onResume compares it with the new value after onActivityResult has
		// written that value.
		initText();
		brand_name  = car_brand_name;
		system_name = car_system_name;
		models_name = car_models_name;
		city_name   = car_city_name;
		year_name   = car_year_name;
		km_name     = car_km;

	}
	
	/**
	 * Builds a fresh Bundle from the current view text, using the same six keys as the first
	 * entries of the bundle sent to CarMessageActivity.
	 */
	public Bundle getMessage () {
		initText();
		Bundle bundle = new Bundle();
		bundle.putString("car_brand", car_brand_name);
		bundle.putString("car_system", car_system_name);
		bundle.putString("car_models", car_models_name);
		bundle.putString("car_city", car_city_name);
		bundle.putString("car_year", car_year_name);
		bundle.putString("car_km", car_km);
		
		return bundle;
	}

	@Override
	public void Clear(boolean isClear) {
		if (isClear) {
			car_distance.setText("");
		}
	}
	
}
