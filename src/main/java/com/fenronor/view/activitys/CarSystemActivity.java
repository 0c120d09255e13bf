/*
 * Shows the car series for the brand in Constants.CAR_.CAR_BRAND_ID, fetched by a POST through
 * LogonEngine, and returns the chosen series to the caller. Here initViews starts the load as soon
 * as the list view is found, before setOnlistener wires the clicks. Rows are parsed only when the
 * status error code is "0", but the adapter is set in either case. Picking a row stores the series
 * id in the static Constants.CAR_.CAR_SYSTEM_ID, which CarModelsActivity then sends as seriesId.
 */
package com.fenronor.view.activitys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.fenronor.R;
import com.fenronor.bean.CarSystem;
import com.fenronor.bean.Status;
import com.fenronor.bean.data.PostResult;
import com.fenronor.constants.Constants;
import com.fenronor.framework.CarloanApplication;
import com.fenronor.framework.utils.LogUtils;
import com.fenronor.framework.view.BaseActivity;
import com.fenronor.framework.view.utils.DialogUtils;
import com.fenronor.utils.volleyhelp.LogonEngine;
import com.fenronor.view.adapter.CarSystemAdapter;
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
 * 选择汽车系列
 */
public class CarSystemActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "CarSystemActivity";

	private Activity mActivity = null;
	private ListView mListView;
	private RequestQueue mRequestQueue = null;
	private CarSystemAdapter adapter = null;
	/**
	 * Created once with the activity; initData adds to this list instead of replacing it.
	 */
	private List<CarSystem> lists = new ArrayList<CarSystem>();

	@ViewInject(R.id.car_system_back)
	private ImageView back;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_car_system);
		mActivity = this;
		ViewUtils.inject(mActivity);
		mRequestQueue = CarloanApplication.getRequestQueue(); // the app's one queue
	}

	@Override
	public void initViews() {
		mListView = (ListView) findViewById(R.id.car_system_listview);

		// The load begins here because the response callback needs mListView, which was found on
		// the line above.
		initData();
	}

	private void initData() {

		DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "正在加载...");

		/* 参数车的品牌ID */
		Map<String, String> map = new HashMap<String, String>();
		LogUtils.iWithTag(TAG, Constants.CAR_.CAR_BRAND_ID + "");
		// The brand id chosen on an earlier screen is sent as a string, for example 12 becomes
		// "12".
		map.put("brandId", Constants.CAR_.CAR_BRAND_ID + "");

		LogonEngine logonEngine = new LogonEngine(mActivity);
		logonEngine.setPostResult(new PostResult<String>() {

			@Override
			public void onError(VolleyError error) {
				LogUtils.i("请求失败数据是: == " + error.getMessage());
				DialogUtils.removeDialog(mActivity);
			}

			@Override
			public void getResult(Status status, List<String> datas) {
				LogUtils.i("请求成功数据是: == " + datas.toString());
				DialogUtils.removeDialog(mActivity);
				try {
					// The first string is parsed before the status check, so a body that is not a
					// JSON object throws even when the status reports an error.
					JSONObject jsonObject = new JSONObject(datas.get(0));
					// "0" means success; any other code adds no rows but still reaches the adapter
					// step below.
					if ("0".equals(status.error_code)) {
						LogUtils.i("获取数据成功");

						JSONArray jsonArray = jsonObject.getJSONArray("data");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.get(i);

							CarSystem carSystem = new CarSystem();
							carSystem.series_id = jsonObject2
									.getString("series_id");
							carSystem.series_group_name = jsonObject2
									.getString("series_group_name");
							carSystem.series_name = jsonObject2
									.getString("series_name");
							// getString throws on a missing key, which ends the loop and skips the
							// adapter step, though earlier rows stay in lists.
							lists.add(carSystem);
						}
					}

					if (lists != null) {
						if (lists.size() != 0) {
							LogUtils.i("共有" + lists.size() + "条数据");
						}

						// The adapter is set even when no rows came back, so the list view shows
						// an empty list.
						adapter = new CarSystemAdapter(mActivity, lists);
						mListView.setAdapter(adapter);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		logonEngine.getData(Request.Method.POST, Constants.URL.GET_CITYSYSTEM, map);

	}

	@Override
	public void setOnlistener() {
		back.setOnClickListener(this);
		// This uses back and mListView, so it depends on setContentLayout and initViews having run
		// first.
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_system_back:
			CarSystemActivity.this.finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CarSystem carSystem = (CarSystem) (mListView
				.getItemAtPosition(position));
		// series_id must be a decimal integer string, for example "35" becomes 35;
		// CarModelsActivity later sends this value as seriesId.
		Constants.CAR_.CAR_SYSTEM_ID = Integer
				.parseInt(carSystem.series_id);// 存储系列ID
		Intent intent = new Intent();
		intent.putExtra("SYSTEM_ID", carSystem.series_id + "");
		intent.putExtra("SYSTEM_DATA", carSystem.series_name);
		// The result code tells the caller that a series was picked, with the extras SYSTEM_ID and
		// SYSTEM_DATA.
		mActivity.setResult(Constants.CAR_.CAR_SYSTEM_REQUESTCODE, intent);
		finish();
	}
}
