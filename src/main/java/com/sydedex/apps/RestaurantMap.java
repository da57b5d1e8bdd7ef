/*
 * Shows a map of places passed as JSON in the "option" intent extra, together with the user's own
 * position, and hands a short action string back to the caller under "result" before finishing.
 * onCreate centers on stored coordinates, then initView parses the options, loads icons from the
 * app's path, builds the popup and adds the place and user overlays. initLogic then reuses a
 * location cached within 15 minutes and creates the location manager and listener. Each location
 * update goes through UpdateGaodeLocationRunnable, which caches the fix, recenters the map and
 * starts a background reverse geocode whose result codehandler writes into restaurant_tv1.
 */
package com.sydedex.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallevel.dgfw.R;
import com.tallevel.f.AppProps;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.service.IAppManager;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.IStorageManager;
import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.core.SydeDexException;
import com.sydedex.mapapi.core.OverlayItem;
import com.sydedex.mapapi.geocoder.Geocoder;
import com.sydedex.mapapi.map.ItemizedOverlay;
import com.sydedex.mapapi.map.MapActivity;
import com.sydedex.mapapi.map.MapController;
import com.sydedex.mapapi.map.MapView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示类似于餐馆的位置
 */
public class RestaurantMap extends MapActivity{
	private static final String TAG = "RestaurantMap";
	private static final String KEY_RESULT = "result";
	private Context mContext;
	private MyGaodeLocationManager mGaodeLocationManager;
	private MyGaodeListen mGaodeLocationListen;
	private MyPositionOverlay mGaoDeOverlay;
	/**是否已经Center一次 */
	private boolean isFistCenter = true;
	/**
	 * The three icon paths start as the relative values from the JSON and are rewritten in
	 * initView to be prefixed with appPath.
	 */
	private String title = "";
	private String userIconPath = "";
	private String overlaysIconPath = "";
	private String backIconPath = "";
	/**
	 * Stays null until the first initView, which fills it once from getSourceRoot() plus "/".
	 */
	private String appPath = null;
	
