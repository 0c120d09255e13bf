/*
 * Defines two callbacks: onError takes a VolleyError, and getResult takes a Status with a list of
 * T.
 */
package com.fenronor.bean.data;

import com.android.volley.VolleyError;
import com.fenronor.bean.Status;

import java.util.List;

/**
 * Description:Http请求结果的回调接口
 */
public interface PostResult<T> {
	void onError(VolleyError volleyError);

	void getResult(Status status, List<T> list);
}
