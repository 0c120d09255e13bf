/*
 * Base for request classes. getData queues a Volley string request whose listeners call
 * myOnResponse or myOnError, and Volley delivers both on the main thread.
 */
package com.fenronor.utils.volleyhelp;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenronor.framework.CarloanApplication;
import com.fenronor.framework.utils.LogUtils;

import java.util.Map;

/** Sends a form request on the app's Volley queue and hands the answer's body to myOnResponse. */
public abstract class BaseEngine {

	protected Context mContext;

	public BaseEngine(Context context) {
		mContext = context;
	}

	public abstract void myOnResponse(String response);

	/** Called instead of myOnResponse when the request fails. */
	public void myOnError(VolleyError error) {
		// Only logs by default; override this method to handle failures.
		LogUtils.i("BaseEngine", "request failed: " + error);
	}

	/**
	 * @param method a com.android.volley.Request.Method, such as Request.Method.POST
	 * @param params the form fields
	 */
	public void getData(int method, String url, final Map<String, String> params) {
		StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				myOnResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				myOnError(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		CarloanApplication.getRequestQueue().add(request);
	}
}