	private  MapView mMapView; 
	private MapController mMapController;
	/**
	 * Point the map stays centered on: set when exactly one place is given or a marker is tapped;
	 * once non-null, location updates recenter here instead of on the user.
	 */
	public GeoPoint selectLatLng;
	private Drawable overlaysMarker;
	private Drawable  userMarker;
	/**
	 * Set by the map's touch listener; once true, location updates stop centering on the user.
	 */
	public boolean ifTouch = false;
	/**
	 * Makes onTap apply its vertical popup offset only on the first tap.
	 */
	public boolean ifFirstClick = true;
	/**
	 * Last known location, used as the origin for the distance shown in the popup.
	 */
	public Location oldLocation;
	private Handler mHandler;
	private Geocoder mGeoCoder;
	private TextView restaurant_tv1;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sydedex_activity_overlay);
		mContext = this;

		
		mMapView = (MapView)findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(false);
		mMapController = mMapView.getController();
		mMapView.setMapGestureRotate(false);
	    // Returning false lets the map still handle the gesture; the listener only records that a
	    // touch happened.
	    mMapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ifTouch = true;
				return false;
			}
		});
	    
	    overlaysMarker = getResources().getDrawable(R.drawable.icon_marka);
	    userMarker = getResources().getDrawable(R.drawable.icon_markb);

		IStorageManager smgr = (IStorageManager) SmartMobile.singleton().getServiceLocator().lookupService("STORAGE_SERVICE");
		String lat_val = smgr.getProperty("KEY_MAP__LAT");
		String lng_val = smgr.getProperty("KEY_MAP__LON");
		// Only the latitude is checked for emptiness. Degrees become integer microdegrees, e.g.
		// "39.9" gives 39900000.
		if(lat_val!=null&&!lat_val.equals("")){
			GeoPoint pp = new GeoPoint((int)(Double.valueOf(lat_val)*1E6),(int)(Double.valueOf(lng_val)*1E6));
			mMapController.setCenter(pp);
		}
		
		// initView must run before initLogic, because initLogic uses mGaoDeOverlay and
		// restaurant_tv1, which initView creates.
		String jsonStr = this.getIntent().getExtras().getString("option");
		initView(jsonStr);
		initLogic();
	}
	
	public void initView(String jsonStr) {
		JSONArray overlays = null;
		try {
			JSONObject object = new JSONObject(jsonStr);
			title = object.optString("title");
			userIconPath = object.optString("userIconPath");
			overlaysIconPath = object.optString("overlaysIconPath");
			backIconPath = object.optString("backIconPath");
			if(appPath==null){
				appPath = getSourceRoot() + "/";
			}
			// optString returns "" for a missing key, so a missing icon path becomes just the app
			// root; decoding then yields no bitmap and the default drawable is kept.
			userIconPath = appPath + userIconPath;
			overlaysIconPath = appPath + overlaysIconPath;
			backIconPath = appPath + backIconPath;
			// A missing "overlays" array throws here and skips the rest of the try block, so
			// restaurant_tv1 stays null and geocoding never runs, and OverItemT receives a null
			// array and shows no places.
			overlays = object.getJSONArray("overlays");
			restaurant_tv1 = (TextView)findViewById(R.id.restaurant_tv1);
			restaurant_tv1.getBackground().setAlpha(200);
			
			Bitmap userBitmap = BitmapFactory.decodeFile(userIconPath, new BitmapFactory.Options());
			if(userBitmap!=null){
				userMarker = new BitmapDrawable(this.getResources(), userBitmap);
			}
			
			Bitmap overlaysBitmap = BitmapFactory.decodeFile(overlaysIconPath, new BitmapFactory.Options());
			if(overlaysBitmap!=null){
				overlaysMarker = new BitmapDrawable(this.getResources(), overlaysBitmap);
			}
			
		    Button changeBt = (Button)findViewById(R.id.changeBt);
			Bitmap backBitmap = BitmapFactory.decodeFile(backIconPath, new BitmapFactory.Options());
			if(backBitmap!=null){
				changeBt.setBackground(new BitmapDrawable(this.getResources(), backBitmap));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The popup is added with a null map point and stays hidden until onTap gives it a
		// marker's point and makes it visible.
		popView = getLayoutInflater().inflate(R.layout.sydedex_restaurant_popup, null);
    	mMapView.addView(popView, 
    		new MapView.LayoutParams(
    				MapView.LayoutParams.WRAP_CONTENT,
    				MapView.LayoutParams.WRAP_CONTENT,
        			null,
        			81)); // bottom | center horizontal
    	
    	popView.setVisibility(View.GONE);
    	Button restaurant_bt1 = (Button)findViewById(R.id.restaurant_bt1);
    	restaurant_bt1.setText(title);
		mMapView.getOverlays().add(
			new OverItemT(
				overlaysMarker, 
				popView,
				jsonStr, 
				mMapView, 
				RestaurantMap.this,
				overlays));
		// Only the zoom is set here; the center may already have been set from storage or from a
		// single place.
		mMapController.setZoom(13);
		
		mGaoDeOverlay = new MyPositionOverlay(this,userMarker,popView,mMapView);
		mMapView.getOverlays().add(mGaoDeOverlay);
		
	}
	/**
	 * Looks up the installed app by the id from AppProps and returns its path, which is the root
	 * for every icon path in the options.
	 */
	private String getSourceRoot(){
		String id = AppProps.singleton().getMobiletId();
		IAppManager appMgr = (IAppManager) SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE");
		App app = appMgr.getApp(id);
		return app.getPath();
	}
	
	/**
	 * Clears isFistCenter only for a non-null location.
	 */
	public void firsCenter(Location location) {
		if (location != null) {
			isFistCenter = false;
		}
	}
	
	/**
	 * Action 0 is returned here, 3 by seachRestaurant, 2 by changeView and 1, with the place id,
	 * by a popup click; each finishes the activity with RESULT_OK.
	 */
	public void backMain(View view) {
		Intent intent = new Intent();
		intent.putExtra(KEY_RESULT, "{action:0,id:''}");
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}
	
	public void seachRestaurant(View view) {
		Intent intent = new Intent();
		intent.putExtra(KEY_RESULT, "{action:3,id:''}");
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}
	public void changeView(View view) {
		Intent intent = new Intent();
		intent.putExtra(KEY_RESULT, "{action:2,id:''}");
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}
	
	@Override
	protected void onDestroy(){
		// Overlays are cleared before super.onDestroy so the map no longer holds the popup or the
		// overlays.
		if(mMapView!=null&&mMapView.getOverlays()!=null){
			mMapView.getOverlays().clear();
		}
		if(mGaodeLocationManager!=null) {
			// Unregistering and clearing run on a separate thread so onDestroy does not wait for
			// them.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mGaodeLocationManager.unRegisterListen();
					mGaodeLocationManager.clear();
				}
			}).start();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Relies on initLogic, called from onCreate, having created the manager.
		mGaodeLocationManager.unRegisterListen();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Registers on every resume, pairing with the unregister in onPause.
		mGaodeLocationManager.registerListen(mGaodeLocationListen, null);
		super.onResume();
	}
	
	/** 主线程集合*/
	public void initLogic(){
		// Handed to MyGaodeListen in the last step of this method.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
			}
		};
	
		//取缓存中的位置信息15分钟缓存
		IStorageManager smgr = (IStorageManager) SmartMobile.singleton().getServiceLocator().lookupService("STORAGE_SERVICE");
		String lat = smgr.getProperty("KEY_MAP__LAT");
		String lon = smgr.getProperty("KEY_MAP__LON");
		String expires_in = smgr.getProperty("KEY_MAP__EXPIRES_IN");
		if(expires_in!=null){
			long nowTime = System.currentTimeMillis();
			long lastTime = Long.valueOf(expires_in);
			// The cache age is taken in whole minutes by integer division: a fix stored 15 minutes
			// 59 seconds ago gives 15 and is reused, while 16 minutes is not.
			if((nowTime - lastTime)/(1000*60)<=15){
				//取内存中的缓存
				IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
				// The in-memory location can be null even when storage holds coordinates; the
				// overlay is then left without a location.
				Location mLocation = resMgr.getLocation();
				if(mLocation!=null){
					this.mGaoDeOverlay.setLocation(mLocation);
					this.oldLocation = mLocation;
				}
				if(restaurant_tv1!=null){
					// Geocodes the stored latitude and longitude strings, not mLocation.
					initCode(Double.valueOf(lat),Double.valueOf(lon),mContext);
				}
				// Centers on the user only while no place is selected and the map has not been
				// touched.
				if(selectLatLng==null&&ifTouch==false){
					this.mMapController.setCenter(mGaoDeOverlay.getGeoPoint());
					isFistCenter = false;
				}
			}
		}
		
		// Created after the cache step; the listener gets the runnable that handles every later
		// fix.
		mGaodeLocationManager = new MyGaodeLocationManager(this);
		mGaodeLocationListen = new MyGaodeListen(this,mHandler,new UpdateGaodeLocationRunnable());
	}
	
	private Handler codehandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// ERROR messages fall through this check and change nothing.
			if(msg.what==GEOCODER_RESULT&&address!=null){
				String adress = "";
				for(Address addres:address){
					String type = addres.getPremises();
					// Only entries whose premises equal "StreetAndRoad" are used; each match
					// overwrites adress, so the last match wins, and with no match the label shows
					// the prefix with an empty address.
					if(type!=null&&type.equals("StreetAndRoad")){
						adress = addres.getAdminArea();
						if(addres.getLocality()!=null){
							adress = adress + addres.getLocality();
						}
						if(addres.getSubLocality()!=null){
							adress = adress + addres.getSubLocality();
						}
						adress = adress + addres.getFeatureName();
					}
				}
				if(restaurant_tv1!=null){
					restaurant_tv1.setText("您当前的位置："+adress);
				}
			}
			
		}
	};
	
	/**
	 * Written by the geocoder thread and read by codehandler once its message arrives.
	 */
	private List<Address> address;  // 存放位置点信息的List
	public static final int ERROR = 1001;
	public static final int GEOCODER_RESULT = 3000;
	/**
	 * 地址转换线程
	 */
	private void initCode(final double mlat,final double mLon,final Context context){
		if(mGeoCoder ==null ){
			mGeoCoder = new Geocoder(context,context.getString(R.string.maps_api_key));
		}
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run(){
				try{
					address = mGeoCoder.getFromLocation(mlat, mLon, 3);
					if(address == null || address.size()<=0){
					}else{
						codehandler.sendMessage(Message.obtain(codehandler,GEOCODER_RESULT));
					}
				} catch (SydeDexException e){
					Log.i("applog", "------codeerror,"+e.getErrorMessage());
					codehandler.sendMessage(Message.obtain(codehandler,ERROR));
				}
			}
		});
		thread.start();
	}
	
	
	private View popView;
	
	//自定义OverItem
	private class OverItemT extends ItemizedOverlay<OverlayItem> {
		/**
		 * One item per JSON entry, in order; each snippet holds that entry's whole JSON, which
		 * onTap parses again.
		 */
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private Drawable marker;
		private Context mContext;
		private View mPopView;
		private MapView mMapView;
		private boolean mBShow;
	
		public OverItemT(Drawable marker,View pView,String jsonStr, MapView mapView, Context context,JSONArray overlays) {
			// boundCenterBottom anchors each marker's bottom center on its point.
			super(boundCenterBottom(marker));
			mMapView = mapView;
			this.marker = marker;
			mContext = context;
			mPopView = pView;
			
			if(overlays!=null){
				try {
					for (int i=0;i<overlays.length();i++) {
						JSONObject overlay = overlays.getJSONObject(i);
						// Degrees times 1E6, truncated: "31.5" gives 31500000. A missing or
						// non-numeric coordinate throws NumberFormatException, which the
						// JSONException catch does not handle.
						GeoPoint pp = new GeoPoint((int)(Double.valueOf(overlay.optString("lat"))*1E6),(int)(Double.valueOf(overlay.optString("lng"))*1E6));
						GeoList.add(new OverlayItem(pp,"",overlay.toString()));
						//只有一个点时以它为中心点
						if(overlays.length()==1){
							selectLatLng= pp;
							mMapController.setCenter(selectLatLng);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Called after GeoList is filled so that size() and createItem() see every place.
			populate();
		}

		@Override
		public void draw(Canvas canvas,MapView mapView,boolean shadow) {
			// Passing false for shadow means no marker shadows are drawn.
			super.draw(canvas, mapView, false);
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return GeoList.get(i);
		}

		@Override
		public int size() {
			return GeoList.size();
		}

		@Override
		protected boolean onTap(int index) {
			if (mPopView != null) {
				OverlayItem overlayItem = GeoList.get(index);
				try {
					JSONObject object = new JSONObject(overlayItem.getSnippet());
					final String id = object.getString("id");
					String name = object.getString("name");
					String address = object.getString("address");
					int count = object.getInt("count");
					JSONArray icons = object.getJSONArray("icons");
					((TextView)mPopView.findViewById(R.id.marker_name)).setText(name);
					TextView marker_address =(TextView)mPopView.findViewById(R.id.marker_address);
					marker_address.setText(address);
					TextView marker_bottom = (TextView)mPopView.findViewById(R.id.marker_bottom);
					// Without a known user location the popup shows a distance of 5.00.
					double distance = 5.0;
					if(oldLocation!=null){
						distance =WebManager.getDistance(oldLocation.getLatitude(), oldLocation.getLongitude(),Double.valueOf(object.optString("lat")), Double.valueOf(object.optString("lng")))/1000.0;
					}
					// For example, a getDistance result of 2500 divided by 1000 gives 2.5,
					// formatted as "2.50".
					DecimalFormat df = new DecimalFormat( "#0.00");
					marker_bottom.setText(count+"人签到    "+df.format(distance)+"公里  ");


					int indexB = 0;
					Button[] bts = {
							(Button)mPopView.findViewById(R.id.marker_bt1),
							(Button)mPopView.findViewById(R.id.marker_bt2),
							(Button)mPopView.findViewById(R.id.marker_bt3),
							(Button)mPopView.findViewById(R.id.marker_bt4),
							(Button)mPopView.findViewById(R.id.marker_bt5),
							(Button)mPopView.findViewById(R.id.marker_bt6),
							(Button)mPopView.findViewById(R.id.marker_bt7)};
					// The previous marker's icons are hidden before this one's are filled in.
					for(Button bt:bts){
						bt.setVisibility(View.GONE);
					}
					// Icon paths are used as given, without appPath. Undecodable icons take no
					// button, and the loop stops once all seven buttons are filled, when indexB
					// reaches 7.
					for(int i=0;i<icons.length();i++){
						String icon = icons.get(i).toString();
						if(icon!=null&&!icon.equals("")){
							Bitmap bitmap = BitmapFactory.decodeFile(icon,new BitmapFactory.Options());
							if(bitmap!=null){
								Button bt = bts[indexB];
								bt.setBackground(new BitmapDrawable(RestaurantMap.this.getResources(), bitmap));
								bt.setVisibility(View.VISIBLE);
								indexB++;
							}
						}
						if(indexB>6){
							break;
						}
					}
					
					// Replaced on each tap so that a click returns action 1 with the id of the
					// place tapped last.
					mPopView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra(KEY_RESULT, "{action:1,id:"+id+"}");
							RestaurantMap.this.setResult(Activity.RESULT_OK, intent);
							RestaurantMap.this.finish();
						}
					});

					// These are the params given at addView and are reused, so the 100-pixel
					// upward shift applied on the first tap stays for all later taps.
					MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView.getLayoutParams();
					geoLP.point = GeoList.get(index).getPoint();
					if(ifFirstClick){
						geoLP.y = geoLP.y-100;
						ifFirstClick = false;
					}
					mMapView.updateViewLayout(mPopView, geoLP);
					// Recording the tapped point makes later location updates keep the map on this
					// place.
					selectLatLng = geoLP.point;
					mMapController.setCenter(selectLatLng);
				} catch (JSONException e) {
					e.printStackTrace();
					// An entry that fails to parse shows no popup, rather than the previous marker's.
					showPopView(false);
					return true;
				}
				
				showPopView(true);
			}

			// Every marker tap is consumed, whether or not a popup exists.
			return true;
		}

		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			return super.onTap(point, mapView);
		}

		/**
		 * Keeps mBShow in step with the popup's visibility.
		 */
		private void showPopView(boolean bShow) {
			if (mPopView != null) {
				if (bShow) {
					mPopView.setVisibility(View.VISIBLE);
					mBShow = true;
				} else {
					mPopView.setVisibility(View.GONE);
					mBShow = false;
				}
			}
		}
	}
	
	
	/**
	 * Holds the location given through setLocation; run acts on whichever location was set most
	 * recently.
	 */
	private class UpdateGaodeLocationRunnable implements IONSetLocation {
		private Location mlLocation;
		private String adString = "";
		
		public UpdateGaodeLocationRunnable(){
			
		}
		
		@Override
		public void setLocation(Location location){
			mlLocation = location;
		}
		
		@Override
		public void setAdress(String adress){
			adString = adress;
		}
		
		@Override
		public void run() {
			// With no location set, run does nothing.
			if(mlLocation != null){
				//将位置缓存到存储服务
				IStorageManager smgr = (IStorageManager) SmartMobile.singleton().getServiceLocator().lookupService("STORAGE_SERVICE");
				// Writes the same keys that onCreate and initLogic read; the timestamp restarts
				// the 15-minute cache window.
				smgr.setProperty("KEY_MAP__LAT", String.valueOf(mlLocation.getLatitude()));
				smgr.setProperty("KEY_MAP__LON", String.valueOf(mlLocation.getLongitude()));
				smgr.setProperty("KEY_MAP__EXPIRES_IN", String.valueOf(System.currentTimeMillis()));
				
				//放入缓存
				IResourceManager resMgr = (IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
				resMgr.setLocation(mlLocation);
				oldLocation = mlLocation;
				mGaoDeOverlay.setLocation(mlLocation);
				// Centering order: a selected place first, otherwise the user's position if the
				// map has not been touched, otherwise the view is left as it is.
				if(selectLatLng != null){
					mMapController.setCenter(selectLatLng);
				}else if(ifTouch == false){
					mMapController.setCenter(mGaoDeOverlay.getGeoPoint());
				}
				
				if(restaurant_tv1 != null){
					initCode(mlLocation.getLatitude(),mlLocation.getLongitude(),mContext);
				}
				// Here the location is non-null, so firsCenter clears the flag.
				if(isFistCenter){
					firsCenter(mlLocation);
				}
			}
		}
	}
	
	
}
