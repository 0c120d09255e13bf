/*
 * Shows the car models for the brand and series stored in Constants.CAR_, fetched by a POST
 * through LogonEngine, and returns the chosen model to the calling screen. setContentLayout
 * injects the back button and initViews finds the list. setOnlistener then wires both and starts
 * the load, so it depends on the first two having run. The response callback parses the "data"
 * array into CarModels rows and binds them through CarModelAdapter. Picking a row writes the model
 * id into the shared static Constants.CAR_.CAR_MODELS_ID and finishes with a result intent.
 */
package com.fenronor.view.activitys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fenronor.R;
import com.fenronor.bean.CarModels;
import com.fenronor.bean.Status;
import com.fenronor.bean.data.PostResult;
import com.fenronor.constants.Constants;
import com.fenronor.framework.utils.LogUtils;
import com.fenronor.framework.utils.ToastUtils;
import com.fenronor.framework.view.BaseActivity;
import com.fenronor.framework.view.utils.DialogUtils;
import com.fenronor.utils.volleyhelp.LogonEngine;
import com.fenronor.view.adapter.CarModelAdapter;
import com.lidroid.xutils.ViewUtils;
import com.fenronor.framework.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择汽车型号
 */
public class CarModelsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = "CarModelsActivity";

	/**
	 * Set to this in setContentLayout and used as the context for dialogs, toasts, the adapter and
	 * LogonEngine.
	 */
	private Activity mActivity = null;
	private ListView mListView = null;

	@ViewInject(R.id.car_models_back)
	private ImageView back;

	/**
	 * Created only when a load returns at least one row, so the list view has no adapter after an
	 * empty or failed load.
	 */
	private CarModelAdapter adapter;
	private List<CarModels> lists;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_models);
		mActivity = this;
		ViewUtils.inject(mActivity);
	}

	@Override
	public void initViews() {
		mListView = (ListView) findViewById(R.id.car_models_listview);
	}

	@Override
	public void setOnlistener() {
		back.setOnClickListener(this);
		mListView.setOnItemClickListener(this);

		// The load starts only after both listeners are attached, because back and mListView must
		// already exist by this point.
		initData();
	}

	private void initData() {
		// A fresh list on each call, so rows from an earlier load are not kept.
		lists = new ArrayList<CarModels>();

		// The dialog is removed in both onError and getResult, so each finished request closes it.
		DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "加载中...");

		/* 不同车系型号传参 */
		Map<String, String> map = new HashMap<String, String>();
		LogUtils.iWithTag(TAG,
				"CAR_.CAR_BRAND_ID ==" + Constants.CAR_.CAR_BRAND_ID);
		LogUtils.iWithTag(TAG,
				"CAR_.CAR_BRAND_ID == " + Constants.CAR_.CAR_SYSTEM_ID);
		// Appending "" turns the stored ids into the strings the map holds; for example, brand id
		// 12 is sent as "12".
		map.put("brandId", Constants.CAR_.CAR_BRAND_ID + "");
		map.put("seriesId", Constants.CAR_.CAR_SYSTEM_ID + "");

		LogonEngine logonEngine = new LogonEngine(mActivity);
		// The callback is attached before getData sends the request, so the result has a handler
		// when it arrives.
		logonEngine.setPostResult(new PostResult<String>() {

			@Override
			public void onError(VolleyError error) {
				LogUtils.i("请求失败数据是: == " + error.getMessage());
				DialogUtils.removeDialog(mActivity);
				ToastUtils.showShort(mActivity, "获取数据失败 请重试!");
			}

			@Override
			public void getResult(Status status, List<String> datas) {
				LogUtils.i("请求成功数据是: == " + datas.toString());
				DialogUtils.removeDialog(mActivity);
				try {

					// Only the first string in datas is parsed, and it must be a JSON object with
					// a "data" array; otherwise a JSONException skips straight to the catch.
					JSONArray jsonArray = new JSONObject(datas.get(0))
							.getJSONArray("data");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);

						CarModels carModels = new CarModels();
						// getString throws if any key is missing, which stops the loop and skips
						// the adapter step; rows added before that point stay in lists unshown.
						carModels.max_reg_year = jsonObject2
								.getString("max_reg_year");
						carModels.liter = jsonObject2.getString("liter");
						carModels.gear_type = jsonObject2
								.getString("gear_type");
						carModels.model_id = jsonObject2.getString("model_id");
						carModels.model_year = jsonObject2
								.getString("model_year");
						carModels.discharge_standard = jsonObject2
								.getString("discharge_standard");
						carModels.min_reg_year = jsonObject2
								.getString("min_reg_year");
						carModels.model_name = jsonObject2
								.getString("model_name");
						carModels.model_price = jsonObject2
								.getString("model_price");

						lists.add(carModels);
					}

					// lists was created in initData, so only the size test decides whether the
					// adapter is attached.
					if (lists != null) {
						if (lists.size() != 0) {
							LogUtils.i("共有" + lists.size() + "条数据");
							adapter = new CarModelAdapter(mActivity, lists);
							mListView.setAdapter(adapter);
						} else {
							ToastUtils.showShort(mActivity, "");
						}
					}
				} catch (JSONException e) {
					// The dialog was already removed before parsing, so a parse failure only
					// leaves the list empty.
					e.printStackTrace();
				}
			}
		});
		logonEngine.getData(Request.Method.POST, Constants.URL.GET_CARMODELS, map);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CarModels carModels = (CarModels) (mListView
				.getItemAtPosition(position));
		// model_id must be a decimal integer string, for example "1024" becomes 1024; the static
		// field keeps the choice for other screens.
		Constants.CAR_.CAR_MODELS_ID = Integer.parseInt(carModels.model_id);// 存储型号ID
		Intent intent = new Intent();
		intent.putExtra("MODELS_ID", carModels.model_id);
		intent.putExtra("MODELS_DATA", carModels.model_name);
		// The result code tells the caller that a model was picked; the id and name travel as the
		// extras MODELS_ID and MODELS_DATA.
		mActivity.setResult(Constants.CAR_.CAR_MODELS_REQUESTCODE, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; clicks from any other view fall through to default.
		switch (v.getId()) {
		case R.id.car_models_back:
			this.finish();
			break;

		default:
			break;
		}

	}
}
