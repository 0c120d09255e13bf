/*
 * Shows a pull-to-refresh list of NotExamine rows fetched page by page over Volley, and each tap
 * opens MessageQueryActivity for that row's id. Page 1 loads only after the activity is created
 * and the stored login flag is "1". It goes into lists and a new NotAdapter; pull-down reloads
 * page 1, and pull-up appends page downPage through adapter.addLast. Each response holds a status
 * object, read with Gson, whose error_code selects success, not-logged-in or failure, and a data
 * array parsed with fastjson. The fields lists, adapter, isDown and downPage are shared by the
 * first load and both refresh tasks, and the Volley callbacks rewrite them.
 */
package com.fenronor.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenronor.R;
import com.fenronor.bean.NotExamine;
import com.fenronor.bean.Status;
import com.fenronor.constants.Constants;
import com.fenronor.framework.CarloanApplication;
import com.fenronor.framework.utils.LogUtils;
import com.fenronor.framework.utils.NetWorkUtils;
import com.fenronor.framework.utils.SharedPreferencesUtils;
import com.fenronor.framework.utils.ToastUtils;
import com.fenronor.framework.view.BaseFragment;
import com.fenronor.framework.view.utils.DialogUtils;
import com.fenronor.view.activitys.MessageQueryActivity;
import com.fenronor.view.adapter.NotAdapter;
import com.fenronor.view.fragment.utils.QueryFragmentUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotExamineFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "NotExamineFragment";

	private PullToRefreshListView notListView = null;
	/**
	 * Holds the rows of the latest pull-up page; it is set to an empty list before each pull-up
	 * request and then replaced with the parsed page.
	 */
	private List<NotExamine> notExamines = null;
	private NotAdapter adapter;
	private Activity mActivity = null;
	/**
	 * Rows of page 1, the list the adapter was last built on; pull-up pages reach the adapter
	 * through addLast instead.
	 */
	private List<NotExamine> lists;

	/**
	 * 判断是否有更多数据
	 */
	private boolean isDown = true;

	/**
	 * 上拉加载更多的页码
	 */
	private int downPage = 2;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (null != activity) {
			// Kept as the Context for preferences, toasts, dialogs, the adapter and intents; a
			// null activity leaves the earlier value in place.
			this.mActivity = activity;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = initViews(inflater, container);
		return view;
	}

	private View initViews(LayoutInflater inflater, ViewGroup container) {

		View view = inflater.inflate(R.layout.fragment_notexamine, container,
				false);
		notListView = (PullToRefreshListView) view
				.findViewById(R.id.not_refresh_list);
		notListView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts empty, so a pull-up made before page 1 has arrived returns early in
		// onPullUpToRefresh.
		lists = new ArrayList<NotExamine>();

		// 设置PullToRefresh控件
		QueryFragmentUtils.init_PullTofresh(notListView);

		//加载网络获取网络数据
		// 判断用户是否为登录状态
		String isLogin = SharedPreferencesUtils.getString("user", mActivity,
				"is_login");
		// Only a stored flag of "1" loads data and installs the refresh listener; otherwise no
		// request is made and no listener is set.
		if ("1".equals(isLogin)) {
			initData();
		} else {
			Toast.makeText(mActivity, "请您登录，再操作。", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 加载数据
	 */
	private void initData() {
		init_PullRefreshData();
		// 下拉或者上拉控件刷新
		notListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			/*
			 * 下拉刷新
			 */
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new DownRefreshAddData().execute();
			}

			/*
			 * 上拉加载更多
			 */
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// No pull-up request is sent until page 1 has supplied rows.
				if (lists == null || lists.size() == 0) {
					return;
				}
				// isDown turns false once a pull-up page comes back empty; after that the toast
				// shows and OnRefreshCompleteData ends the refresh about one second later.
				if (isDown) {
					new PullRefreshAddData().execute();
				} else {
					ToastUtils.showShort(mActivity, "没有更多数据了");
					new OnRefreshCompleteData().execute();
				}
			}
		});

		// Clears any refreshing state on the widget; the page-1 request is still pending at this
		// point, because Volley answers later through its listeners.
		notListView.onRefreshComplete();
	}

	/**
	 * 加载数据
	 */
	private void init_PullRefreshData() {

		String token = SharedPreferencesUtils.getString("user", mActivity,
				"token");

		// The third argument is the page number; the first load always asks for page 1, which is
		// why downPage starts at 2.
		final String url = QueryFragmentUtils.buidUrl(TAG, token, "1",
				"5", "2");

		// 判断网络是否可用
		if (NetWorkUtils.isNetworkAvailable(mActivity)) {

			// The dialog is removed in both the success and the error listener, and before
			// parsing, so a JSON failure still closes it.
			DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "加载中...");

			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							LogUtils.iWithTag(TAG, response);
							DialogUtils.removeDialog(mActivity);

							try {
								JSONObject jsonObject = new JSONObject(response);

								Gson gson = new Gson();
								// json数据转换为status子对象
								Status status = gson
										.fromJson(
												jsonObject.getString("status"),
												Status.class);
								LogUtils.iWithTag(TAG, "error_code == "
										+ status.error_code + "    0");
								String error_code = status.error_code;
								if ("0".equals(error_code)) {
									// An empty or null data array builds no adapter, so the list
									// shows nothing until a later load succeeds.
									lists = JSON.parseArray(
											jsonObject.getString("data"),
											NotExamine.class);
									if (lists != null && lists.size() != 0) {
										LogUtils.iWithTag(TAG, "共有"
												+ lists.size() + "条数据");
										/** 设置适配器，显示信息 **/
										adapter = new NotAdapter(mActivity,
												lists);
										notListView.setAdapter(adapter);
									}

								} else if ("9001".equals(error_code)) { // "9001"未登录

									ToastUtils.showShort(mActivity, "您还未登录，请登录。");
								} else {
									ToastUtils.showShort(mActivity, "加载失败");
								}

							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.showShort(mActivity, "加载失败");
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtils.showShort(mActivity, "加载失败");
							DialogUtils.removeDialog(mActivity);
						}
					});
			CarloanApplication.getRequestQueue().add(stringRequest);

		} else {
			ToastUtils.showShort(mActivity, "网络无法连接");
		}
	}

	/**
	 * listview中条目的监听器
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The lookup is shifted by one, so list position 1 maps to adapter row 0; for example, a
		// tap at position 3 opens the row at index 2.
		NotExamine notExamine = (NotExamine) adapter.getItem(position - 1);
		
		Intent intent = new Intent(mActivity, MessageQueryActivity.class);
		// Passes the constant 2 under "message" together with the tapped row's id.
		intent.putExtra("message", 2);
		intent.putExtra("id", notExamine.id);
		startActivity(intent);
	}

	/**
	 * 下拉刷新动作
	 */
	private class DownRefreshAddData extends
			AsyncTask<Void, Void, List<NotExamine>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The rows held in lists are dropped, and the list told so, before page 1 is requested
			// again.
			if (lists != null) {
				lists.clear();
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPostExecute(List<NotExamine> result) {
			super.onPostExecute(result);

			// result is lists as it stood when doInBackground returned, right after the request
			// was queued; the notify and isDown reset depend on it being non-empty, while the
			// refresh is ended in every case.
			if (result != null && result.size() != 0) {
				adapter.notifyDataSetChanged();
				isDown = true;
			}
			notListView.onRefreshComplete();
		}

		@Override
		protected List<NotExamine> doInBackground(Void... params) {

			// With no network no request is sent, and the list cleared in onPreExecute is
			// returned.
			if (NetWorkUtils.isNetworkAvailable(mActivity)) {

				String token = SharedPreferencesUtils.getString("user",
						mActivity, "token");
				String url = QueryFragmentUtils.buidUrl(TAG, token, "1",
						"5", "2");
				StringRequest stringRequest = new StringRequest(url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								LogUtils.iWithTag(TAG, response);

								try {
									JSONObject jsonObject = new JSONObject(
											response);

									Gson gson = new Gson();
									// json数据转换为status子对象
									com.fenronor.bean.Status status = gson.fromJson(
											jsonObject.getString("status"),
											com.fenronor.bean.Status.class);
									LogUtils.iWithTag(TAG, "error_code == "
											+ status.error_code + "    0");
									String error_code = status.error_code;
									if ("0".equals(error_code)) {

										// A successful reload replaces lists and the adapter and
										// resets paging, setting isDown true and downPage 2, so
										// the next pull-up asks for page 2 again.
										lists = JSON.parseArray(
												jsonObject.getString("data"),
												NotExamine.class);
										if (lists != null && lists.size() != 0) {
											LogUtils.iWithTag(TAG, "共有"
													+ lists.size() + "条数据");
											/** 设置适配器，显示信息 **/
											adapter = new NotAdapter(mActivity,
													lists);
											notListView.setAdapter(adapter);
											isDown = true;
											downPage = 2;

										}
									} else {
										ToastUtils.showShort(mActivity, "加载失败");
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								ToastUtils.showShort(mActivity, "加载失败");
							}
						});

				CarloanApplication.getRequestQueue().add(stringRequest);
			}

			return lists;
		}

	}

	/**
	 * 上拉加载更多
	 */
	private class PullRefreshAddData extends
			AsyncTask<Void, Void, List<NotExamine>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Gives doInBackground a non-null list to return while the request is still pending.
			notExamines = new ArrayList<NotExamine>();
		}

		@Override
		protected void onPostExecute(List<NotExamine> result) {
			super.onPostExecute(result);

			// result is the empty list from onPreExecute unless a callback has already replaced
			// notExamines.
			if (result != null && result.size() != 0) {
				adapter.notifyDataSetChanged();
				isDown = true;
			}
		}

		@Override
		protected List<NotExamine> doInBackground(Void... params) {

			String token = SharedPreferencesUtils.getString("user", mActivity,
					"token");
			// downPage is read when the request is built; for example, after two successful
			// pull-ups it is 4, so page 4 is requested.
			String url = QueryFragmentUtils.buidUrl(TAG, token, downPage + "",
					"5", "2");

			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The refresh ends only with the answer, so no second pull-up asks for
							// this page.
							notListView.onRefreshComplete();
							LogUtils.iWithTag(TAG, response);

							try {
								JSONObject jsonObject = new JSONObject(response);

								Gson gson = new Gson();
								// json数据转换为status子对象
								com.fenronor.bean.Status status = gson.fromJson(
										jsonObject.getString("status"),
										com.fenronor.bean.Status.class);
								LogUtils.iWithTag(TAG, "error_code == "
										+ status.error_code + "    0");
								String error_code = status.error_code;
								if ("0".equals(error_code)) {

									notExamines = JSON.parseArray(
											jsonObject.getString("data"),
											NotExamine.class);
									// An empty page ends paging: isDown false stops further
									// requests, and downPage goes back to 2.
									if (null == notExamines
											|| notExamines.size() == 0) {

										downPage = 2;
										isDown = false;
									} else {

										// Rows are appended through the adapter before downPage
										// advances, so successive pull-ups fetch page 2, then page
										// 3, and so on.
										adapter.addLast(notExamines);
										LogUtils.iWithTag(TAG, "分页加载有"
												+ notExamines.size() + "条数据");
										downPage++;
									}
								} else if ("9001".equals(error_code)) { // "9001"未登录

									ToastUtils.showShort(mActivity, "您还未登录，请登录。");
								} else {
									ToastUtils.showShort(mActivity, "加载失败");
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The error path ends the refresh as well, just as the success
							// listener does.
							notListView.onRefreshComplete();
							ToastUtils.showShort(mActivity, "加载失败");
						}
					});

			CarloanApplication.getRequestQueue().add(stringRequest);
			return notExamines;
		}

	}

	private class OnRefreshCompleteData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Sleeps one second off the UI thread; onPostExecute then ends the refresh, so the
				// pull-up indicator stays about that long after the toast.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// adapter is set here, because this task runs only when lists has rows, and lists gets
			// rows only in the two places that also build the adapter.
			adapter.notifyDataSetChanged();
			notListView.onRefreshComplete();
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Ends any refreshing state as soon as the view exists, before onActivityCreated starts
		// loading.
		notListView.onRefreshComplete();
	}

}
