/*
 * Shows a four-page swipeable introduction with indicator dots and a button that appears only on
 * the last page. onCreate measures the screen and then wires a ViewPager whose adapter inflates
 * each page once and reuses it. Selections flow through onPageSelected, which toggles the button
 * and moves the enlarged, enabled dot. The button stores the current time under
 * KEY_GUIDE_FIRSTTIME through the storage service, opens SplashAct and closes this screen.
 */
package com.tallevel.dgfw;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.tallevel.dgfw.activity.SplashAct;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.service.IStorageManager;
import com.tallevel.dgfw.utils.DeviceUtil;

@SuppressLint("NewApi")
public class GuidePageActivity extends Activity implements ViewPager.OnPageChangeListener
{
	private static final String TAG = GuidePageActivity.class.getSimpleName();
	private LinearLayout llPoints;
	private ViewPager mViewPager;
	Button bt_gomain;
	private float rate;
	
	/**
	 * Page last shown; changeLlPoints reads it as the dot to shrink, so it lags one selection
	 * behind until onPageSelected updates it.
	 */
	private int previousSelectPosition = 0;
	private int specialType = 0;
	private float scale; //屏幕密度
	
	View mView_1;
	View mView_2;
	View mView_3;
	View mView_4;

	public static enum ScreenTypeEnum{
		LSMALL,SMALL,NORMAL;
	}
	private ScreenTypeEnum screenType;
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.amt_activity_splash_viewpager);

        initMathRate();
        initView();
    }
    
    private int mScreenHeigh = 1280;
    /**
     * Classifies by screen height in dp: below 425 or below 520 keeps rate 1, otherwise rate is
     * the width in dp over 320, so a 360dp-wide screen gives 1.125.
     */
    private void initMathRate(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        int mScreenWidth = dm.widthPixels;
	    mScreenHeigh = dm.heightPixels;
	    if(DeviceUtil.px2dip(this, mScreenHeigh)<425){ //最小屏幕高度
	    	screenType = ScreenTypeEnum.LSMALL;
	    	rate = 1f;
	    }else if(DeviceUtil.px2dip(this, mScreenHeigh)<520){ //小屏幕高度
	    	screenType = ScreenTypeEnum.SMALL;
	    	rate = 1f;
	    }else{
	    	screenType = ScreenTypeEnum.NORMAL;
	    	rate = (float)(Double.valueOf(DeviceUtil.px2dip(this, mScreenWidth))/320.0);
	    }
	    
	    scale = this.getResources().getDisplayMetrics().density;
	    
	    Log.i("applog","------rate,"+rate);
    }
    
    /**
     * Adds half a pixel before truncating and scales by rate; with scale 2 and rate 1.125,
     * getPX(10) is 20.5 * 1.125 = 23.06, truncated to 23.
     */
    private int getPX(int tempDip){
    	return (int) ((tempDip*scale+0.5f)*rate);
    }
    /**
     * Same conversion without rate, so dots keep a fixed dp size; getNormalPX(8) at density 2
     * gives 16.
     */
    private int getNormalPX(int tempDip){
    	return (int) (tempDip*scale+0.5f);
    }
    
    /**
     * 初始化组件
     */
    public void initView()
    {
    	mViewPager = (ViewPager) findViewById(R.id.viewpager);
    	llPoints = (LinearLayout) findViewById(R.id.ll_points);
    	bt_gomain = (Button) findViewById(R.id.bt_gomain);
    	bt_gomain.setOnClickListener(new View.OnClickListener(){
    		@Override
			public void onClick(View v) {
    			gotoMain();
			}
    	});
    	bt_gomain.setVisibility(View.INVISIBLE);
    	
        ViewPagerAdapter adapter=new ViewPagerAdapter();
        
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(this);
        
        // llPoints must hold one child per page index; only the first dot is enabled here, at the
        // size its layout defines.
        llPoints.getChildAt(previousSelectPosition).setEnabled(true);
        
        mViewPager.setCurrentItem(previousSelectPosition);
        
        // Applies the first page's button state directly rather than relying on a selection
        // callback.
        onSelect_1();
    }
    
    

    @Override
    public void onPageScrollStateChanged(int arg0){
    }
    
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2){
    }
    
    @Override
    public void onPageSelected(int position){
        if (position == 0) {
        	onSelect_1();
        }else if(position == 1){
        	onSelect_2();
        }else if(position == 2){
        	onSelect_3();
        }else if(position == 3){
        	onSelect_4();
        }
        
        changeLlPoints(position);
		previousSelectPosition = position;
        
    }
    
    /**
     * Must run before previousSelectPosition is overwritten; shrinks the old dot to 8dp and
     * disables it, then grows the new one to 10dp and enables it, so reselecting one index leaves
     * it at 10dp.
     */
    private void changeLlPoints(int position){
    	//原来位置
		View view_1 = llPoints.getChildAt(previousSelectPosition);
		
		LinearLayout.LayoutParams lp_view_1 = (LinearLayout.LayoutParams)view_1.getLayoutParams();
		lp_view_1.width = getNormalPX(8);
		lp_view_1.height = getNormalPX(8);
		view_1.setLayoutParams(lp_view_1);
		view_1.setEnabled(false);
		
		View view_2 = llPoints.getChildAt(position);
		LinearLayout.LayoutParams lp_view_2 = (LinearLayout.LayoutParams)view_2.getLayoutParams();
		lp_view_2.width = getNormalPX(10);
		lp_view_2.height = getNormalPX(10);
		view_2.setLayoutParams(lp_view_2);
		view_2.setEnabled(true);
    }

    /**
     * Items are the cached page views themselves, so identity comparison works and destroyItem
     * removes the same instance instantiateItem added.
     */
    class ViewPagerAdapter extends PagerAdapter{

        @Override
        public int getCount(){
            return getViewCount();
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1){
            return arg0==arg1;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            container.removeView(getView(position));
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position){
            container.addView(getView(position));
            return getView(position);
        }
    }
    
    
    

	/**
	 * Must match the four layouts in getView, the branches in onPageSelected and the dots in
	 * llPoints.
	 */
	private Integer getViewCount() {
		return 4;
	}
	
	/**
	 * Inflates each layout on first request and keeps it in its field, so later calls return the
	 * same view; positions outside 0 to 3 fall back to the first page.
	 */
	private View getView(final int position){
		View view = mView_1; 
		switch(position){ 
		case 0: 
			if(null==mView_1){
				view = getLayoutInflater().inflate(R.layout.amt_activity_1, null);
				mView_1 = view;
			}
			view = mView_1;
			break; 
		 
		case 1: 
			if(null==mView_2){
				view = getLayoutInflater().inflate(R.layout.amt_activity_2, null);
				mView_2 = view;
			}
			view = mView_2;
			break; 
			
		case 2: 
			if(null==mView_3){
				view = getLayoutInflater().inflate(R.layout.amt_activity_3, null);
				mView_3 = view;
			}
			view = mView_3;
			break; 
			
		case 3: 
			if(null==mView_4){
				view = getLayoutInflater().inflate(R.layout.amt_activity_4, null);
				mView_4 = view;
			}
			view = mView_4;
			break; 
			 
		default: 
			if(null==mView_1){
				view = getLayoutInflater().inflate(R.layout.amt_activity_1, null);
				mView_1 = view;
			}
			view = mView_1;
			break; 
		} 
		return view; 
	}

	private void onSelect_1() {
		bt_gomain.setVisibility(View.INVISIBLE);
	}
	
	private void onSelect_2() {
		bt_gomain.setVisibility(View.INVISIBLE);
	}
	
	private void onSelect_3() {
		bt_gomain.setVisibility(View.INVISIBLE);
	}
	
	private void onSelect_4() {
		bt_gomain.setVisibility(View.VISIBLE);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	long waitTime = 2000;
	long touchTime = 0;
	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		if((currentTime-touchTime)>=waitTime) {
		    Toast.makeText(this, "再按一次退出示例服务", Toast.LENGTH_SHORT).show();
		    touchTime = currentTime;
		}else {
		    finish();
		}
	}
	
	/**
	 * Finishes after starting SplashAct so back does not return to the guide.
	 */
	private void gotoMain(){
		Log.d(TAG, "gotoMain");
		doGuideFirest();
        Intent i = new Intent(this, SplashAct.class);
        startActivity(i);
        finish();
	}
	
	/**
	 * 记录第一次引导页
	 */
	private void doGuideFirest() {
		IStorageManager smgr = (IStorageManager)SmartMobile.singleton().getServiceLocator().lookupService("STORAGE_SERVICE");
		smgr.setProperty("KEY_GUIDE_FIRSTTIME", String.valueOf(System.currentTimeMillis()));
	}
	
}
