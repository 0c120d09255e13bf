/*
 * Shows the details of one loan application, fetched by loan id, and in one mode lets the user
 * edit and resubmit them. initViews reads the "message" extra to decide how locked the fields are,
 * then calls initData. initData sends a GET with the stored token and the id, parses the record
 * into messageQuery, and setText fills the fields, turning epoch-second dates into yyyy-MM-dd. The
 * edit button unlocks the fields and shows the submit button, which POSTs the on-screen values
 * through LogonEngine. The detail request carries a tag so that onDestroy can cancel it.
 */
package com.fenronor.view.activitys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenronor.R;
import com.fenronor.constants.Constants;
import com.fenronor.bean.MessageQuery;
import com.fenronor.bean.Status;
import com.fenronor.bean.data.PostResult;
import com.fenronor.framework.CarloanApplication;
import com.fenronor.framework.utils.LogUtils;
import com.fenronor.framework.utils.NetWorkUtils;
import com.fenronor.framework.utils.SharedPreferencesUtils;
import com.fenronor.framework.utils.StringUtils;
import com.fenronor.framework.utils.ToastUtils;
import com.fenronor.framework.view.BaseActivity;
import com.fenronor.framework.view.utils.DialogUtils;
import com.fenronor.utils.volleyhelp.LogonEngine;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.fenronor.framework.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请贷款 查询详细信息
 * 
 */
