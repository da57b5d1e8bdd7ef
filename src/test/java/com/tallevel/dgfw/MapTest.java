/*
 * Drives the restaurant map screen under Robolectric. Each test seeds storage with a cached
 * position or feeds location fixes, opens the screen with a JSON option of places, then checks
 * centring, marker popups, the reverse-geocoded address line and the result the screen finishes
 * with. The nested shadow replaces the platform geocoder, so address lookups answer from a static
 * list set before each test, or throw when that list is null. Helpers convert degrees to
 * micro-degree points and to pixels, and tap just above a marker. They also poll the main looper,
 * because geocoding answers come from another thread. Each fix first moves the main looper clock
 * on thirty seconds, so tests that call fix several times move time forward.
 */
package com.tallevel.dgfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.service.IAppManager;
import com.hp.smartmobile.service.IStorageManager;
import com.sydedex.apps.MyPositionOverlay;
import com.sydedex.apps.RestaurantMap;
import com.sydedex.mapapi.core.GeoPoint;
import com.sydedex.mapapi.map.ItemizedOverlay;
import com.sydedex.mapapi.map.MapView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Registers the geocoder shadow for every test in the class, so each test's address lookup goes
 * through PlatformGeocoder.
 */
@Config(shadows = MapTest.PlatformGeocoder.class)
public class MapTest extends AppTest {

	/**
	 * Places give latitude and longitude as strings, an id, a check-in count and icon paths; the
	 * tests expect both to project on screen when the map is centred near 39.91, 116.40.
	 */
	private static final String QIANMEN = "{lat:'39.909',lng:'116.39',id:'r1',name:'前门餐厅',address:'前门大街1号',count:12,icons:[]}";
	private static final String WANGFUJING = "{lat:'39.92',lng:'116.41',id:'r2',name:'王府井餐厅',address:'王府井大街8号',count:3,icons:[]}";
	/**
	 * The screen's option: the title shown on restaurant_bt1, plus the list of places.
	 */
	private static final String PLACES = "{title:'附近餐厅',overlays:[" + QIANMEN + "," + WANGFUJING + "]}";
	/**
	 * The text the address line is expected to show once the geocoder answers with the street
	 * address built in aStreetAddress.
	 */
	private static final String HERE = "您当前的位置：北京市东城区前门大街";

