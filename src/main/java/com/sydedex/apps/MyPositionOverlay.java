/*
 * Map overlay that shows the latest position as a single marker over a filled circle sized by the
 * fix accuracy. setLocation replaces the one overlay item and repopulates, and draw paints the
 * circle before the marker. getGeoPoint and getAdress return the last point and address. A click
 * on any view using this listener hides the popup view.
 */
package com.sydedex.apps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;

import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.core.OverlayItem;
import com.sydedex.mapapi.map.ItemizedOverlay;
import com.sydedex.mapapi.map.MapView;
import com.sydedex.mapapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public class MyPositionOverlay extends ItemizedOverlay<OverlayItem> implements
		View.OnClickListener {

	private static final String TAG = "MyPositionOverlay";
	private Drawable marker;
	
	// 用于绘制圆环的颜色
	private int mCircColor;
	private Location mLastLocation;
	private Paint mPaint;

	// 用于显示记录点弹出界面
	private View mPopView;
	private MapView mMapView;
	// 弹出界面是否显示的标志
	private boolean mBShow;
	
	
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private Context mContext;
	private GeoPoint mLastGeoPoint;
	private String mAdress;

	public MyPositionOverlay(Context context , Drawable defaultMarker , View popView ,MapView mapView) {
		super(boundCenterBottom(defaultMarker));

		this.marker = defaultMarker;
		this.mContext = context;
		
		// Alpha 0 keeps the accuracy circle invisible until setColor supplies a visible colour.
		this.mCircColor = Color.argb(0, 50, 50, 50);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(mCircColor);
		mPaint.setStyle(Paint.Style.FILL);
		
		mPopView = popView;
		mMapView = mapView;
		// Populates from the still-empty list, so the overlay starts with zero items.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}
	
	@Override
	public int size () {
		return mGeoList.size();
	}

	public void setLocation ( Location location ) {
		if(location == null) return;
		mLastLocation = location;
		// Clearing first keeps exactly one item, the newest fix.
		mGeoList.clear();
		// Degrees become integer microdegrees: latitude 39.9 gives 39900000, and the cast drops
		// any remaining fraction.
		mLastGeoPoint = new GeoPoint((int) (mLastLocation.getLatitude() * 1E6),
				(int) (mLastLocation.getLongitude() * 1E6));
		mGeoList.add(new OverlayItem(mLastGeoPoint, "", ""));
		// Must follow any change to mGeoList so that size and createItem are read again.
		populate();
	}
	
	public void setAdress(String adString) {
		mAdress = adString;
	}
	
	public void setColor(int color){
		this.mCircColor = color;
		mPaint.setColor(mCircColor);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// No circle is drawn before the first non-null fix.
		if(mLastLocation != null) {
			Projection projection = mapView.getProjection();
			Point screenPts = new Point();
			projection.toPixels(mLastGeoPoint, screenPts);
			// The fix accuracy in metres, converted to screen pixels, becomes the circle radius.
			float radius = projection.metersToEquatorPixels(mLastLocation.getAccuracy());
			canvas.drawCircle(screenPts.x, screenPts.y, radius, mPaint);
		}
		// The marker is drawn after the circle so it sits on top, and shadow is always passed as
		// false.
		super.draw(canvas, mapView, false);
	}
	
	public GeoPoint getGeoPoint () {
		return this.mLastGeoPoint;
	}
	public String getAdress () {
		return mAdress;
	}
	

	@Override
	protected boolean onTap(int pos) {
		
		// Returning true reports the tap as handled, and nothing else happens.
		return true;
	}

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



	@Override
	public void onClick(View v) {
		showPopView(false);
	}
}
