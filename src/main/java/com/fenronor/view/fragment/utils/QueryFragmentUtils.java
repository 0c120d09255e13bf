/*
 * Shared helpers for the loan list screens: they build the request address for one list page and
 * set up a pull-to-refresh list that works at both ends.
 */
package com.fenronor.view.fragment.utils;

import com.fenronor.constants.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** What the three loan lists share: the list request's address and the pull-to-refresh setup. */
public class QueryFragmentUtils {

	/**
	 * The address of one page of the user's loans in one status ("0" in review, "1" passed, "2" not
	 * passed). tag names the asking list.
	 */
	public static String buidUrl(String tag, String token, String page, String pagesize, String status) {
		// Values are appended as given, without encoding, so each must already be URL-safe. Token
		// t, page 1, pagesize 10, status 0 and tag a give
		// ?token=t&page=1&pagesize=10&status=0&tag=a after the base address.
		return Constants.URL.GET_EXAMINE_MESSAGE + "?token=" + token + "&page=" + page + "&pagesize=" + pagesize
				+ "&status=" + status + "&tag=" + tag;
	}

	/** Pull down reloads, pull up loads the next page. */
	public static void init_PullTofresh(PullToRefreshListView listView) {
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// The (true, false) proxy labels the top header and the (false, true) proxy the bottom
		// footer; the plain proxy sets the refreshing label on both.
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新");
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
		listView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
	}
}
