package com.hp.smartmobile.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hp.smartmobile.IContextable;

/**
 * IContextable over an Android application context; UI work is posted to the main looper, or run
 * at once when the caller is already on it.
 */
public class AndroidContext implements IContextable {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AndroidContext(Context context) {
		mContext = context;
	}

	@Override
	public Object getRawContext() {
		return mContext;
	}

	@Override
	public void runOnUIThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mHandler.post(runnable);
		}
	}
}
