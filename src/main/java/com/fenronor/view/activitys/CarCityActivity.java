/*
 * Lets the user pick a city from a list sorted by the pinyin of each name, with a letter side bar
 * for jumping and a text box for filtering. filledData fetches the cities once, tags each with an
 * initial letter through CharacterParser, sorts them with PinyinComparator and creates
 * CarCityAdapter. filterData then hands narrowed lists to that adapter as the text changes, and
 * the side bar asks the adapter where a letter starts. Picking a row stores the city id in
 * Constants.CAR_ and returns the id and name to the caller; onDestroy cancels the fetch by its
 * tag.
 */
package com.fenronor.view.activitys;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenronor.R;
import com.fenronor.bean.CarCity;
import com.fenronor.constants.Constants;
import com.fenronor.framework.CarloanApplication;
import com.fenronor.framework.view.BaseActivity;
import com.fenronor.framework.view.utils.ClearEditText;
import com.fenronor.framework.view.utils.DialogUtils;
import com.fenronor.framework.view.utils.SideBar;
import com.fenronor.utils.CharacterParser;
import com.fenronor.utils.PinyinComparator;
import com.fenronor.view.adapter.CarCityAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarCityActivity extends BaseActivity implements TextWatcher,AdapterView.OnItemClickListener,View.OnClickListener {
	private ListView sortListView;
	private SideBar sideBar;
	private ImageView back;
	private TextView dialog;
	private CarCityAdapter adapter;
	private ClearEditText mClearEditText;
	private CharacterParser characterParser; // 汉字转换成拼音的类
	/**
	 * Holds every city from the server in sorted order. Filtering never changes its contents, and
	 * an empty filter shows it as it is.
	 */
	List<CarCity> mSortList; // 根据拼音来排列ListView里面的数据类
	private PinyinComparator pinyinComparator;
	private Activity mActivity = null;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_carcity);
		mActivity = this;
	}

	@Override
	public void initViews() {
		back =(ImageView) findViewById(R.id.carcity_back);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		sideBar.setTextView(dialog);
		filledData();
			
	}
	@Override
	public void setOnlistener() {
		back.setOnClickListener(this);
		sortListView.setOnItemClickListener(this);
		mClearEditText.addTextChangedListener(this);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {

				// 该字母首次出现的位置
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				// A value of -1, whether from the null-adapter check or from the adapter itself,
				// leaves the scroll position unchanged.
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		
	}
	private void filledData() {
		mSortList = new ArrayList<CarCity>();
		DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "加载中...");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.URL.GET_CITY,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i(TAG, "请求成功:" + response.toString());
						DialogUtils.removeDialog(mActivity);
						try {
							JSONArray jsonArray = response.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) jsonArray.get(i);
								CarCity sortModel = new CarCity();
								sortModel.setCity_id(jsonObject.getString("city_id"));
								sortModel.setName(jsonObject.getString("city_name"));
								// The sort letter is the first character of the name's pinyin,
								// upper-cased: a pinyin beginning with "s" gives "S", while one
								// beginning with a digit or any other non-letter gives "#".
								String sortString = characterParser.getSelling(jsonObject.getString("city_name")).substring(0, 1).toUpperCase();
								// 正则表达式，判断首字母是否是英文字母
								if (sortString.matches("[A-Z]")) {
									sortModel.setSortLetters(sortString.toUpperCase());
								} else {
									sortModel.setSortLetters("#");
								}
								mSortList.add(sortModel);
							}
							if (mSortList != null && mSortList.size() != 0)
								Log.i(TAG, "list集合不为空"+mSortList.size()+"条数据");
							// Sorting happens before the adapter is built, so the adapter receives
							// the list already in side-bar order.
							Collections.sort(mSortList, pinyinComparator);
							adapter = new CarCityAdapter(mActivity, mSortList);
							sortListView.setAdapter(adapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, "请求失败:" + error.getMessage());
						DialogUtils.removeDialog(mActivity);
					}
				});
		// onDestroy passes this tag to cancelAll, so the two strings must stay equal.
		jsonObjectRequest.setTag("jsonobjectRequest");
		CarloanApplication.getRequestQueue().add(jsonObjectRequest);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke filters again from the full list, so deleting characters widens the
		// result again.
		filterData(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row is read through the adapter, not from mSortList, so after filtering the position
		// still names the row the user saw. The city id must be a decimal integer string for the
		// parse to succeed.
		CarCity carCity = (CarCity) adapter.getItem(position);
		Constants.CAR_.CAR_CITY_ID = Integer.parseInt(carCity.getCity_id());
		Intent intent = new Intent();
		intent.putExtra("CITY_ID", carCity.getCity_id());
		intent.putExtra("CITY_DATA", carCity.getName());
		mActivity.setResult(Constants.CAR_.CAR_CITY_REQUESTCODE, intent);
		finish();
	}

	private void filterData(String filterStr) {
		List<CarCity> filterDateList = new ArrayList<CarCity>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = mSortList;
		} else {
			filterDateList.clear();
			for (CarCity sortModel : mSortList) {
				String name = sortModel.getName();
				// A city matches when the typed text occurs anywhere in its name or when its
				// pinyin starts with the text; both checks are case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// Before the city list has come there is no adapter, and nothing to filter.
		if (adapter != null) {
			adapter.updateListView(filterDateList);
		}
	}

	// Cancelled only when the screen goes, so a list that loads while it is hidden still shows.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CarloanApplication.getRequestQueue().cancelAll("jsonobjectRequest");
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.carcity_back:
			finish();
			break;
		default:
			break;
		}
	}
}
