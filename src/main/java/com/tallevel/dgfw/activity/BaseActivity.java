/*
 * Gives activities shared setup and helpers: onCreate asks beforeSetLayout whether to run
 * initLayout and fill app, context and the input manager, or to call onDonotSetLayout, which
 * finishes the activity by default. Lifecycle callbacks track started and resumed state, one
 * OnKeyDownlistener gets first claim on key presses, and one progress dialog reference is kept.
 * Touch dispatch hides the soft keyboard when a press lands outside the focused EditText.
 */
package com.tallevel.dgfw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.application.MyApplication;
import com.tallevel.dgfw.dialog.MyProgressDialog;

public abstract class BaseActivity extends UmengActivity {
	public MyApplication app;
	public Context context;
	private MyProgressDialog dialog;
	private boolean mIsStart = false;
	private boolean mIsResume = false;
	protected BaseActivity thisInstance;
	private InputMethodManager imm;
	private Handler mHandler = null;
	private boolean mCanSetLayout = true;
	private OnKeyDownlistener mOnKeyDownlistener;

	protected void onInternalCreate(Bundle savedInstanceState) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Super gets null, so the framework restores no saved view state; the real bundle reaches
		// only onInternalCreate, which runs before beforeSetLayout.
		super.onCreate(null);
		thisInstance =this;
		onInternalCreate(savedInstanceState);
		mCanSetLayout = beforeSetLayout();
		// When layout is skipped, app, context and imm stay null, so subclasses must not use them
		// in that case.
		if (!mCanSetLayout) {

			onDonotSetLayout();
		}else {
			  
			context=this;
		    app=(MyApplication)getApplication();
		    
			initLayout();
            imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
		}
	}	
   //初始化布局
	protected abstract void initLayout();
    
	public void setOnKeyDownListener(OnKeyDownlistener listener) {
		mOnKeyDownlistener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A listener that returns true consumes the key; false, or no listener, falls through to
		// default handling, so for example back still closes the activity.
		if (mOnKeyDownlistener != null
				&& mOnKeyDownlistener.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public interface OnKeyDownlistener {
		boolean onKeyDown(int keyCode, KeyEvent event);
	}
    
	protected boolean isCanSetLayout() {
		return mCanSetLayout;
	}
	@Override
	protected void onPause() {
		super.onPause();
		mIsResume = false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		mIsResume = true;
	}
	@Override
	protected void onStart() {
		super.onStart();
		mIsStart = true;
	}
	@Override
	protected void onStop() {
		super.onStop();
		mIsStart = false;
		// Hides the keyboard on stop through imm, which is set only when layout was allowed.
		View focusView = getCurrentFocus();
		if (focusView != null) {
			this.imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}	

	protected boolean isActivityStarted() {
		return mIsStart;
	}
	protected boolean isActivityResumed() {
		return mIsResume;
	}
	protected void openKeyboard(Handler handler) {
 		// A null handler falls back to one Handler that is created lazily and reused across calls;
 		// the keyboard toggle runs 500 ms later.
 		if (null == handler) {
			if (mHandler == null) {
				mHandler = new Handler();
			}
			handler = mHandler;
		}		
		handler.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}	
	protected void closeKeyboard(View imHost) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(imHost.getWindowToken(), 0);

	}
	/**
	 * 处理是否设置布局文件，若返回 false则 onCreat 只执行到 finish 被调用即退出 Activity， 
	 *            正常情况下则需返回true
	 */
	protected boolean beforeSetLayout() {
		return true;
	}
	/**
	 * 不设置布局时调用，默认 finish 退出 Activity
	 */
	protected void onDonotSetLayout() {
		finish();
	}
	/**
	 * 返回 Activity 名称 方法返回当前实例对应的类名
	 */
	protected String getActivityName() {
		return getClass().getName();
	}
	/**
	 * 跳转到手机网络设置界面
	 */
	protected void showNetworkSettings() {
		Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		startActivity(intent);
	}
	public void tip(String msg) {
		Toast.makeText(thisInstance,msg, Toast.LENGTH_SHORT).show();
	}
	public void tip(int msgId) {
		Toast.makeText(thisInstance,msgId, Toast.LENGTH_SHORT).show();
	}
    public void simpleStartActivity(Class<?> clss) {
    	Intent i = new Intent(thisInstance, clss);
		startActivity(i);
    }
	public void showProgressDialog() {
		// Each call creates a new dialog and overwrites the reference, so cancelProgressDialog
		// closes only the latest one.
		dialog = new MyProgressDialog(this, R.style.dialog);
		dialog.showDialog();
	}
    
	public void cancelProgressDialog() {
		if (dialog != null) {
			dialog.cancelDialog();
		}

	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and the event is always passed on, so the tap still reaches
		// its target after the keyboard hides.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
		// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
		View v = getCurrentFocus();
		if (isShouldHideInput(v, ev)) {
		hideSoftInput(v.getWindowToken());
		}
		}
		return super.dispatchTouchEvent(ev);
		}

	/**
	* 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	*/
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Bounds are strict: an EditText at (20,100) sized 200x50 keeps the keyboard only for
		// 20<x<220 and 100<y<150, and a press on its edge or anywhere else hides it. Focus on a
		// non-EditText view, or no focus at all, never hides it.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = {0, 0};
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
			   // 点击的是输入框区域，保留点击EditText的事件
			   return false;
			} else {
			    return true;
			}
		}
		return false;
	}

	/**
	* 隐藏软键盘
	*/
	protected void hideSoftInput(IBinder token) {
		if (token != null) {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		}
}
