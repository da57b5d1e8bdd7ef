/*
 * Lazily creates one shared Volley request queue and one shared retry policy for all callers.
 */
package com.tallevel.dgfw.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;

public final class VolleyHelper {

	private static final String TAG = VolleyHelper.class.getSimpleName();
	
	private static final int API_SOCKET_TIMEOUT = 9000;
	
	private static RequestQueue mRequestQueue;
	private static RetryPolicy mRetryPolicy;
	
	public static RequestQueue getRequestQueue(Context context) {
		if (mRequestQueue == null) {
			// Only the context passed on the first call is used to build the queue; contexts
			// passed later are ignored.
			mRequestQueue = Volley.newRequestQueue(context);
		}
		return mRequestQueue;
	}
	
	public static RetryPolicy getRetryPolicy() {
		if (mRetryPolicy == null) {
			// Uses a 9000 ms initial timeout and allows one retry; with a multiplier of 1.0, the
			// retry's timeout grows to 9000 + 9000 = 18000 ms.
			mRetryPolicy = new DefaultRetryPolicy(API_SOCKET_TIMEOUT, 1,
                    1.0F);
		}
		return mRetryPolicy;
	}
}
