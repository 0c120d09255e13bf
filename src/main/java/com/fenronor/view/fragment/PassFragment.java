/*
 * Shows the approved entries in a pull-to-refresh list and fetches them from the server one page
 * at a time with Volley. After the activity is created, page 1 is requested only if the stored
 * login flag is "1", and the result is bound to a new PassAdapter. After that, pulling down
 * reloads page 1, and pulling up requests page downpage and appends it. The row list, the adapter
 * and the paging fields downpage and isDown are shared by these tasks and response listeners.
 * Tapping a row opens MessageQueryActivity for that entry's id.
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
import com.fenronor.bean.PassExamine;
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
import com.fenronor.view.adapter.PassAdapter;
import com.fenronor.view.fragment.utils.QueryFragmentUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审核通过列表 fragment
 * 
 */
public class PassFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private final static String TAG = "PassFragment";
	private PullToRefreshListView mListView = null;
	/**
	 * Stored on attach and used as the Context for preferences, toasts, dialogs, the adapter and
	 * intents.
	 */
	private Activity mActivity = null;
	private PassAdapter adapter;
	/**
	 * Rows bound to the adapter. They are replaced wholesale when page 1 arrives and emptied
	 * before a pull-down reload; the pull-up handler treats null or empty as nothing to page from.
	 */
	private List<PassExamine> lists;
	/**
	 * Latest pull-up page: set to a new empty list before each pull-up request and replaced by the
	 * parsed page when a successful reply arrives.
	 */
	List<PassExamine> passExamine = null;
	/**
	 * Page 1 comes from the first load and from pull-down, so the first pull-up asks for page 2.
	 * Each non-empty page adds one; for example, after pages 2 and 3 load, it is 4.
	 */
	private int downpage = 2;	//分页查询时自增变量
	/**
	 * Cleared when a pull-up page comes back empty and set again when page 1 reloads successfully.
	 * Until then, every pull-up only shows the no-more-data toast.
	 */
	private boolean isDown = true;	//用于判断是否可以继续分页加载，因为当加载完所有数据时，再向下拉，仍然会出现加载中的界面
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
		View view = inflater.inflate(R.layout.fragment_pass, container, false);
		mListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list); 
		mListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lists = new ArrayList<PassExamine>();
		QueryFragmentUtils.init_PullTofresh(mListView);
		// Reads the login flag from the "user" preferences. Any value other than "1" skips
		// loading, so the list never gets an adapter.
		String isLogin = SharedPreferencesUtils.getString("user", mActivity, "is_login");
		if("1".equals(isLogin)){
			
			initData();
		}else{
			Toast.makeText(mActivity, "请您登录，再操作。", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initData(){
		//初始化第一次加载时的内容
		init_PullRefreshData();
		// OnRefreshListener2 gives separate callbacks for the two pull directions, so pull-down
		// and pull-up start different tasks.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				DownRefreshAddData addData = new DownRefreshAddData();
				addData.execute();
				
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With nothing loaded there is no page to continue from, so the pull-up is
				// ignored.
				if(lists == null || lists.size() == 0)
					return ;
				if(isDown){
					//可以加载更多
					PullRefreshAddData addData = new PullRefreshAddData();
					addData.execute();
				}else{
					//没有更多数据
					ToastUtils.showShort(mActivity, "没有更多数据了");
					// This task waits about a second on a background thread, then redraws the list
					// and ends the refresh.
					OnRefreshCompleteData completeData = new OnRefreshCompleteData();
					completeData.execute();
				}
			} 
			
		});
		
		// Resets the widget's refreshing state once the listener is installed.
		mListView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pull-to-refresh ListView counts its header as row 0, so position is shifted down by
		// one to index the adapter. The tapped entry's id is passed on with a "message" extra of
		// 1.
		PassExamine passExamine = (PassExamine) adapter.getItem(position-1);
		Intent intent = new Intent(mActivity,MessageQueryActivity.class);
		intent.putExtra("message", 1);
		intent.putExtra("id", passExamine.id);
		startActivity(intent);
	}

	private void init_PullRefreshData() {
		String token = SharedPreferencesUtils.getString("user", mActivity, "token");
		// Requests page 1. Both refresh tasks pass the same other arguments and differ only in the
		// page argument.
		String url = QueryFragmentUtils.buidUrl(TAG, token, "1", "5", "1");
		// Without a network only a toast is shown: no request is queued and the progress dialog
		// never opens.
		if(NetWorkUtils.isNetworkAvailable(mActivity)){
			DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "加载中...");
			StringRequest stringRequest = new StringRequest(
					url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							LogUtils.iWithTag(TAG, response);
							// The progress dialog is removed before parsing, so it closes whether
							// or not the body parses; the error listener removes it as well.
							DialogUtils.removeDialog(mActivity);
							try {
								JSONObject jsonObject = new JSONObject(response);
								Gson gson = new Gson();
								Status status = gson.fromJson(
										jsonObject.getString("status"),
										Status.class);
								LogUtils.iWithTag(TAG, "error_code == "
										+ status.error_code + "    0");
								String error_code = status.error_code;
								// An error_code of "0" means data is present, "9001" produces the
								// login prompt, and any other code a generic failure toast.
								if ("0".equals(error_code)) {
									lists = JSON.parseArray(jsonObject.getString("data"), PassExamine.class);
									// A missing or empty data array leaves the list without an
									// adapter, so nothing is shown and later pull-ups are ignored.
									if(lists == null || lists.size() == 0){
										return;
									}
									LogUtils.iWithTag(TAG, "共有"+lists.size()+"条数据");
									// A new adapter is built over the parsed list each time page 1
									// loads here.
									adapter = new PassAdapter(mActivity,lists);
									mListView.setAdapter(adapter);	
								}else if("9001".equals(error_code)){
									ToastUtils.showShort(mActivity,"您还未登录，请登录。");
								}else{
									ToastUtils.showShort(mActivity,"加载失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.showShort(mActivity, "加载失败");
							}

						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtils.showShort(mActivity,"加载失败");
							DialogUtils.removeDialog(mActivity);
						}
					});
			CarloanApplication.getRequestQueue().add(stringRequest);
		}else{
			ToastUtils.showShort(mActivity,"网络无法连接");
		}
	}
	
	/**
	 * 刷新完成的传递
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Clears any refreshing state left on the widget as soon as the view exists.
		mListView.onRefreshComplete();
	}
	
	/**
	 * Pull-down task: empties the current rows, then reloads page 1. If page 1 has rows, it
	 * replaces the adapter and resets paging to continue from page 2.
	 */
	private class DownRefreshAddData extends AsyncTask<Void, Void, List<PassExamine>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Empties lists, and tells the list so, before page 1 is requested again. Until the
			// response arrives, onPullUpToRefresh sees an empty list and does nothing.
			if (lists != null) {
				lists.clear();
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPostExecute(List<PassExamine> result) {
			super.onPostExecute(result);
			// This runs once the request has been queued, not when it has been answered. The
			// refresh indicator is dismissed here while the page-1 reply may still be pending.
			if(result != null && result.size() != 0){
				adapter.notifyDataSetChanged();
				isDown = true;
			}
			mListView.onRefreshComplete();
		}

		@Override
		protected List<PassExamine> doInBackground(Void... params) {
			// Only queues a Volley request; the reply comes later through the listener. The value
			// returned below is therefore lists as it stands at queue time, normally the list
			// emptied in onPreExecute.
			if(NetWorkUtils.isNetworkAvailable(mActivity)){
				String token = SharedPreferencesUtils.getString("user", mActivity, "token");
				String url = QueryFragmentUtils.buidUrl(TAG, token, "1", "5", "1");
				StringRequest stringRequest = new StringRequest(
						url,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								LogUtils.iWithTag(TAG, response);
								try {
									JSONObject jsonObject = new JSONObject(response);
									Gson gson = new Gson();
									com.fenronor.bean.Status status = gson.fromJson(
											jsonObject.getString("status"),
											com.fenronor.bean.Status.class);
									LogUtils.iWithTag(TAG, "error_code == "
											+ status.error_code + "    0");
									String error_code = status.error_code;
									if ("0".equals(error_code)) {
										lists =  JSON.parseArray(jsonObject.getString("data"), PassExamine.class);
										if(lists == null || lists.size() == 0){
											return;
										}
										LogUtils.iWithTag(TAG, "共有"+lists.size()+"条数据");
										adapter = new PassAdapter(mActivity,lists);
										mListView.setAdapter(adapter);
										// A successful reload re-enables paging and rewinds
										// downpage. For example, after paging reached page 4, the
										// next pull-up asks for page 2 again.
										isDown = true;
										downpage = 2;
									}else{
										ToastUtils.showShort(mActivity,"加载失败");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								ToastUtils.showShort(mActivity,"加载失败");
							}
						});
				CarloanApplication.getRequestQueue().add(stringRequest);
		}
			
			return lists;
		}
		
	}
	
	/**
	 * 上拉分页加载
	 *
	 */
	private class PullRefreshAddData extends AsyncTask<Void, Void, List<PassExamine>>{
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh empty list is assigned before the request is queued; doInBackground returns
			// this list unless the reply has already replaced it.
			passExamine = new ArrayList<PassExamine>();
		}

		@Override
		protected void onPostExecute(List<PassExamine> result) {
			super.onPostExecute(result);
			if(result != null && result.size() != 0){
				adapter.notifyDataSetChanged();
				isDown = true;
			}
		}

		@Override
		protected List<PassExamine> doInBackground(Void... params) {
			String token = SharedPreferencesUtils.getString("user", mActivity, "token");
			// The page requested is the current downpage, which is advanced only after that page
			// has been appended.
			String url = QueryFragmentUtils.buidUrl(TAG, token, String.valueOf(downpage), "5", "1");
			StringRequest stringRequest = new StringRequest(
					url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// The refresh ends only with the answer, so no second pull-up asks for
							// this page.
							mListView.onRefreshComplete();
							LogUtils.iWithTag(TAG, response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								Gson gson = new Gson();
								com.fenronor.bean.Status status = gson.fromJson(
										jsonObject.getString("status"),
										com.fenronor.bean.Status.class);
								LogUtils.iWithTag(TAG, "error_code == "
										+ status.error_code + "    0");
								String error_code = status.error_code;
								if ("0".equals(error_code)) {
									passExamine = JSON.parseArray(jsonObject.getString("data"), PassExamine.class);
									if(passExamine == null || passExamine.size() == 0){
										mListView.onRefreshComplete();
										ToastUtils.showShort(mActivity, "没有更多数据了");
										// Here and on a reloaded first page downpage is rewound, so
										// the next pull-up after reaching the end starts again from
										// the second page.
										downpage = 2;
										isDown = false;
										return;
									}
									// Hands the new page to the existing adapter's addLast instead
									// of building a new adapter.
									adapter.addLast(passExamine);
									LogUtils.iWithTag(TAG, "分页加载有"+passExamine.size()+"条数据");
									// Advances only on a non-empty page: page 2 with rows makes
									// the next request page 3. Error codes and unparsable replies
									// leave it unchanged, so the same page is requested again.
									downpage++;
									LogUtils.iWithTag(TAG, "page ==" + downpage);
								}else if("9001".equals(error_code)){
									ToastUtils.showShort(mActivity,"您还未登录，请登录。");
								} else {
									ToastUtils.showShort(mActivity,"加载失败");
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A network or server error ends the refresh and leaves downpage and
							// isDown unchanged, so the next pull-up retries the same page.
							mListView.onRefreshComplete();
							ToastUtils.showShort(mActivity,"加载失败");
						}
					});
			CarloanApplication.getRequestQueue().add(stringRequest);
			return passExamine;
		}
		
	}
	/**
	 * 页面刷新完成的操作
	 *
	 */
	private class OnRefreshCompleteData extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Sleeps about a second off the main thread. onPostExecute then redraws the list
				// and ends the pull-up refresh that was started for the no-more-data case.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			adapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
		}
		
	}
}
