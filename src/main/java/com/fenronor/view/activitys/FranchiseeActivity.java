/*
 * Fetches the list of franchisees with a Volley GET on the app's shared request queue. It parses
 * the "data" array with fastjson into Franchisee objects and returns the chosen one to the caller.
 * If no network is available, no request is sent: a toast is shown and the dialog is closed. Both
 * the response and error listeners remove the progress dialog. Picking a row returns the
 * franchisee's id and city as string extras.
 */
package com.fenronor.view.activitys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenronor.R;
import com.fenronor.constants.Constants;
import com.fenronor.bean.Franchisee;
import com.fenronor.framework.CarloanApplication;
import com.fenronor.framework.utils.LogUtils;
import com.fenronor.framework.utils.NetWorkUtils;
import com.fenronor.framework.utils.ToastUtils;
import com.fenronor.framework.view.BaseActivity;
import com.fenronor.framework.view.utils.DialogUtils;
import com.fenronor.view.adapter.FranchiseeAdapter;
import com.lidroid.xutils.ViewUtils;
import com.fenronor.framework.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请贷款——加盟商
 */
public class FranchiseeActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.franisee_back)
	private ImageView back;

	private ListView listView;
	private FranchiseeAdapter adapter = null;
	/**
	 * Replaced by the parse result on success; an empty list is created at the start of each load.
	 */
	private List<Franchisee> lists = null;
	private Activity mActivity = null;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_franisee);
		mActivity = this;
		ViewUtils.inject(mActivity);
	}

	@Override
	public void initViews() {
		listView = (ListView) findViewById(R.id.franisee_list);

		initData();

	}

	private void initData() {
		DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "加载中...");

		lists = new ArrayList<Franchisee>();
		// Checked before queuing, so the offline branch closes the dialog itself because no
		// listener will run.
		if (NetWorkUtils.isNetworkAvailable(mActivity)) {
			StringRequest stringRequest = new StringRequest(
					Constants.URL.GET_FRANCHISEE,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							LogUtils.i("RegisterActivity", "请求成功数据是:==="
									+ response.toString());
							DialogUtils.removeDialog(mActivity);

							try {

								// The response must be a JSON object with a "data" array;
								// otherwise the catch runs and no adapter is set.
								JSONObject jsonObject = new JSONObject(response);

								// fastjson解析
								lists = JSON.parseArray(jsonObject.getJSONArray(
										"data").toString(), Franchisee.class);
								// The adapter is set before the size check, so an empty result
								// still replaces the list view's content.
								adapter = new FranchiseeAdapter(mActivity, lists);
								listView.setAdapter(adapter);

								// The size is only logged here and does not change what is shown.
								if (lists != null) {
									if (lists.size() != 0) {
										LogUtils.iWithTag("RegisterActivity",
												"共有" + lists.size() + "条数据");
									}

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							LogUtils.i("请求失败 品牌列表数据是:===" + error.getMessage());
							DialogUtils.removeDialog(mActivity);
							ToastUtils.showShort(mActivity, "请求失败");
						}
					});

			// The request runs asynchronously, and Volley calls the listeners above on the main
			// thread when it finishes.
			CarloanApplication.getRequestQueue().add(stringRequest);
		} else {
			ToastUtils.showShort(mActivity, "网络未连接成功");
			DialogUtils.removeDialog(mActivity);
		}
	}

	@Override
	public void setOnlistener() {
		back.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.franisee_back:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The item comes from the adapter, so it is the Franchisee parsed for that row.
		Franchisee franchisee = (Franchisee) listView.getItemAtPosition(pos);

		Intent intent = new Intent();
		// The id and city are sent back as strings.
		intent.putExtra("FRANCHISEE_ID", franchisee.id + "");
		intent.putExtra("FRANCHISEE_DATA", franchisee.city + "");
		// The result code tells the caller that a franchisee was picked, with the extras
		// FRANCHISEE_ID and FRANCHISEE_DATA.
		setResult(Constants.CAR_.CAR_FRANCHISEE_REQUESTCODE, intent);
		this.finish();

	}
}
