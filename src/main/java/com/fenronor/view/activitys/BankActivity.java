/*
 * Shows a list of banks fetched from the server. setContentLayout sets the layout, keeps the
 * activity in mActivity and injects the annotated back button; initViews finds the list and starts
 * the request; setOnlistener wires up the button and the list. The request runs on the
 * application's shared Volley queue under a progress dialog, and every outcome removes that
 * dialog. On success the "data" field of the reply is parsed into BankList objects and handed to a
 * new BankListAdapter. setContentLayout must run before initViews and setOnlistener, because both
 * use mActivity, back or mListView, which are set earlier.
 */
package com.fenronor.view.activitys;

import android.app.Activity;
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
import com.fenronor.bean.BankList;
import com.fenronor.framework.CarloanApplication;
import com.fenronor.framework.utils.LogUtils;
import com.fenronor.framework.utils.NetWorkUtils;
import com.fenronor.framework.utils.ToastUtils;
import com.fenronor.framework.view.BaseActivity;
import com.fenronor.framework.view.utils.DialogUtils;
import com.fenronor.view.adapter.BankListAdapter;
import com.lidroid.xutils.ViewUtils;
import com.fenronor.framework.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BankActivity extends BaseActivity implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "BankActivity";
	@ViewInject(R.id.bank_back)
	private ImageView back;
	private ListView mListView;
	/**
	 * Replaced outright by the parsed reply; until then it holds the empty list made in initData,
	 * and it keeps that list if parsing fails.
	 */
	private List<BankList> banks;
	private BankListAdapter adapter;

	private Activity mActivity = null;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_banklist);
		mActivity = this;
		ViewUtils.inject(mActivity);
	}

	@Override
	public void initViews() {
		mListView = (ListView) findViewById(R.id.bank_list);
		initData();
	}

	/**
	 * Without a network, the dialog is shown and removed at once and a toast is given, so no
	 * request is queued.
	 */
	private void initData() {
		banks = new ArrayList<BankList>();
		DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "加载中...");
		if (NetWorkUtils.isNetworkAvailable(mActivity)) {
			StringRequest stringRequest = new StringRequest(Constants.URL.GET_BANKLIST, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					LogUtils.i(TAG, "请求成功数据是:===" + response.toString());
					DialogUtils.removeDialog(mActivity);
					// A reply that is not JSON, or that lacks a "data" field, throws JSONException
					// and ends in the same failure toast as a network error; the dialog is already
					// gone by then.
					try {
						JSONObject jsonObject = new JSONObject(response);
						banks = JSON.parseArray(jsonObject.getString("data"), BankList.class);
						if (banks != null && banks.size() != 0)
							LogUtils.iWithTag(TAG, "共有" + banks.size() + "条数据");
						adapter = new BankListAdapter(mActivity, banks);
						mListView.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showShort(mActivity, "请求失败");
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtils.i(TAG + error.getMessage());
					DialogUtils.removeDialog(mActivity);
					ToastUtils.showShort(mActivity, "请求失败");
				}
			});
			CarloanApplication.getRequestQueue().add(stringRequest);

		} else {
			ToastUtils.showShort(mActivity, "网络未连接成功");
			DialogUtils.removeDialog(mActivity);

		}

	}

	@Override
	public void setOnlistener() {
		back.setOnClickListener(this);
		mListView.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bank_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
