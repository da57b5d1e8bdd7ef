package com.hp.smartmobile;

/**
 * The host that the framework runs in: hands out the Android context and runs code on the UI
 * thread.
 */
public interface IContextable {
	/** @return the Android Context (the application) */
	Object getRawContext();

	void runOnUIThread(Runnable runnable);
}
