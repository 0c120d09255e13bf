/*
 * Shows the signed-in user's items under review in a pull-to-refresh list, loaded five rows per
 * page from the server with Volley. Once the activity is created, a stored login flag decides
 * whether the first load runs and whether the refresh listener is attached. Pull-down reloads page
 * one and rebuilds the adapter, while pull-up fetches the page held in downPage and appends it
 * until an empty page clears isDown. The fields lists, adapter, downPage and isDown are shared by
 * the first load, the three AsyncTask classes and their Volley callbacks. Tapping a row opens
 * MessageQueryActivity with that row's id.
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
import com.fenronor.bean.AuditExamine;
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
import com.fenronor.view.adapter.AuditAdapter;
import com.fenronor.view.fragment.utils.QueryFragmentUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页 -- 审核
 *         -- 审核中
 */
public class AuditFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	/**
	 * Serves as the log tag and is also passed first to every QueryFragmentUtils.buidUrl call, so
	 * a change to it reaches both uses.
	 */
	private static final String TAG = "AuditFragment";
	private PullToRefreshListView audit_ListView;
	private Activity mActivity = null;
	/**分页加载的数据*/
	private List<AuditExamine> auditExamines = null;
	/**
	 * Created only after a page with at least one row arrives, so it stays null until then; each
	 * pull-down reload replaces it.
	 */
	private AuditAdapter adapter = null;
	/**初次加载数据*/
	private List<AuditExamine> lists;
	/**分页加载页码*/
	private int downPage = 2;
	/**是否还有下一页*/
	private boolean isDown = true;

	/**
	 * Keeps the host activity as the Context that every later callback uses for preferences,
	 * dialogs, toasts and intents.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null) {
			mActivity = activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = initViews(inflater, container);
		return view;
	}

	private View initViews(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_audit, container, false);
		
		audit_ListView = (PullToRefreshListView) view.findViewById(R.id.audit_refresh_list);
		audit_ListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts as an empty list so that a pull-up before any data arrives returns at once.
		lists = new ArrayList<AuditExamine>();
		QueryFragmentUtils.init_PullTofresh(audit_ListView);
		String isLogin = SharedPreferencesUtils.getString(
				"user", mActivity, "is_login");
		// Only the stored value "1" counts as signed in. Otherwise no request is made and no
		// refresh listener is attached, so pulling loads nothing.
		if ("1".equals(isLogin)) {
			initData();
		} else {
			Toast.makeText(mActivity, "请您登录，再操作。", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 1.第一页
	 * 2.每页显示多少条信息
	 * 3.如果1和2是可选，1世界页码，2是每页的条数。
	 */
	private void initData() {

		// Only queues page one, whose answer arrives later, so the listener below is registered
		// before any rows are shown.
		init_PullRefreshData();
		audit_ListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new DownRefreshAddData().execute();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				/* 无数据就不刷新 */
				if (lists == null || lists.size() == 0) {
					return;
				}
				if (isDown) {
					/*分页刷新*/
					new PullRefreshAddData().execute();
				} else {
					/*停止刷新*/
					ToastUtils.showShort(mActivity, "没有更多数据了");
					// Runs this task instead of calling onRefreshComplete directly, so the pull-up
					// indicator stays visible for about a second after the toast.
					new OnRefreshCompleteData().execute();
				}
			}
		});
		audit_ListView.onRefreshComplete();
	}

	/**初始化数据*/
	private void init_PullRefreshData() {
		String token = SharedPreferencesUtils.getString(
				"user", mActivity, "token");
		
		// Always asks for page "1" with "5" rows; later pages keep the same size and take their
		// page number from downPage.
		String url = QueryFragmentUtils.buidUrl(TAG,token,"1","5","0");
		
		if (NetWorkUtils.isNetworkAvailable(mActivity)) {
			
			// Both the success listener and the error listener remove this dialog, so each queued
			// request closes it either way.
			DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "加载中...");
			StringRequest stringRequest = new StringRequest(url
					, new Response.Listener<String>() {

				public void onResponse(String response) {
					LogUtils.iWithTag(TAG, response);
					DialogUtils.removeDialog(mActivity);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						Gson gson = new Gson();
						// Reads the reply in two steps: Gson maps the "status" object to Status,
						// then fastjson maps the "data" array to AuditExamine rows. If either key
						// is missing, a JSONException is thrown and the failure toast is shown.
						Status status = gson.fromJson(
								jsonObject.getString("status"),
								Status.class);
						LogUtils.iWithTag(TAG, "error_code == "+status.error_code+ 
								"    0");
						String error_code = status.error_code;
						if ("0".equals(error_code)) {
							lists = JSON.parseArray(
									jsonObject
											.getString("data"),
											AuditExamine.class);
							// An empty first page returns before any adapter is set, so adapter
							// stays null and pull-up keeps ignoring requests.
							if (lists == null
									|| lists.size() == 0) {
								return;
							}
							LogUtils.iWithTag(TAG, 
									"共有" + lists.size() + "条数据");
							adapter = new AuditAdapter(mActivity,lists);
							audit_ListView.setAdapter(adapter);
						} else if ("9001"
								.equals(error_code)) {
							// Code "9001" gets the sign-in prompt, and any other non-zero code
							// gets the generic failure toast.
							ToastUtils.showShort(
									mActivity,
									"您还未登录，请登录。");
						} else {
							ToastUtils.showShort(
									mActivity,
									"加载失败");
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// PullToRefreshListView counts its refresh header as a ListView row, so position 1, the
		// first data row, maps to adapter index 0.
		AuditExamine auditExamine = (AuditExamine) adapter.getItem(position-1);
		Intent intent = new Intent(mActivity,MessageQueryActivity.class);
		// Passes the fixed value 3 under "message", together with the tapped row's id.
		intent.putExtra("message", 3);
		intent.putExtra("id", auditExamine.id);
		startActivity(intent);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Resets the refresh state as soon as the view exists, before onActivityCreated starts any
		// load.
		audit_ListView.onRefreshComplete();
	}
	
	/**下拉刷新，重新加载第一页的数据*/
	private class DownRefreshAddData extends AsyncTask<Void, Void, List<AuditExamine>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Emptying lists, and telling the list so, makes pull-up ignore requests until the
			// reloaded first page is assigned.
			if (lists != null) {
				lists.clear();
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected void onPostExecute(List<AuditExamine> result) {
			super.onPostExecute(result);
			// Volley delivers the response later on the main thread, so result is normally the
			// list emptied in onPreExecute and this branch is skipped. The reload becomes visible
			// when the listener sets a new adapter.
			if (result != null && result.size() != 0) {
				adapter.notifyDataSetChanged();
				isDown = true;
			}
			// Runs whether or not any rows came back, so the pull-down indicator stops once the
			// request has been queued.
			audit_ListView.onRefreshComplete();//停止刷新
		}

		@Override
		protected List<AuditExamine> doInBackground(Void... params) {
			// Without a network nothing is requested and the emptied lists is returned, which
			// leaves the list blank.
			if (NetWorkUtils.isNetworkAvailable(mActivity)) {
				String token = SharedPreferencesUtils.getString(
						"user", mActivity, "token");
				String url = QueryFragmentUtils.buidUrl(TAG,token,"1","5","0");
				
				StringRequest stringRequest = new StringRequest(url
						, new Response.Listener<String>() {
					
					public void onResponse(String response) {
						LogUtils.iWithTag(TAG, response);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							Gson gson = new Gson();
							com.fenronor.bean.Status status = gson.fromJson(
									jsonObject.getString("status"),
									com.fenronor.bean.Status.class);
							LogUtils.iWithTag(TAG, "error_code == "+status.error_code+ 
									"    0");
							String error_code = status.error_code;
							if ("0".equals(error_code)) {
								// Replaces lists with a new object and wraps it in a new adapter,
								// so pages appended earlier are dropped.
								lists = JSON.parseArray(
										jsonObject
												.getString("data"),
										AuditExamine.class);
								if (lists == null
										|| lists.size() == 0) {
									return;
								}
								LogUtils.iWithTag(TAG, 
										"共有" + lists.size() + "条数据");
								adapter = new AuditAdapter(mActivity,lists);
								audit_ListView.setAdapter(adapter);
								// A fresh first page allows paging to start again, from page 2.
								isDown = true;
								downPage = 2;
							} else if ("9001"
									.equals(error_code)) {
								ToastUtils.showShort(
										mActivity,
										"您还未登录，请登录。");
							} else {
								ToastUtils.showShort(
										mActivity,
										"加载失败");
							}
						} catch (JSONException e) {
							// Unlike the first load, a parse failure here only prints the stack
							// trace and shows no toast.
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
			// Returns as soon as the request is queued; the listener above assigns lists later.
			return lists;
		}
	}

	/**停止刷新*/
	private class OnRefreshCompleteData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// adapter is non-null here: pull-up reaches this task only when lists is non-empty,
			// and only the listeners that also build an adapter fill lists.
			adapter.notifyDataSetChanged();
			audit_ListView.onRefreshComplete();//停止刷新
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Sleeping off the UI thread delays onPostExecute by one second, which keeps the
				// indicator visible while the no-more-data toast shows.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**分页加载下一页数据*/
	private class PullRefreshAddData extends AsyncTask<Void, Void, List<AuditExamine>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Starts each fetch with an empty list. doInBackground returns this list before the
			// response assigns a new one, so onPostExecute normally sees it empty.
			auditExamines = new ArrayList<AuditExamine>();
		}
		
		@Override
		protected void onPostExecute(List<AuditExamine> result) {
			super.onPostExecute(result);
			if (result != null && result.size() != 0) {
				adapter.notifyDataSetChanged();
				isDown = true;
			}
		}

		@Override
		protected List<AuditExamine> doInBackground(Void... params) {
			String token = SharedPreferencesUtils.getString(
					"user", mActivity, "token");
			
			// Requests page downPage with five rows. For example, downPage is 2 after the first
			// load, and each non-empty answer moves it on to 3, then 4.
			String url = QueryFragmentUtils.buidUrl(TAG,token
					,downPage+"","5","0");
			
			StringRequest stringRequest = new StringRequest(url
					, new Response.Listener<String>() {

				public void onResponse(String response) {
					// The refresh ends only with the answer, so no second pull-up asks for this page.
					audit_ListView.onRefreshComplete();
					LogUtils.iWithTag(TAG, response);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						Gson gson = new Gson();
						com.fenronor.bean.Status status = gson.fromJson(
								jsonObject.getString("status"),
								com.fenronor.bean.Status.class);
						LogUtils.iWithTag(TAG, "error_code == "+status.error_code+ 
								"    0");
						String error_code = status.error_code;
						if ("0".equals(error_code)) {
							auditExamines = JSON.parseArray(
											jsonObject.
											getString("data"),
											AuditExamine.class);
							// An empty page marks the end. isDown set to false makes the next
							// pull-up show the no-more-data toast, and downPage goes back to 2.
							if (auditExamines == null
									|| auditExamines.size() == 0) {
								audit_ListView.onRefreshComplete();//停止刷新
								downPage = 2; //重置初始页
								isDown = false;//已到最后一页了
								return;
							} else {
								// Appends to the existing adapter rather than rebuilding it, so
								// rows already on screen keep their positions.
								adapter.addLast(auditExamines);
								LogUtils.iWithTag(TAG, "分页加载有"
										+ auditExamines.size() + "条数据");
								downPage++;
								LogUtils.iWithTag(TAG, "page ==" + downPage);
							}
						} else if ("9001"
								.equals(error_code)) {
							ToastUtils.showShort(
									mActivity,
									"您还未登录，请登录。");
						} else {
							ToastUtils.showShort(
									mActivity,
									"加载失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed request also stops the pull-up indicator. downPage is left
					// unchanged, so the next pull-up asks for the same page again.
					audit_ListView.onRefreshComplete();
					ToastUtils.showShort(mActivity, "加载失败");
				}
			});
			CarloanApplication.getRequestQueue().add(stringRequest);
			return auditExamines;
		}
	}
}