	/** The device's geocoding service: answers the addresses a test gives, or fails when they are null. */
	@Implements(android.location.Geocoder.class)
	public static class PlatformGeocoder {
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
			// Null stands for an unavailable service, answered with the IOException the platform
			// Geocoder uses for failure.
			if (addresses == null) {
				throw new IOException("geocoding service unavailable");
			}
			// A new list each call, so the caller gets a mutable copy while the fixture built with
			// List.of stays unchanged.
			return new ArrayList<>(addresses);
		}
	}

	/**
	 * Runs before each test and replaces any null a previous test left, so each test starts with a
	 * working geocoder.
	 */
	@Before
	public void aStreetAddress() {
		Address street = new Address(Locale.CHINA);
		street.setAdminArea("北京市");
		street.setSubLocality("东城区");
		street.setThoroughfare("前门大街");
		street.setFeatureName("前门大街");
		Address district = new Address(Locale.CHINA);
		district.setAdminArea("河北省");
		// Order matters: the district-only address comes first and the full street address second,
		// yet tests expect HERE, which matches the second.
		PlatformGeocoder.addresses = List.of(district, street);
	}

	@Test
	public void seeThePlacesAroundTheLastKnownPosition() {
		// A position cached zero minutes ago, so the screen should centre on it before any fix
		// arrives.
		lastRun(39.91, 116.40, 0);
		RestaurantMap map = open(PLACES).get();
		assertEquals("附近餐厅", text(map, R.id.restaurant_bt1));
		assertCentredOn(map, 39.91, 116.40);
		// Each place must project inside the map bounds, and tapping just above it must open the
		// popup with that place's name.
		for (String[] place : new String[][] {{"39.909", "116.39", "前门餐厅"}, {"39.92", "116.41", "王府井餐厅"}}) {
			Point at = pixels(map, Double.parseDouble(place[0]), Double.parseDouble(place[1]));
			assertTrue(at.x > 0 && at.x < map(map).getWidth() && at.y > 0 && at.y < map(map).getHeight());
			tap(map, at);
			assertEquals(place[2], text(map, R.id.marker_name));
		}

		// With a single place, the map centres on that place rather than on the cached position.
		RestaurantMap one = open("{title:'王府井',overlays:[" + WANGFUJING + "]}").get();
		assertCentredOn(one, 39.92, 116.41);
	}

	@Test
	public void theUsersPositionMovesTheMarkerAndTheAddressAndIsCached() {
		// No cached position is seeded here, so the first fix both places the marker and starts
		// geocoding; its answer arrives off the main thread, hence the polling.
		RestaurantMap map = open(PLACES).get();
		fix(39.90, 116.39);
		waitFor(() -> HERE.equals(text(map, R.id.restaurant_tv1)));
		assertEquals(e6(39.90), me(map).getGeoPoint().getLatitudeE6());
		assertCentredOn(map, 39.90, 116.39);
		fix(39.905, 116.395);
		assertEquals(e6(39.905), me(map).getGeoPoint().getLatitudeE6());
		assertEquals(e6(116.395), me(map).getGeoPoint().getLongitudeE6());
		assertCentredOn(map, 39.905, 116.395);
		// The screen stores the latest fix as the decimal strings of its coordinates.
		assertEquals("39.905", storage().getProperty("KEY_MAP__LAT"));
		assertEquals("116.395", storage().getProperty("KEY_MAP__LON"));

		// A new screen reads the cached position, so its marker and centre are set before any fix.
		RestaurantMap again = open(PLACES).get();
		assertEquals(e6(39.905), me(again).getGeoPoint().getLatitudeE6());
		assertCentredOn(again, 39.905, 116.395);
		waitFor(() -> HERE.equals(text(again, R.id.restaurant_tv1)));
	}

	@Test
	public void tappingAPlaceShowsItsDetailsAndThePopupChoosesIt() throws Exception {
		// A real 16x16 PNG in the cache dir becomes the first place's first icon, with an empty
		// second path; for that place the popup shows marker_bt1 but not marker_bt2.
		File icon = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wifi.png");
		try (FileOutputStream out = new FileOutputStream(icon)) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		RestaurantMap map = open("{title:'附近',overlays:[" + QIANMEN.replace("icons:[]", "icons:['" + icon + "','']") + "," + WANGFUJING + "]}").get();
		// Worked distance: this fix is 39.909 − 39.891 = 0.018 degrees south of the place, about
		// 0.018 × 111.2 km ≈ 2.00 km, the value expected in marker_bottom.
		fix(39.891, 116.39);
		tap(map, pixels(map, 39.909, 116.39));
		View popup = (View) map.findViewById(R.id.marker_name).getParent();
		assertTrue(popup.isShown());
		assertEquals("前门餐厅", text(map, R.id.marker_name));
		assertEquals("前门大街1号", text(map, R.id.marker_address));
		assertEquals("12人签到    2.00公里  ", text(map, R.id.marker_bottom));
		assertEquals(View.VISIBLE, map.findViewById(R.id.marker_bt1).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.marker_bt2).getVisibility());
		// Tapping the second place replaces the popup's contents; clicking the popup then finishes
		// the screen with action 1 and that place's id.
		tap(map, pixels(map, 39.92, 116.41));
		assertEquals("王府井餐厅", text(map, R.id.marker_name));
		assertEquals(View.GONE, map.findViewById(R.id.marker_bt1).getVisibility());
		popup.performClick();
		assertEquals("{action:1,id:r2}", result(map));
	}

	@Test
	public void theButtonsReturnTheirAction() {
		RestaurantMap map = open(PLACES).get();
		// The back button is the first child of restaurant_bt1's parent.
		TextView back = (TextView) ((ViewGroup) map.findViewById(R.id.restaurant_bt1).getParent()).getChildAt(0);
		assertEquals("返回", back.getText().toString());
		// Each click finishes the screen, so a new one is opened before the next button is
		// checked.
		back.performClick();
		assertEquals("{action:0,id:''}", result(map));
		map = open(PLACES).get();
		map.findViewById(R.id.changeBt).performClick();
		assertEquals("{action:2,id:''}", result(map));
		map = open(PLACES).get();
		map.findViewById(R.id.restaurant_bt1).performClick();
		assertEquals("{action:3,id:''}", result(map));
	}

	@Test
	public void locationUpdatesComeAgainAfterAPause() {
		ActivityController<RestaurantMap> screen = open(PLACES);
		// While paused the screen takes no fixes, so the marker has no point until after resume.
		screen.pause();
		fix(39.90, 116.39);
		assertNull(me(screen.get()).getGeoPoint());
		screen.resume();
		fix(39.905, 116.395);
		assertEquals(e6(39.905), me(screen.get()).getGeoPoint().getLatitudeE6());
	}

	@Test
	public void theCachedPositionLastsFifteenMinutes() {
		// A cache 14 minutes old is within fifteen minutes, so the cached position is also
		// geocoded.
		lastRun(39.90, 116.39, 14);
		RestaurantMap fresh = open(PLACES).get();
		assertCentredOn(fresh, 39.90, 116.39);
		waitFor(() -> HERE.equals(text(fresh, R.id.restaurant_tv1)));

		// At 16 minutes the centre still comes from the cached position, but no address arrives,
		// so the line stays empty.
		lastRun(39.90, 116.39, 16);
		RestaurantMap stale = open(PLACES).get();
		assertCentredOn(stale, 39.90, 116.39);
		settle();
		assertEquals("", text(stale, R.id.restaurant_tv1));
	}

	@Test
	public void theMapFollowsTheUserUntilAPlaceIsChosenOrTheMapTouched() {
		RestaurantMap chosen = open(PLACES).get();
		fix(39.90, 116.39);
		// Tapping a place stops the map following the user, so the later fix leaves the centre on
		// that place.
		tap(chosen, pixels(chosen, 39.92, 116.41));
		fix(39.905, 116.395);
		assertCentredOn(chosen, 39.92, 116.41);
		chosen.finish();

		RestaurantMap touched = open(PLACES).get();
		// The new screen centres on the fix cached by the previous screen.
		assertCentredOn(touched, 39.905, 116.395);
		// A tap near the top-left corner, away from both markers, counts as touching the map;
		// later fixes still move the marker but not the centre.
		tap(touched, new Point(5, 5));
		fix(39.95, 116.45);
		assertEquals(e6(39.95), me(touched).getGeoPoint().getLatitudeE6());
		assertCentredOn(touched, 39.905, 116.395);
	}

	@Test
	public void withoutAFixOrGeocoderTheScreenFallsBack() {
		// A null list makes every geocoding call throw.
		PlatformGeocoder.addresses = null;
		RestaurantMap map = open(PLACES).get();
		tap(map, pixels(map, 39.909, 116.39));
		// With no fix yet, the popup still shows a distance, here 5.00 km.
		assertEquals("12人签到    5.00公里  ", text(map, R.id.marker_bottom));
		// A fix still moves the marker, while the failed lookup leaves the address line empty.
		fix(39.90, 116.39);
		settle();
		assertEquals("", text(map, R.id.restaurant_tv1));
		assertEquals(e6(39.90), me(map).getGeoPoint().getLatitudeE6());
	}

	/** Starts the map screen as the system would, once the container has installed its H5 app. */
	private static ActivityController<RestaurantMap> open(String option) {
		// Polls until the container's app manager holds the DG_MOS app before creating the screen.
		waitFor(() -> ((IAppManager) SmartMobile.singleton().getServiceLocator().lookupService("APP_SERVICE"))
				.getApp("DG_MOS") != null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestaurantMap.class).putExtra("option", option);
		// setup() takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(RestaurantMap.class, intent).setup();
	}

	/** What an earlier run of the screen left in storage, the given minutes ago. */
	private static void lastRun(double lat, double lng, int minutesAgo) {
		storage().setProperty("KEY_MAP__LAT", String.valueOf(lat));
		storage().setProperty("KEY_MAP__LON", String.valueOf(lng));
		// Holds the time the position was written, set back by minutesAgo; for example, 14 gives
		// now minus 840000 ms.
		storage().setProperty("KEY_MAP__EXPIRES_IN", String.valueOf(System.currentTimeMillis() - minutesAgo * 60000L));
	}

	private static IStorageManager storage() {
		return (IStorageManager) SmartMobile.singleton().getServiceLocator().lookupService("STORAGE_SERVICE");
	}

	/** Half a minute later, the device reports a network position. */
	private static void fix(double lat, double lng) {
		// Advances the paused main looper by 30 seconds first, so delayed work the screen posted
		// runs before the fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(40);
		location.setTime(System.currentTimeMillis());
		// Time and elapsed realtime make the fix current for the shadowed LocationManager, which
		// passes it to registered listeners.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		// Runs the delivered callbacks on the main thread before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MapView map(Activity screen) {
		return (MapView) screen.findViewById(R.id.bmapView);
	}

	private static MyPositionOverlay me(Activity screen) {
		// Finds the position overlay by type among all overlays; the test fails if there is none.
		for (ItemizedOverlay<?> overlay : map(screen).getOverlays()) {
			if (overlay instanceof MyPositionOverlay) {
				return (MyPositionOverlay) overlay;
			}
		}
		throw new AssertionError("no position overlay");
	}

	private static int e6(double degrees) {
		// Micro-degrees by truncation, the unit GeoPoint takes; for example, 116.39 gives about
		// 116390000.
		return (int) (degrees * 1E6);
	}

	private static Point pixels(Activity screen, double lat, double lng) {
		// Uses the map's current projection, so the result depends on the present centre and zoom.
		return map(screen).getProjection().toPixels(new GeoPoint(e6(lat), e6(lng)), null);
	}

	private static void assertCentredOn(Activity screen, double lat, double lng) {
		Point at = pixels(screen, lat, lng);
		// Allows one pixel either way for rounding in the projection.
		assertEquals(map(screen).getWidth() / 2, at.x, 1);
		assertEquals(map(screen).getHeight() / 2, at.y, 1);
	}

	/** A finger taps the map just above the given point, where a marker standing on it is drawn. */
	private static void tap(Activity screen, Point at) {
		long t = SystemClock.uptimeMillis();
		// Both events fall 10 px above the point, where a marker standing on it is hit; down and
		// up are 50 ms apart, so they form one tap.
		map(screen).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y - 10, 0));
		map(screen).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y - 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String result(Activity screen) {
		// The screen reports by finishing with RESULT_OK and a "result" string extra; checking for
		// finishing first fails clearly when a click did not close it.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent().getStringExtra("result");
	}

	/** Lets the geocoding thread end and its answer, if any, reach the screen. */
	private static void settle() {
		// A fixed 300 ms wait, used where the expected outcome is that nothing changes, so there
		// is no condition to poll.
		sleep(300);
	}

	private static void waitFor(BooleanSupplier condition) {
		// Up to 500 tries 20 ms apart, about ten seconds, then a last check that fails with "timed
		// out".
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static void sleep(long millis) {
		try {
			// A real sleep lets the geocoding thread run; idling the main looper afterwards runs
			// whatever it posted.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt is rethrown unchecked, so the helpers need no throws clause.
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
