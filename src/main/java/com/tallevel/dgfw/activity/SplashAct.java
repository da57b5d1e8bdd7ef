/*
 * Launch screen that plays two slide animations, sends an upgrade check in the background, and
 * then opens the next activity. onCreate fires the upgrade request and starts both animations;
 * when the 3-second overlay animation ends, initUI hides the overlay and startReleaseApp waits
 * another 500 ms before opening either the guide page or the main screen and finishing itself. The
 * upgrade reply, if it parses, is stored in the UpdateManager singleton rather than acted on here,
 * so navigation does not wait for it.
 */
package com.tallevel.dgfw.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.http.BaseAsyncHttpActivity;
import com.tallevel.f.AppProps;
import com.tallevel.dgfw.jsonparce.JSONObject;
import com.tallevel.dgfw.upgrade.MobiletMetaResponse;
import com.tallevel.dgfw.upgrade.UpdateManager;
import com.tallevel.dgfw.utils.ReflectUtil;

import org.apache.http.Header;

public class SplashAct extends BaseAsyncHttpActivity {
	
	/**
	 * Request code that onRequestSuccess matches to recognise the upgrade reply.
	 */
	private static final int REQ_CHECK_UPDATE = 100;
	
	private static final String TAG = "SplashAct";
	private boolean isfirst = true;
	private ImageView image_loading;
	private RelativeLayout zhezhao_id;
	private Animation myAnimation;
	private Animation myAnimation1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_act);
		isfirst=app.isFirst();
		isfirst = false;
		zhezhao_id = (RelativeLayout) findViewById(R.id.zhezhao_id);
		image_loading=(ImageView) findViewById(R.id.image_loading);
		zhezhao_id.setVisibility(View.VISIBLE);
		// The overlay moves 250 px straight up (y from 0 to -250) over 3000 ms; the loading image
		// slides in from 250 px to the left over 1000 ms, so it settles two seconds before the
		// overlay finishes.
		myAnimation = new TranslateAnimation(0, 0, 0, -250);
		myAnimation1=new TranslateAnimation(-250,0,0,0);
		checkUpgrade();
		myAnimation.setDuration(3000);
		myAnimation1.setDuration(1000);
		// Only the overlay animation's end triggers navigation; the shorter image animation has no
		// listener.
		myAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				initUI();
				zhezhao_id.setVisibility(View.INVISIBLE);
			}
		});
		// On the guide-page branch this activity finishes at once and neither animation starts, so
		// startReleaseApp is not reached.
		if (isfirst) {
			Intent intent = new Intent(this, GuidePageActivity.class);
			startActivity(intent);
			finish();
		}else{
			zhezhao_id.startAnimation(myAnimation);
			image_loading.startAnimation(myAnimation1);
		}
	}

	private void checkUpgrade(){
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			String version = packInfo.versionName;
			String localVer = "1000";
			// The request body carries the platform, a fixed local version string, the installed
			// versionName as container version and the mobilet id from AppProps.
			JSONObject jSONObject_success = new JSONObject();
			jSONObject_success.put("platform", "android");
			jSONObject_success.put("localVer", localVer);
			jSONObject_success.put("localContainerVer", version);
			jSONObject_success.put("mobilet",AppProps.singleton().getMobiletId());

			String requestString = jSONObject_success.toString();
			// Posted asynchronously; the reply arrives in onRequestSuccess tagged with
			// REQ_CHECK_UPDATE.
			mAsyncHttpControl.addAsyncHttpJsonPostRequest(
					REQ_CHECK_UPDATE, "http://upgrade.example:80/upgrade/api/mu/mobile/mobiletMetaByServer", requestString);
		} catch (Exception e) {
		}
	}
	
	private void initUI() {
		startReleaseApp();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 延迟500毫秒后跳转到引导页或主界面
	 */
	protected  void startReleaseApp() {
		// The Handler is created inside the animation callback on the UI thread and binds to that
		// thread's looper, so the Runnable can start activities directly.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isfirst) {
					Intent intent = new Intent(SplashAct.this, GuidePageActivity.class);
					startActivity(intent);
					finish();
				}else{
						Log.d(TAG, "gotoMain");
						Intent ll = new Intent(SplashAct.this,MainFragmentActivity.class);
						startActivity(ll);
						// fadeout is passed as the enter animation of the main screen and fadein
						// as the exit animation of the splash.
						overridePendingTransition(R.anim.fadeout, R.anim.fadein);
						finish();
				}

			}
		}, 500);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestSuccess(int requestCode, int statusCode, Header[] headers,
			String body) {
		switch (requestCode) {
		case REQ_CHECK_UPDATE:
			MobiletMetaResponse checkUpgradeBeans = new MobiletMetaResponse();
			try {
				// The body is parsed into a JSON object and its fields are copied by reflection
				// into a fresh MobiletMetaResponse; any parse or copy exception skips
				// setCheckMetaRsp and leaves UpdateManager as it was.
				JSONObject retBodyObj = new JSONObject(body);
				checkUpgradeBeans = (MobiletMetaResponse)ReflectUtil.copy(
						checkUpgradeBeans.getClass(), retBodyObj);
				UpdateManager.getInstance().setCheckMetaRsp(checkUpgradeBeans);
			} catch (Exception e) {
			}
			break;
		default:
			break;
	}
	}

	@Override
	public void onRequestFailure(int requestCode, int statusCode, Header[] headers,
			String body) {

	}

	/**
	 * Empty because this screen binds its views directly in onCreate.
	 */
	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {

	}
	@Override
	protected void doRequset() {

	}
	@Override
	protected void initLayout() {

	}


}