public class MessageQueryActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG ="MessageQueryActivity";
	@ViewInject(R.id.message_query_back)
	private ImageView back;

	@ViewInject(R.id.user_name)
	private EditText user_name;// 姓名
	@ViewInject(R.id.user_tel)
	private EditText user_tel;// 手机号

	@ViewInject(R.id.user_card)
	private EditText user_card; // 银行卡
	@ViewInject(R.id.user_idcard)
	private EditText user_idcard;// 身份证
	@ViewInject(R.id.user_money)
	private EditText user_money; // 贷款金额
	@ViewInject(R.id.return_year)
	private EditText return_year; // 还款期限
	@ViewInject(R.id.car_brand)
	private EditText car_brand;// 车型品牌
	@ViewInject(R.id.car_system)
	private EditText car_system; // 车系

	@ViewInject(R.id.car_mondels)
	private EditText car_mondels; // 车型
	@ViewInject(R.id.user_plate_year)
	private EditText user_plate_year;// 年检

	@ViewInject(R.id.plate_year)
	private EditText plate_year;// 车牌登记时间
	@ViewInject(R.id.user_mile) // 公里
	private EditText user_mile;
	@ViewInject(R.id.car_number) // 车牌号码
	private EditText car_number;
	@ViewInject(R.id.update_message) // 信息修改
	private TextView updateMessage;

	@ViewInject(R.id.update_tijiao) // 提交
	private TextView updatetijiao;
	@ViewInject(R.id.user_city)
	private EditText user_city;

	@ViewInject(R.id.message_account)
	private TextView message_account;
	@ViewInject(R.id.is_pass)
	private EditText is_pass;
	@ViewInject(R.id.message_group15)
	private LinearLayout message_group15;
	@ViewInject(R.id.examine_mode)
	private TextView examine_mode;

	/**
	 * Set in setContentLayout and used as the context for dialogs, preferences, toasts and every
	 * request callback.
	 */
	private Activity mActivity = null;
	/**
	 * Null until a detail response parses a record; submit reads its loan_id.
	 */
	private MessageQuery messageQuery;
	/**
	 * Loan id from the "id" extra in modes 1 to 3; any other mode leaves it "", so the detail URL
	 * ends in "loanid=".
	 */
	private String id = "";

	@Override
	public void setContentLayout() {

		setContentView(R.layout.activity_message_query);
		mActivity = this;
		ViewUtils.inject(mActivity);

	}

	@Override
	public void initViews() {
		Intent intent = getIntent();
		if (intent != null) {
			// The mode picks the field state: 1 and 3 are read-only, and 2 is disabled but can be
			// unlocked through the edit button.
			int message = intent.getExtras().getInt("message");
			switch (message) {
			// Fields are both disabled and unfocusable, and the edit button is hidden, so nothing
			// here can make them editable again.
			case 1:
				id = intent.getExtras().getString("id");
				updateMessage.setVisibility(View.INVISIBLE);
				user_name.setEnabled(false);
				user_name.setFocusable(false);
				user_tel.setEnabled(false);
				user_tel.setFocusable(false);
				user_card.setEnabled(false);
				user_card.setFocusable(false);
				user_idcard.setEnabled(false);
				user_idcard.setFocusable(false);
				user_money.setEnabled(false);
				user_money.setFocusable(false);
				return_year.setEnabled(false);
				return_year.setFocusable(false);
				car_brand.setEnabled(false);
				car_brand.setFocusable(false);
				car_system.setEnabled(false);
				car_system.setFocusable(false);
				car_mondels.setEnabled(false);
				car_mondels.setFocusable(false);
				user_plate_year.setEnabled(false);
				user_plate_year.setFocusable(false);
				plate_year.setEnabled(false);
				plate_year.setFocusable(false);
				user_mile.setEnabled(false);
				user_mile.setFocusable(false);
				user_city.setEnabled(false);
				user_city.setFocusable(false);
				car_number.setEnabled(false);
				car_number.setFocusable(false);
				is_pass.setEnabled(false);
				is_pass.setFocusable(false);
				break;
			// Only setEnabled(false) is used and the edit button stays visible, so its click can
			// re-enable these same fields.
			case 2:
				id = intent.getExtras().getString("id");
				user_name.setEnabled(false);
				user_tel.setEnabled(false);
				user_card.setEnabled(false);
				user_idcard.setEnabled(false);
				user_money.setEnabled(false);
				return_year.setEnabled(false);
				car_brand.setEnabled(false);
				car_system.setEnabled(false);
				car_mondels.setEnabled(false);
				user_plate_year.setEnabled(false);
				plate_year.setEnabled(false);
				user_mile.setEnabled(false);
				user_city.setEnabled(false);
				car_number.setEnabled(false);
				is_pass.setEnabled(false);
				break;
			// Same lock as mode 1, and message_group15 is also removed from the layout (GONE,
			// unlike INVISIBLE, frees its space).
			case 3:
				id = intent.getExtras().getString("id");
				updateMessage.setVisibility(View.INVISIBLE);
				message_group15.setVisibility(View.GONE);
				
				user_name.setEnabled(false);
				user_name.setFocusable(false);
				user_tel.setEnabled(false);
				user_tel.setFocusable(false);
				user_card.setEnabled(false);
				user_card.setFocusable(false);
				user_idcard.setEnabled(false);
				user_idcard.setFocusable(false);
				user_money.setEnabled(false);
				user_money.setFocusable(false);
				return_year.setEnabled(false);
				return_year.setFocusable(false);
				car_brand.setEnabled(false);
				car_brand.setFocusable(false);
				car_system.setEnabled(false);
				car_system.setFocusable(false);
				car_mondels.setEnabled(false);
				car_mondels.setFocusable(false);
				user_plate_year.setEnabled(false);
				user_plate_year.setFocusable(false);
				plate_year.setEnabled(false);
				plate_year.setFocusable(false);
				user_mile.setEnabled(false);
				user_mile.setFocusable(false);
				user_city.setEnabled(false);
				user_city.setFocusable(false);
				car_number.setEnabled(false);
				car_number.setFocusable(false);
				is_pass.setEnabled(false);
				is_pass.setFocusable(false);
				
				break;

			// Any other mode keeps the layout's own field states and leaves id empty.
			default:
				break;
			}
		}

		// Runs for every mode, after the field states are set.
		initData();

	}

	/**
	 * With no network it only shows a toast. With no stored token it removes the dialog and shows
	 * a toast. Otherwise it queues one tagged GET.
	 */
	private void initData() {

		if (NetWorkUtils.isNetworkAvailable(mActivity)) {
			// The dialog opens before the token check, so each exit branch after this must remove
			// it.
			DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "加载中...");
			String token = SharedPreferencesUtils.getString("user", mActivity,
					"token");

			if (StringUtils.isEmpty(token)) {
				DialogUtils.removeDialog(mActivity);
				ToastUtils.showShort(mActivity, "网络无法连接");
			} else {
				// Built as EXAMINE_MEEAGE + token + "&loanid=" + id; for a token of "t" and an id
				// of "5" the URL ends in "t&loanid=5".
				String url = Constants.URL.EXAMINE_MEEAGE + token
						+ "&loanid=" + id;
				// 日志中隐藏 token
				LogUtils.iWithTag(TAG, "请求地址URL == " + url.replace(token, "***"));
				StringRequest stringRequest = new StringRequest(url,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								LogUtils.iWithTag(TAG, "请求结果:" + response);
								// Removed first so the dialog closes whether parsing succeeds or
								// fails.
								DialogUtils.removeDialog(mActivity);
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(response);
									Gson gson = new Gson();
									// "status" is read as a string and parsed by Gson into Status,
									// while "data" is read as an array below.
									Status status = gson.fromJson(
											jsonObject.getString("status"),
											Status.class);

									// An error_code of "0" with a record is the only success;
									// anything else shows a failure toast.
									if ("0".equals(status.error_code) && jsonObject.getJSONArray("data").length() > 0) {
										JSONArray jsonArray = jsonObject
												.getJSONArray("data");
										LogUtils.iWithTag(TAG, "jsonarray tosting =="+jsonArray.toString());
										String json =jsonArray.toString();
										// 去掉数组的首尾括号，取出唯一的对象
										String jsonString = json.substring(1, json.length()-1);
										LogUtils.iWithTag(TAG, jsonString);
										
										// fastjson maps the object onto MessageQuery, and setText
										// copies it into the views.
										messageQuery = JSON.parseObject(jsonString, MessageQuery.class);
										setText(messageQuery);
									} else {
										ToastUtils.showShort(mActivity, "获取数据失败");
									}

								} catch (JSONException e) {
									// Reached when "status" or "data" is missing or the body is
									// not JSON; the user sees the same toast as a failed status.
									e.printStackTrace();
									ToastUtils.showShort(mActivity, "获取数据失败");
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// Network failures only log and close the dialog; no toast is
								// shown.
								LogUtils.iWithTag(TAG, "失败结果:" + error.getMessage());
								DialogUtils.removeDialog(mActivity);

							}
						});
				// Matches the tag that onDestroy cancels.
				stringRequest.setTag("examinemessagerequest");
				CarloanApplication.getRequestQueue().add(stringRequest);
			}

		} else {
			ToastUtils.showShort(mActivity, "网络无法连接");
		}

	}

	/**
	 * Copies messageQuery into the views. deadline, yearly_inspection and car_time go through
	 * formatTime. A loan_status other than 0, 1 or 2 leaves examine_mode as it was.
	 */
	private void setText(MessageQuery messageQuery) {
		user_name.setText(messageQuery.loaner_real_name);// 姓名
		user_tel.setText(messageQuery.loaner_phone);// 手机号
		user_card.setText(messageQuery.loaner_bankcard);// 银行卡
		user_idcard.setText(messageQuery.loaner_idcard);// 身份证
		user_money.setText(messageQuery.loan_money);// 贷款金额
		String deadline = formatTime(messageQuery.deadline);
		return_year.setText(deadline);// 还款期限
		car_brand.setText(messageQuery.car_brand);// 车型品牌
		car_system.setText(messageQuery.car_series);// 车系
		car_mondels.setText(messageQuery.car_models);// 车型
		String yearly_inspection  = formatTime(messageQuery.yearly_inspection);
		
		user_plate_year.setText(yearly_inspection );// 年检
		String car_time = formatTime(messageQuery.car_time);
		plate_year.setText(car_time);// 车牌登记时间
		// The "公里" suffix is only shown; submit takes it off again before sending car_mileage.
		user_mile.setText(messageQuery.car_mileage + "公里");// 公里
		car_number.setText(messageQuery.license_plate);// 车牌号码
		message_account.setText(messageQuery.opinion);
		// Maps "1" to "是" and everything else to "否"; submit maps "是" back to "1" and everything
		// else to "0".
		is_pass.setText(messageQuery.staging_type.equals("1") ? "是" : "否");
		user_city.setText(messageQuery.city);
		//loan_status 0 审核中,1 通过,2 未通过
		if("1".equals(messageQuery.loan_status)){
			examine_mode.setText("通过");
		}else if("0".equals(messageQuery.loan_status)){
			examine_mode.setText("审核中");
		}else if("2".equals(messageQuery.loan_status)){
			examine_mode.setText("未通过");
		}
	}

	/**
	 * Turns epoch seconds into yyyy-MM-dd in the device time zone. For example "86400" becomes
	 * 86,400,000 ms, which is 1970-01-02 in UTC. A null or non-numeric string is returned as it
	 * came.
	 */
	public String formatTime(String time) {
		// A new formatter on each call, using the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long seconds;
		try {
			seconds = Long.parseLong(time);
		} catch (NumberFormatException e) {
			return time;
		}
		// Multiplies by 1000 because Date takes milliseconds.
		Date date = new Date(seconds*1000);
		return sdf.format(date);
	}
	
	/**
	 * All three clickable views share onClick, which dispatches on the view id.
	 */
	@Override
	public void setOnlistener() {
		back.setOnClickListener(this);
		updateMessage.setOnClickListener(this);
		updatetijiao.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_query_back:
			finish();

			break;
		// Swaps the edit button for submit and enables the fields. Focusability is not restored
		// here, which is why mode 2 only disables the fields.
		case R.id.update_message: // 修改按钮
			updateMessage.setVisibility(View.GONE);
			updatetijiao.setVisibility(View.VISIBLE);
			user_name.setEnabled(true);
			user_tel.setEnabled(true);
			user_card.setEnabled(true);
			user_idcard.setEnabled(true);
			user_money.setEnabled(true);
			return_year.setEnabled(true);
			car_brand.setEnabled(true);
			car_system.setEnabled(true);
			car_mondels.setEnabled(true);
			user_plate_year.setEnabled(true);
			plate_year.setEnabled(true);
			user_mile.setEnabled(true);
			user_city.setEnabled(true);
			car_number.setEnabled(true);
			is_pass.setEnabled(true);
			break;

		case R.id.update_tijiao: // 提交按钮
			// The dialog opens before the checks, and each failure branch removes it again.
			DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "正在申请...");
			String token = SharedPreferencesUtils.getString("user", mActivity,
					"token");

			if (StringUtils.isEmpty(token)) {
				DialogUtils.removeDialog(mActivity);
				ToastUtils.showShort(mActivity, "网络出错请稍后重试");
			} else {
				String url = Constants.URL.APPLY_MODIFY
						+ token;
				// 日志中隐藏 token
				LogUtils.iWithTag(TAG, "请求地址" + url.replace(token, "***"));
				// The stored idcard is only checked for emptiness and is not put into the request.
				String idCarid = SharedPreferencesUtils.getString("user",
						mActivity, "idcard");

				if (StringUtils.isEmpty(idCarid)) {
					DialogUtils.removeDialog(mActivity);
					ToastUtils.showShort(mActivity, "网络出错请稍后重试");
				} else {
					// Values are sent as displayed, so the three date fields go out in the
					// yyyy-MM-dd form that formatTime produced, or as the raw text if it was not
					// numeric.
					Map<String, String> map = new HashMap<String, String>();
					// messageQuery is set only after the detail request succeeds; until then the id
					// that the details were asked for stands in for its loan_id.
					map.put("loan_id", messageQuery != null ? messageQuery.loan_id : id);
					map.put("car_brand", car_brand.getText().toString().trim());
					map.put("car_series", car_system.getText().toString()
							.trim());
					map.put("car_models", car_mondels.getText().toString()
							.trim());
					map.put("car_time", plate_year.getText().toString().trim());
					map.put("car_mileage", user_mile.getText().toString()
							.replace("公里", "").trim());
					map.put("license_plate", car_number.getText().toString()
							.trim());
					map.put("city", user_city.getText().toString().trim());
					map.put("yearly_inspection", user_plate_year.getText()
							.toString().trim());
					map.put("staging_type", is_pass.getText().toString().trim()
							.equals("是") ? "1" : "0");
					map.put("loan_money", user_money.getText().toString()
							.trim());
					// The deadline shown in return_year is sent back under the key "repaytime".
					map.put("repaytime", return_year.getText().toString()
							.trim());
					map.put("loaner_phone", user_tel.getText().toString()
							.trim());
					map.put("loaner_real_name", user_name.getText().toString()
							.trim());
					map.put("loaner_idcard", user_idcard.getText().toString()
							.trim());
					map.put("loaner_bankcard", user_card.getText().toString()
							.trim());
					LogonEngine logonEngine = new LogonEngine(mActivity);
					logonEngine.setPostResult(new PostResult<String>() {

						@Override
						public void onError(VolleyError error) {
							DialogUtils.removeDialog(mActivity);
							LogUtils.iWithTag(TAG, error.getMessage());
						}

						@Override
						public void getResult(Status status, List<String> datas) {
							DialogUtils.removeDialog(mActivity);
							LogUtils.iWithTag(TAG,
									"申请贷款结果:" + datas.toString());
							// error_code "9002" closes the screen; any other code keeps it open
							// with a failure toast.
							if ("9002".equals(status.error_code)) {
								finish();
							} else {
								Toast.makeText(mActivity, "修改失败！",
										Toast.LENGTH_SHORT).show();
							}

						}
					});
					// POSTs the map to APPLY_MODIFY + token; the result arrives in the PostResult
					// above.
					logonEngine.getData(Request.Method.POST, url, map);

				}
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Cancels a detail request still in flight, so its listener does not touch this activity's
	 * views after destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CarloanApplication.getRequestQueue().cancelAll(
				"examinemessagerequest");

	}
	
	
	
}
