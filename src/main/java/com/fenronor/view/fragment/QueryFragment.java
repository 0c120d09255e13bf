/*
 * Hosts three tab headers, each tied to one of PassFragment, AuditFragment and NotExamineFragment,
 * and shows the chosen one in the fragment_content container. The three fragments are created in
 * onActivityCreated and reused for every tab switch. The opening tab comes from a one-shot flag in
 * the submitStates preferences. Selecting a tab both replaces the content and restyles the
 * headers, so only the chosen header is red and underlined.
 */
package com.fenronor.view.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenronor.R;
import com.fenronor.framework.utils.LogUtils;
import com.fenronor.framework.view.BaseFragment;

/**
 * 查询页面
 * 
 */
public class QueryFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "QueryFragment";
	private LinearLayout pass_taber, audit_taber, not_taber;
	private ImageView pass_icon, audit_icon, not_icon;
	private TextView pass_text, audit_text, not_text;
	/**
	 * Order matters: indexes 0, 1 and 2 hold the fragments for tab numbers 1, 2 and 3 in
	 * select_Item.
	 */
	private Fragment[] fragments = null;
	private AuditFragment mAuditFragment = null;
	private PassFragment mPassFragment = null;
	private NotExamineFragment mNotExamineFragment = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = initViews(inflater, container);
		return view;
	}

	/**
	 * 初次加载View
	 */
	private View initViews(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_examine, null);
		pass_taber = (LinearLayout) view.findViewById(R.id.pass_taber);
		audit_taber = (LinearLayout) view.findViewById(R.id.audit_taber);
		not_taber = (LinearLayout) view.findViewById(R.id.refuse_taber);
		pass_text = (TextView) view.findViewById(R.id.pass_taber_text);
		audit_text = (TextView) view.findViewById(R.id.audit_text);
		not_text = (TextView) view.findViewById(R.id.refuse_text);
		pass_icon = (ImageView) view.findViewById(R.id.pass_taber_icon);
		audit_icon = (ImageView) view.findViewById(R.id.audit_icon);
		not_icon = (ImageView) view.findViewById(R.id.refuse_icon);
		setOnlistener();
		return view;
	}

	private void setOnlistener() {
		pass_taber.setOnClickListener(this);
		audit_taber.setOnClickListener(this);
		not_taber.setOnClickListener(this);
	}

	private void initData() {
		mPassFragment = new PassFragment();
		mAuditFragment = new AuditFragment();
		mNotExamineFragment = new NotExamineFragment();
		fragments = new Fragment[] { mPassFragment, mAuditFragment,
				mNotExamineFragment };
		// A states value other than "0" opens the second tab once. Writing "0" back means the next
		// creation opens the first tab again; a missing value also counts as "0".
		SharedPreferences submitStates = mActivity
				.getSharedPreferences("submitStates", Context.MODE_PRIVATE);
		if (submitStates.getString("states", "0").equals("0")) {
			select_Item(1);
		} else {
			// 状态不为 0 时显示第二个标签并重置状态
			select_Item(2);
			submitStates.edit().putString("states", "0").commit();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.iWithTag(TAG, "onActivityCreated()");
		initData();
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LogUtils.iWithTag(TAG, "onviewcreared()");
	}

	/**
	 * Maps tab numbers 1 to 3 onto fragments[0] to fragments[2] and replaces the content of
	 * fragment_content with that fragment. Any other number commits an empty transaction and
	 * leaves the headers unchanged.
	 */
	private void select_Item(int what) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		switch (what) {
		case 1:
			fragmentTransaction.replace(R.id.fragment_content, fragments[0]);
			select_text(1);
			break;
		case 2:
			fragmentTransaction.replace(R.id.fragment_content, fragments[1]);
			select_text(2);
			break;
		case 3:
			fragmentTransaction.replace(R.id.fragment_content, fragments[2]);
			select_text(3);
			break;
		}
		fragmentTransaction.commit();
	}

	/**
	 * Sets all six header views on every call: the chosen tab gets red text and the underline
	 * image, and the other two get black text and tab_line. Other values change nothing.
	 */
	private void select_text(int tab) {
		switch (tab) {
		case 1:
			pass_text.setTextColor(mResources.getColor(R.color.red));
			pass_icon.setImageResource(R.drawable.underline);
			audit_text.setTextColor(mResources.getColor(R.color.black));
			audit_icon.setImageResource(R.drawable.tab_line);
			not_text.setTextColor(mResources.getColor(R.color.black));
			not_icon.setImageResource(R.drawable.tab_line);
			break;
		case 2:
			audit_text.setTextColor(mResources.getColor(R.color.red));
			audit_icon.setImageResource(R.drawable.underline);
			pass_text.setTextColor(mResources.getColor(R.color.black));
			pass_icon.setImageResource(R.drawable.tab_line);
			not_text.setTextColor(mResources.getColor(R.color.black));
			not_icon.setImageResource(R.drawable.tab_line);
			break;
		case 3:
			not_text.setTextColor(mResources.getColor(R.color.red));
			not_icon.setImageResource(R.drawable.underline);
			pass_text.setTextColor(mResources.getColor(R.color.black));
			pass_icon.setImageResource(R.drawable.tab_line);
			audit_text.setTextColor(mResources.getColor(R.color.black));
			audit_icon.setImageResource(R.drawable.tab_line);
			break;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// The three header layouts share this listener, and the clicked view's id decides which
		// tab number is selected.
		switch (v.getId()) {
		case R.id.pass_taber:
			// 选中审核通过刷新页面
			select_Item(1);
			break;
		case R.id.audit_taber:
			select_Item(2);
			break;
		case R.id.refuse_taber:
			select_Item(3);
		}
	}
}
