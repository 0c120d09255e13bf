/*
 * Collects a car application form (brand, series, model, year, mileage, city, plate, inspection
 * expiry and an installment yes/no choice) and hands the values on to ApplyActivity. The lifecycle
 * sets the order: onAttach keeps the activity, onCreateView finds the views, onViewCreated
 * attaches click listeners, and onActivityCreated fills fields from the "carmessage" preferences.
 * A successful submit writes is_finish "4" to those preferences, and initData reads that flag back
 * to choose between clearing the plate and expiry fields and restoring the six saved car fields.
 * The two year fields are filled through a date-picker popup that dims the activity window while
 * it is open.
 */
package com.fenronor.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenronor.R;
import com.fenronor.framework.utils.AppUtils;
import com.fenronor.framework.utils.SharedPreferencesUtils;
import com.fenronor.framework.utils.StringUtils;
import com.fenronor.framework.utils.ToastUtils;
import com.fenronor.framework.view.BaseFragment;
import com.fenronor.view.DatePickerPopWindow;
import com.fenronor.view.activitys.ApplyActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ApplyFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "ApplyFragment";
	private static final String TAG_DB = "DB";
	private Activity mActivity = null;
	private EditText brand_name;
	private EditText system_name;
	private EditText type_name;
	private TextView year_name;
	private EditText mile_name;
	private EditText city_name;
	private EditText plate_name;
	private TextView yearexit_name;

	private String brand_name_text;
	private String system_name_text;
	private String type_name_text;
	private String year_name_text;
	private String mile_name_text;
	private String city_name_text;
	private String car_plate_text;
	private String exit_year_text;

	private ImageView mCheckBoxYes = null;
	private ImageView mCheckBoxNo = null;
	private ImageView mCheckBoxYes_ = null;
	private ImageView mCheckBoxNo_ = null;
	private boolean isChecd = false;
	/**
	 * Stays null until one of the four installment images is tapped, so onSubmit blocks submission
	 * until a choice is made; it holds "1" for yes and "0" for no.
	 */
	private String is_staging = null;

	private Button apply_submit;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept because the toasts, preferences, popups and window dimming below
		// all use mActivity rather than getActivity().
		if (activity != null) {
			this.mActivity = activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_submit, container, false);
		initViews(view);
		return view;
	}

	/**
	 * Must run after initViews, because every field used here is null until the views are found;
	 * onViewCreated provides that order.
	 */
	private void setonListener() {
		mCheckBoxYes.setOnClickListener(this);
		mCheckBoxNo.setOnClickListener(this);
		mCheckBoxYes_.setOnClickListener(this);
		mCheckBoxNo_.setOnClickListener(this);

		apply_submit.setOnClickListener(this);

		yearexit_name.setOnClickListener(this);
		year_name.setOnClickListener(this);

	}

	private void initViews(View view) {
		brand_name = (EditText) view.findViewById(R.id.apply_car_brand_name);
		system_name = (EditText) view.findViewById(R.id.apply_car_system_name);
		type_name = (EditText) view.findViewById(R.id.apply_car_type_name);
		year_name = (TextView) view.findViewById(R.id.apply_car_year_name);
		mile_name = (EditText) view.findViewById(R.id.apply_car_distance_name);
		city_name = (EditText) view.findViewById(R.id.apply_car_city_name);
		plate_name = (EditText) view.findViewById(R.id.apply_car_plate_name);
		yearexit_name = (TextView) view.findViewById(R.id.apply_car_year_exit_name);
		mCheckBoxYes = (ImageView) view.findViewById(R.id.apply_yes);
		mCheckBoxNo = (ImageView) view.findViewById(R.id.apply_no);
		mCheckBoxYes_ = (ImageView) view.findViewById(R.id.apply_yes_);
		mCheckBoxNo_ = (ImageView) view.findViewById(R.id.apply_no_);
		apply_submit = (Button) view.findViewById(R.id.apply_submit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_car_year_name:
			AppUtils.hideSoftInputFromWindow(mActivity, mile_name);
			showYearTime();
			break;
		case R.id.apply_car_year_exit_name:
			AppUtils.hideSoftInputFromWindow(mActivity, mile_name);
			showTime();
			break;
		// The yes choice can be tapped on either of two images. Both leave mCheckBoxYes and
		// mCheckBoxNo visible and hide the other two, so exactly one image of each pair is on
		// screen.
		case R.id.apply_yes:
			mCheckBoxYes.setVisibility(View.VISIBLE);
			mCheckBoxYes_.setVisibility(View.INVISIBLE);
			mCheckBoxNo_.setVisibility(View.INVISIBLE);
			mCheckBoxNo.setVisibility(View.VISIBLE);
			is_staging = "1";
			break;
		case R.id.apply_yes_:
			mCheckBoxYes.setVisibility(View.VISIBLE);
			mCheckBoxYes_.setVisibility(View.INVISIBLE);
			mCheckBoxNo_.setVisibility(View.INVISIBLE);
			mCheckBoxNo.setVisibility(View.VISIBLE);
			is_staging = "1";
			break;
		// The no choice shows the opposite pair, mCheckBoxNo_ and mCheckBoxYes_, so tapping back
		// and forth swaps which two images are visible and which flag value is stored.
		case R.id.apply_no:
			mCheckBoxNo_.setVisibility(View.VISIBLE);
			mCheckBoxNo.setVisibility(View.INVISIBLE);
			mCheckBoxYes.setVisibility(View.INVISIBLE);
			mCheckBoxYes_.setVisibility(View.VISIBLE);
			is_staging = "0";
			break;
		case R.id.apply_no_:
			mCheckBoxNo_.setVisibility(View.VISIBLE);
			mCheckBoxNo.setVisibility(View.INVISIBLE);
			mCheckBoxYes.setVisibility(View.INVISIBLE);
			mCheckBoxYes_.setVisibility(View.VISIBLE);
			is_staging = "0";
			break;
		case R.id.apply_submit:
			onSubmit();
			break;
		default:
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void showYearTime() {
		Date date = new Date();
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		final DatePickerPopWindow popWindow = new DatePickerPopWindow(
				mActivity, df.format(date), year_name);
		// Sets the window alpha to 0.5 to dim the screen behind the popup; the dismiss listener
		// below sets it back to 1, so the two must stay paired.
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = 0.5f;
		mActivity.getWindow().setAttributes(lp);

		popWindow.showAtLocation(
				(View) mActivity.findViewById(R.id.apply_group1),
				Gravity.CENTER_VERTICAL, 0,
				0);

		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mActivity.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				mActivity.getWindow().setAttributes(lp);
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void showTime() {
		Date date = new Date();
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		final DatePickerPopWindow popWindow = new DatePickerPopWindow(mActivity,
				df.format(date), yearexit_name);
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = 0.5f;
		mActivity.getWindow().setAttributes(lp);

		popWindow.showAtLocation((View) mActivity.findViewById(R.id.apply_group1),
				Gravity.CENTER_VERTICAL, 0, 0);

		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mActivity.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				mActivity.getWindow().setAttributes(lp);
			}
		});
	}

	private void initText() {
		// Every field is trimmed, so input made only of spaces becomes empty and fails the checks
		// in onSubmit.
		brand_name_text = brand_name.getText().toString().trim();
		system_name_text = system_name.getText().toString().trim();
		type_name_text = type_name.getText().toString().trim();
		year_name_text = year_name.getText().toString().trim();
		mile_name_text = mile_name.getText().toString().trim();
		city_name_text = city_name.getText().toString().trim();
		car_plate_text = plate_name.getText().toString().trim();
		exit_year_text = yearexit_name.getText().toString().trim();
	}

	private void onSubmit() {
		initText();

		// Only the first empty field is reported, in the order brand, series, model, year,
		// mileage, plate, city, expiry and installment choice, and nothing is submitted until all
		// of them pass.
		if (StringUtils.isEmpty(brand_name_text)) {
			ToastUtils.showShort(mActivity, "品牌不能为空");
		} else if (StringUtils.isEmpty(system_name_text)) {
			ToastUtils.showShort(mActivity, "车系不能为空");
		} else if (StringUtils.isEmpty(type_name_text)) {
			ToastUtils.showShort(mActivity, "车型不能为空");
		} else if (StringUtils.isEmpty(year_name_text)) {
			ToastUtils.showShort(mActivity, "年份不能为空");
		} else if (StringUtils.isEmpty(mile_name_text)) {
			ToastUtils.showShort(mActivity, "路程不能为空");
		} else if (StringUtils.isEmpty(car_plate_text)) {
			ToastUtils.showShort(mActivity, "车牌不能为空");
		} else if (StringUtils.isEmpty(city_name_text)) {
			ToastUtils.showShort(mActivity, "城市不能为空");
		} else if (StringUtils.isEmpty(exit_year_text)) {
			ToastUtils.showShort(mActivity, "年检到期不能为空");
		} else if (StringUtils.isEmpty(is_staging)) {
			ToastUtils.showShort(mActivity, "请选择是否分期");
		}else{
			// The bundle keys are the names the receiving screen reads, so for example the model
			// text travels as "models_name" and the plate as "plate"; renaming a key here means
			// changing it there too.
			Bundle bundle=new Bundle();
			bundle.putString("brand_name", brand_name_text);
			bundle.putString("system_name", system_name_text);
			bundle.putString("models_name", type_name_text);
			bundle.putString("year_name", year_name_text);
			bundle.putString("mile", mile_name_text);
			bundle.putString("city_name", city_name_text);
			bundle.putString("plate", car_plate_text);
			bundle.putString("exit_year", exit_year_text);
			bundle.putString("is_staging", is_staging);
			start_Activity(ApplyActivity.class, "apply", bundle);
			// Marks the form as finished so that the next initData clears the plate and expiry
			// fields instead of restoring the saved car data.
			SharedPreferencesUtils.putString("carmessage", mActivity, "is_finish", "4");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initData();
	}

	private void initData() {
		// When the flag is "4", only the plate and expiry fields are cleared and the other fields
		// keep whatever text they already have. In the other case the six car fields are filled
		// from preferences, and the plate and expiry fields are left as they are.
		if("4".equals(SharedPreferencesUtils.getString("carmessage", mActivity, "is_finish"))){
			plate_name.setText("");
			yearexit_name.setText("");
		}else{
		brand_name.setText(SharedPreferencesUtils.getString("carmessage", mActivity, "car_brand"));
		system_name.setText(SharedPreferencesUtils.getString("carmessage", mActivity, "car_system"));
		type_name.setText(SharedPreferencesUtils.getString("carmessage", mActivity, "car_models"));
		year_name.setText(SharedPreferencesUtils.getString("carmessage", mActivity, "car_year"));
		mile_name.setText(SharedPreferencesUtils.getString("carmessage", mActivity, "car_km"));
		city_name.setText(SharedPreferencesUtils.getString("carmessage", mActivity, "car_city"));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Listeners are attached here, after onCreateView has run initViews, which keeps the field
		// lookups ahead of setonListener.
		super.onViewCreated(view, savedInstanceState);

		setonListener();
	}
}
