/*
 * Lets the user pick a car brand and returns it to the calling screen. initData asks the server
 * for the brand list on the shared queue under a progress dialog, builds CarBrand objects from the
 * reply and shows them through CarBrandAdapter. onItemClick records the chosen brand id in
 * Constants.CAR_ and sets the result before finishing. The list and adapter exist only after the
 * reply arrives, so a row can be picked only once the list has been filled.
 */
package com.fenronor.view.activitys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenronor.R;
import com.fenronor.bean.CarBrand;
import com.fenronor.bean.Status;
import com.fenronor.constants.Constants;
import com.fenronor.framework.CarloanApplication;
import com.fenronor.framework.utils.LogUtils;
import com.fenronor.framework.view.BaseActivity;
import com.fenronor.framework.view.utils.DialogUtils;
import com.fenronor.view.adapter.CarBrandAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.fenronor.framework.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarBrandActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	@ViewInject(R.id.car_brand_back)
	private ImageView back;
	private ListView mListView = null;
	private RequestQueue mRequestQueue = null;
	private CarBrandAdapter adapter = null;
	private Activity mActivity = null;
	private List<CarBrand> lists = null;
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_carbrand);
		mActivity = this;
		ViewUtils.inject(mActivity);
		mRequestQueue = CarloanApplication.getRequestQueue(); // the app's one queue

	}

	@Override
	public void initViews() {
		
		mListView = (ListView) findViewById(R.id.car_brand_listview);
		initData();

	}

	private void initData() {
		DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "加载中...");
		lists = new ArrayList<CarBrand>();
		StringRequest strignRequest = new StringRequest(Constants.URL.GET_CARBRAND, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				LogUtils.i("请求成功 品牌列表数据是:===" + response);
				DialogUtils.removeDialog(mActivity);
				try {
					JSONObject jsonObject = new JSONObject(response);
					Gson gson = new Gson();
					
					// The "status" field is parsed by Gson into Status, and only an error_code of
					// "0" fills the list; any other code leaves it empty, and the empty list is
					// still handed to a new adapter.
					if ("0".equals(gson.fromJson(jsonObject.getString("status"), Status.class).error_code)) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Each element must be an object with brand_id, brand_name and initial
						// fields. A missing field throws JSONException, which skips the adapter
						// step and leaves the screen blank with the dialog already removed.
						for (int i = 0;i<jsonArray.length();i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
							CarBrand carBrand = new  CarBrand();
							carBrand.brand_id = jsonObject2.getString("brand_id");
							carBrand.brand_name = jsonObject2.getString("brand_name");
							carBrand.initial = jsonObject2.getString("initial");
							lists.add(carBrand);
						}
						
					}
					LogUtils.i("共有"+lists.size()+"条数据");
					adapter =new CarBrandAdapter(CarBrandActivity.this, lists);
					mListView.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				LogUtils.i("请求失败 品牌列表数据是:===" + error.getMessage());
				DialogUtils.removeDialog(mActivity);
			}
		});
		mRequestQueue.add(strignRequest);
	}

	@Override
	public void setOnlistener() {
		back.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// brand_id must be a decimal integer string, because it is parsed into the shared
		// CAR_BRAND_ID. The caller receives the id as "ID" and the name as "DATA", with
		// CAR_BRAND_REQUESTCODE used as the result code.
		CarBrand carBrand = (CarBrand) mListView.getItemAtPosition(position);
		Constants.CAR_.CAR_BRAND_ID = Integer.parseInt(carBrand.brand_id);
		Intent intent = new Intent();
		intent.putExtra("ID", carBrand.brand_id + "");
		intent.putExtra("DATA", carBrand.brand_name);
		mActivity.setResult(Constants.CAR_.CAR_BRAND_REQUESTCODE, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.car_brand_back:
			finish();
			break;

		default:
			break;
		}
	}
}
