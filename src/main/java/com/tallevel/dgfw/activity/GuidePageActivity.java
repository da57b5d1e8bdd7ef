/*
 * Runs the first-launch guide pages, built on a three-page ViewPager. A row of indicator dots
 * marks the current page, and a button to go on is shown only on the last page. initMathRate sets
 * the screen scale factors that the dot sizing uses. onPageSelected sets the button's visibility
 * and resizes the dots. gotoMain clears the first-run flag and opens SplashAct, and a second back
 * press within 2000 ms closes the screen.
 */
package com.tallevel.dgfw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tallevel.dgfw.R;
import com.tallevel.dgfw.utils.DeviceUtil;

/**
 * 引导页面
 */
@SuppressLint("NewApi")
public class GuidePageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private static final String TAG = GuidePageActivity.class.getSimpleName();

	private ViewPager mViewPager;
	private LinearLayout llPoints;
	private int previousSelectPosition = 0;
	private int specialType = 0;
	/**
	 * Starts at 1280 but is replaced by the real pixel height in initMathRate.
	 */
	private int mScreenHeigh = 1280;

	private float scale;
	private float rate;
	
	public enum ScreenTypeEnum {
		/**
		 * 流线超小屏
		 */
		LSMALL,
		/**
		 * 超小屏
		 */
		SMALL,
		/**
		 * 普通屏
		 */
		NORMAL;
	}

	private ScreenTypeEnum screenType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amt_activity_splash_viewpager);
		initMathRate();
		initView();
	}

	/**
	 * Heights under 520 dp use a rate of 1; taller screens use rate = width in dp / 320. For
	 * example, a 360 dp wide screen gives 1.125. scale holds the display density.
	 */
	private void initMathRate() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		mScreenHeigh = dm.heightPixels;

		if (DeviceUtil.px2dip(this, mScreenHeigh) < 425) {
			screenType = ScreenTypeEnum.LSMALL;
			rate = 1f;
		}
		if (DeviceUtil.px2dip(this, mScreenHeigh) < 520) {
			screenType = ScreenTypeEnum.SMALL;
			rate = 1f;
		} else {
			screenType = ScreenTypeEnum.NORMAL;
			rate = (float) (Double.valueOf(DeviceUtil.px2dip(this,
					mScreenWidth)) / 320D);
		}
		scale = this.getResources().getDisplayMetrics().density;
		Log.i("applog", "------rate," + rate);
	}

	/**
	 * Turns dp into rounded pixels, then multiplies by rate. For example, 8 dp with scale 2 and
	 * rate 1.125 gives (16 + 0.5) * 1.125 = 18.5625, then 18.
	 */
	private int getPX(int dipValue) {
		return (int) ((dipValue * scale + 0.5f) * rate);
	}

	/**
	 * Same as getPX without rate; 8 dp at scale 2 gives 16.5, then 16.
	 */
	private int getNormalPX(int dipValue) {
		return (int) (dipValue * scale + 0.5f);
	}

	public void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		llPoints = (LinearLayout) findViewById(R.id.ll_points);
		bt_gomain = (Button)findViewById(R.id.bt_gomain);
		bt_gomain.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				gotoMain();
			}});
		
		//viewpager 设置
		bt_gomain.setVisibility(View.INVISIBLE);
		ViewPagerAdapter adapter = new ViewPagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(this);
		// layout

		llPoints.getChildAt(previousSelectPosition).setEnabled(true);
		int itemPosition = previousSelectPosition;
		
		mViewPager.setCurrentItem(itemPosition);
		
		// Called directly so that the button matches page 0 when the screen opens.
		onSelect_1();
	}

	

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {

		// getViewCount gives 3 pages, so the pager hands positions 0 to 2 to this method.
		if (position == 0) {
			onSelect_1();
		} else if (position == 1) {
			onSelect_2();
		} else if (position == 2) {
			onSelect_3();
		} else if (position == 3) {
			onSelect_4();
		} 

		// Must run before previousSelectPosition is updated, because changeLlPoints reads it to
		// find the dot to shrink.
		changeLlPoints(position);
		previousSelectPosition = position;
	}

	/**
	 * Shrinks and disables the old dot at 8 dp, then grows and enables the new one at 10 dp.
	 */
	private void changeLlPoints(int position) {

		// 上一个选中的点
		View view_1 = llPoints.getChildAt(previousSelectPosition);
		LinearLayout.LayoutParams lp_view_1 = (android.widget.LinearLayout.LayoutParams) view_1
				.getLayoutParams();
		lp_view_1.width = getNormalPX(8);
		lp_view_1.height = getNormalPX(8);
		view_1.setLayoutParams(lp_view_1);
		view_1.setEnabled(false);

		// 新选中的点
		View view_2 = llPoints.getChildAt(position);
		LinearLayout.LayoutParams lp_view_2 = (android.widget.LinearLayout.LayoutParams) view_2
				.getLayoutParams();
		lp_view_2.width = getNormalPX(10);
		lp_view_2.height = getNormalPX(10);
		view_2.setLayoutParams(lp_view_2);
		view_2.setEnabled(true);
	}

	private Integer getViewCount() {
		return 3;
	}

	/**
	 * Inflates each page once and caches it in a field. This way destroyItem removes the same
	 * instance that instantiateItem added, and isViewFromObject's identity test matches. Any other
	 * position falls back to the first page.
	 */
	private View getView(int position) {
		View mView = null;
		switch (position) {
		case 0:
			if (mView_1 == null) {
				mView_1 = getLayoutInflater().inflate(
						R.layout.amt_activity_1, null);
			}
			mView = mView_1;
			break;
		case 1:
			if (mView_2 == null) {
				mView_2 = getLayoutInflater().inflate(
						R.layout.amt_activity_2, null);
			}
			mView = mView_2;
			break;
		case 2:
			if (mView_3 == null) {
				mView_3 = getLayoutInflater().inflate(
						R.layout.amt_activity_3, null);
			}
			mView = mView_3;
			break;
		case 3:
			if (mView_4 == null) {
				mView_4 = getLayoutInflater().inflate(
						R.layout.amt_activity_4, null);
			}
			mView = mView_4;
			break;
		default:
			if (mView_1 == null) {
				mView_1 = getLayoutInflater().inflate(
						R.layout.amt_activity_1, null);
			}
			mView = mView_1;
		}
		return mView;
	}

	private void onSelect_1() {
		bt_gomain.setVisibility(View.INVISIBLE);
	}

	private void onSelect_2() {
		bt_gomain.setVisibility(View.INVISIBLE);
	}

	/**
	 * Index 2 is the last page, so the enter button is shown here.
	 */
	private void onSelect_3() {
		bt_gomain.setVisibility(View.VISIBLE);

	}

	private void onSelect_4() {
		bt_gomain.setVisibility(View.VISIBLE);
	}

	class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return getViewCount();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Works because instantiateItem returns the cached view itself.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(getView(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(getView(position));
			return getView(position);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	long waitTime = 2000;

	long touchTime = 0;
	Button bt_gomain;
	View mView_1;
	View mView_2;
	View mView_3;
	View mView_4;

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// touchTime starts at 0, so the first press always shows the toast. For example, a press
		// at t and another at t+1500 ms closes the screen, but a second press at t+2500 ms only
		// shows the toast again.
		if ((currentTime - touchTime) >= waitTime) {
			Toast.makeText(this, "再按一次退出动高服务", Toast.LENGTH_SHORT).show();
			touchTime = currentTime;
		} else {
			finish();
		}
	}
	
	 private void gotoMain() {
         Log.d(TAG, "gotoMain");
         // The flag is cleared before leaving. finish removes this screen, so back from SplashAct
         // does not come back here.
         app.setIsFirst(false);
         Intent intent = new Intent(this, SplashAct.class);
         startActivity(intent);
         finish();
 }

	@Override
	protected void initLayout() {
		
	}
	
	
}
