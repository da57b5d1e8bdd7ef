/*
 * Drives the hybrid container's plugins the way the page script does, by calling them through the
 * web view's bridge, and checks the JavaScript callback each one sends back. Before every test the
 * app's start is allowed to finish, then a CarrtLuggageActivity is opened and its CordovaWebView
 * found. send calls a service action from a separate thread under a fresh callback id. exec
 * returns the callback only if it belongs to that id, so a test can tell an immediate answer
 * (non-null) from one that comes later through a dialog, another activity or a worker (null).
 * answer, okOf and errorOf then cut the JSON message out of the callback script and check its
 * success flag.
 */
package com.tallevel.dgfw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.ServiceAgentAct;
import com.hp.smartmobile.ui.SearchListAct;
import com.tallevel.dgfw.activity.CarrtLuggageActivity;
import com.tallevel.f.MipcaActivityCapture;
import com.tallevel.f.cordova.plugin.FileTransfer;
import com.tallevel.f.utils.SharePreferenceUtil;
import com.tallevel.mos.atmobile.uiwidget.Content;
import com.tallevel.mos.atmobile.uiwidget.SearchListActivity;
import com.sydedex.mapapi.geocoder.Geocoder;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

/** The container's plugins, called on an H5 screen of the app as its page calls them. */
public class PluginsTest extends AppTest {

	/**
	 * City option shared by the plugin tests and the direct picker tests: one hot city and three
	 * items whose pinyin falls under B, C and S. The picker test below counts on exactly these
	 * entries, so changing them changes the expected rows and counts.
	 */
	static final String CITIES = "{\"title\":\"选择城市\",\"hotCity\":[{\"name\":\"上海\",\"id\":310100,\"pinyin\":\"shanghai\"}],"
			+ "\"items\":[{\"name\":\"上海\",\"id\":310100,\"pinyin\":\"shanghai\"},{\"name\":\"成都\",\"id\":510100,\"pinyin\":\"chengdu\"},"
			+ "{\"name\":\"北京\",\"id\":110100,\"pinyin\":\"beijing\"}]}";

	/**
	 * Rebuilt before every test, so dialogs and results from one test never reach the next test's
	 * screen.
	 */
	private CarrtLuggageActivity screen;
	private CordovaWebView web;
	/**
	 * Source of the callback ids cb0, cb1 and so on. It only grows within a test, so each call
	 * gets its own id and exec can tell a fresh callback from an older one still held as the web
	 * view's last evaluated script.
	 */
	private int calls;

	@Before
	public void openScreen() throws InterruptedException {
		letTheStartFinish(); // the plugins use the container's services and folders
		// setup() runs create, start and resume, so the web view already exists when the view tree
		// is searched on the next line.
		screen = Robolectric.buildActivity(CarrtLuggageActivity.class).setup().get();
		web = find(screen.getWindow().getDecorView(), CordovaWebView.class);
	}

	@Test
	public void uiWidgetShowsBusyAndMessages() throws Exception {
		// No callback comes back at once; the cancelable busy dialog answers only when it is
		// dismissed.
		assertNull(exec("YumUIWidget", "startBusy", "{\"caption\":\"加载中\",\"cancelable\":true}"));
		Dialog busy = ShadowDialog.getLatestDialog();
		assertTrue(busy.isShowing());
		busy.cancel();
		// A dismissal is answered as an error with result -2, the same code the menus, the time
		// picker and the search lists use below.
		assertEquals(-2, answer(false).getInt("result"));

		// Without cancelable the dialog still shows; this time it is closed by stopBusy instead of
		// by the user.
		assertNull(exec("YumUIWidget", "startBusy", "{\"caption\":\"加载中\"}"));
		busy = ShadowDialog.getLatestDialog();
		assertTrue(busy.isShowing());
		// stopBusy answers at once, so exec finds the callback for its own id.
		assertNotNull(exec("YumUIWidget", "stopBusy", "{}"));
		assertFalse(busy.isShowing());

		assertNotNull(exec("YumUIWidget", "showInstantMessage", "{\"content\":\"已保存\"}"));
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uiWidgetMenusAnswerThePickOrADismissal() throws Exception {
		String menu = "{\"title\":\"操作\",\"items\":[{\"caption\":\"复制\"},{\"caption\":\"删除\"}]}";
		// Both actions take the same option shape and are expected to answer the same way.
		for (String action : new String[] {"showPopupMenu", "showComboBox"}) {
			assertNull(exec("YumUIWidget", action, menu));
			// Item 1 is the second caption; the answer's content is that zero-based index, 1.
			shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
			idleMain();
			assertEquals(1, answer(true).getInt("content"));
			assertNull(exec("YumUIWidget", action, menu));
			// Cancelling instead of picking gives error -2 for either action.
			ShadowDialog.getLatestDialog().cancel();
			idleMain();
			assertEquals(-2, answer(false).getInt("result"));
		}
	}

	@Test
	public void timePickerOffersTheStepsBetweenStartAndEnd() throws Exception {
		// The start time 10:15 is moved up to the next 30-minute step, 10:30, and steps run up to
		// and including the end time 12:00, giving four choices. hourOfDay 9 lies before the start
		// and does not appear.
		String times = "{\"hourOfDay\":9,\"minute\":0,\"step\":30,\"starttime\":\"2024-05-01 10:15\",\"endtime\":\"2024-05-01 12:00\"}";
		assertNull(exec("YumUIWidget", "showTimePicker", times));
		Dialog picker = ShadowDialog.getLatestDialog();
		assertArrayEquals(new String[] {"10:30", "11:00", "11:30", "12:00"},
				find(picker.getWindow().getDecorView(), NumberPicker.class).getDisplayedValues());
		// The confirm button is found by its label, not by an id.
		button(picker.getWindow().getDecorView(), "OK").performClick();
		// With no wheel moved, the first offered step comes back as hour and minute, inside a JSON
		// string under content.
		assertEquals("{\"hourOfDay\":10,\"minute\":30}", answer(true).getString("content"));

		assertNull(exec("YumUIWidget", "showTimePicker", times));
		ShadowDialog.getLatestDialog().cancel();
		assertEquals(-2, answer(false).getInt("result"));
	}

	@Test
	public void uiWidgetSearchListReturnsThePickedCity() throws Exception {
		assertNull(exec("YumUIWidget", "openSearchList", CITIES));
		// peek, unlike get, leaves the started intent queued. The same intent is handed back with
		// the picker's result so the screen can match the result to its request.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		SearchListActivity picker = startNext(SearchListActivity.class);
		// Position 1 is 北京, as the picker test below also shows; the click sets the picker's
		// result.
		row(picker, 1).performClick();
		// Results are not passed between activities automatically here, so the picker's result
		// code and intent are fed back to the screen by hand.
		shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The whole chosen item comes back as a JSON object, carrying both name and id.
		JSONObject city = answer(true).getJSONObject("content");
		assertEquals("北京", city.getString("name"));
		assertEquals(110100, city.getInt("id"));

		assertNull(exec("YumUIWidget", "openSearchList", CITIES));
		// get consumes the intent because no picker is started this time; a cancel with no data
		// answers error -2.
		request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(-2, answer(false).getInt("result"));
	}

	@Test
	public void readBarcodeReturnsTheScannedCode() throws Exception {
		assertNull(exec("YumUIWidget", "readBarcode", "{}"));
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		MipcaActivityCapture scan = startNext(MipcaActivityCapture.class);
		// The code is typed into the capture screen's first EditText and confirmed with its first
		// Button.
		find(scan.getWindow().getDecorView(), EditText.class).setText("6901234567892");
		find(scan.getWindow().getDecorView(), Button.class).performClick();
		shadowOf(screen).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertEquals("6901234567892", answer(true).getString("content"));

		assertNull(exec("YumUIWidget", "readBarcode", "{}"));
		request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, null);
		// Unlike the search lists and menus, a cancelled scan answers error -1, not -2.
		assertEquals(-1, answer(false).getInt("result"));
	}

	@Test
	public void hpSearchListAnswersTheChosenIndexOrTheCancel() throws Exception {
		String stations = "{\"title\":\"选择车站\",\"items\":[{\"text\":\"北京南\",\"groupBy\":\"B\"},"
				+ "{\"text\":\"上海虹桥\",\"groupBy\":\"S\"},{\"text\":\"保定东\",\"groupBy\":\"B\"}]}";
		// This widget first starts a ServiceAgentAct, which in turn starts the list screen. Two
		// activities start in that order, and the list's result goes to the agent, not to the
		// screen.
		assertNull(exec("NativeUIWidget", "openSearchList", stations));
		ServiceAgentAct agent = startNext(ServiceAgentAct.class);
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		SearchListAct list = startNext(SearchListAct.class);
		ListView rows = (ListView) list.findViewById(R.id.country_lvcountry);
		// Grouped by the groupBy letter, both B stations come before the S one, so row 2 shows
		// 上海虹桥 in its second child view.
		assertEquals("上海虹桥", ((TextView) ((ViewGroup) rows.getAdapter().getView(2, null, rows)).getChildAt(1)).getText());
		rows.performItemClick(null, 2, 2);
		shadowOf(agent).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// The content is "1", the station's index in the option's items, not the clicked row 2.
		// The list maps the sorted row back to the original order.
		assertEquals("1", answer(true).getString("content"));
		// Once the result has been passed on, the agent finishes itself.
		assertTrue(agent.isFinishing());

		assertNull(exec("NativeUIWidget", "openSearchList", stations));
		agent = startNext(ServiceAgentAct.class);
		request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		list = startNext(SearchListAct.class);
		// The back key on the list reaches the page through the agent as the same -2 a cancel
		// gives.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(agent).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals(-2, answer(false).getInt("result"));
	}

	@Test
	public void cityPickerFiltersLocatesAndReturnsACity() throws Exception {
		// Built straight from an intent carrying the option, without going through the plugin.
		SearchListActivity picker = picker(CITIES);
		assertEquals("选择城市", ((TextView) picker.findViewById(R.id.titlebar_title)).getText());
		ListView list = (ListView) picker.findViewById(R.id.list);
		assertEquals(Arrays.asList("热门城市", "B", "C", "S"), Arrays.asList(com.hp.smartmobile.ui.SideBar.b));
		// Items are ordered by pinyin, so 北京 (beijing) comes before 成都 and 上海.
		assertEquals("北京", ((Content) list.getAdapter().getItem(1)).getName());
		EditText search = (EditText) picker.findViewById(R.id.search_edit);
		// Filtering matches pinyin: "cheng" keeps only 成都.
		search.setText("cheng");
		// The filtered rows are published through the main looper, so it must run before the count
		// is read.
		idleMain();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("成都", ((Content) list.getAdapter().getItem(0)).getName());
		// Chinese text filters too: "上" matches 上海 both as the hot city and as an item, which
		// gives two rows.
		search.setText("上");
		idleMain();
		assertEquals(2, list.getAdapter().getCount());
		picker.findViewById(R.id.search_clear).performClick();
		idleMain();
		// Clearing restores all four rows: the hot city plus the three items.
		assertEquals(4, list.getAdapter().getCount());

		Address at = new Address(Locale.CHINA);
		at.setThoroughfare("长安街");
		at.setAdminArea("北京市");
		Geocoder geocoder = new Geocoder(picker, "");
		((ShadowGeocoder) Shadow.extract(field(geocoder, "geocoder"))).setFromLocation(Collections.singletonList(at));
		// The picker's own geocoder is replaced through its private field mGeoCoder; renaming
		// either field breaks this test.
		Field used = SearchListActivity.class.getDeclaredField("mGeoCoder");
		used.setAccessible(true);
		used.set(picker, geocoder);
		LocationManager lm = (LocationManager) picker.getSystemService(android.content.Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// A fix near central Beijing (39.9, 116.4) is delivered on the now enabled network
		// provider.
		shadowOf(lm).simulateLocation(fix);
		// This gives the location callback and the reverse lookup time to finish. The shown city
		// is 北京, although the address's admin area reads 北京市.
		idle(500);
		assertEquals("北京", ((TextView) picker.findViewById(R.id.location)).getText().toString());
		picker.findViewById(R.id.search_location).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The exact string comparison fixes the key order id, name, pinyin of the returned city.
		assertEquals("{\"id\":110100,\"name\":\"北京\",\"pinyin\":\"beijing\"}", shadowOf(picker).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void cityPickerWithABadOptionCancels() {
		// An option with a title but no items cannot build a list, so the picker shows a failure
		// toast, finishes and reports a cancel.
		SearchListActivity picker = picker("{\"title\":\"选择城市\"}");
		assertEquals("获取城市列表失败", ShadowToast.getTextOfLatestToast());
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
	}

	@Test
	public void fileTransferDownloadsIntoTheDownloadFolderAndDeletes() throws Exception {
		// The download answers later from its worker, so the call returns null and the test idles
		// before reading the answer.
		assertNull(exec("SMFileTransfer", "download", "{\"url\":\"http://pic.demo.example/menu/p101.png\"}"));
		idle(500);
		JSONObject file = answer(true).getJSONObject("content");
		File saved = new File(file.getString("filename"));
		// The file is saved directly in the container's download folder, not in a subfolder.
		assertEquals(resources().getServiceInfo().getDownloadPath(), saved.getParent());
		assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
		// Once the download has finished, asking for the progress of thread id "99" gives an error
		// answer whose result is 750.
		assertEquals(750, new JSONObject(errorOf(exec("SMFileTransfer", "getDownloadProgress", "{\"threadId\":\"99\"}"))).getInt("result"));
		// deleteFile takes an array of paths under opt and answers at once.
		assertNotNull(exec("SMFileTransfer", "deleteFile", "{\"opt\":[\"" + saved.getPath() + "\"]}"));
		assertFalse(saved.exists());
	}

	@Test
	public void aDownloadIsCancelledAndASecondOneRefusedMeanwhile() throws Exception {
		synchronized (server) { // the server answers nothing while the test holds it
			// send is used rather than exec because the blocked server keeps the download from
			// answering; the sleep gives its worker time to start.
			send("SMFileTransfer", "download", "{\"url\":\"http://pic.demo.example/menu/p102.png\"}");
			Thread.sleep(300);
			assertNotNull(exec("SMFileTransfer", "cancelDownload", "{\"threadId\":\"99\"}"));
			// After the cancel, the progress for the same id reads as a success with 0.0.
			assertEquals(0.0, new JSONObject(okOf(exec("SMFileTransfer", "getDownloadProgress", "{\"threadId\":\"99\"}"))).getDouble("content"), 0);
			// A second download is refused at once with -1 while the first one's worker is still
			// blocked.
			assertEquals(-1, new JSONObject(errorOf(exec("SMFileTransfer", "download", "{\"url\":\"http://pic.demo.example/a.png\"}"))).getInt("result"));
		}
		idle(500);
		// Once the server is released, the first download's last answer is the cancel, -2, and the
		// download folder is left empty.
		assertEquals(-2, answer(false).getInt("result"));
		assertEquals(0, new File(resources().getServiceInfo().getDownloadPath()).list().length);
	}

	@Test
	public void fileTransferRegistersAnImageForTheBackgroundUpload() throws Exception {
		File image = new File(resources().getServiceInfo().getResizeImagePath(), "IMG1.jpg");
		// 150 KiB of seeded random bytes barely compress, and this image yields exactly three
		// archive parts.
		byte[] bytes = new byte[150 * 1024];
		new Random(1).nextBytes(bytes);
		write(image, bytes);
		String target = "http://203.0.113.10/app/upload/token/t0/type/1";
		// upload answers at once with the image's base name as the key; the target and the parts
		// are kept for the background upload.
		assertEquals("IMG1", new JSONObject(okOf(exec("FileTransfer", "upload",
				"{\"path\":\"" + image.getPath() + "\",\"targetUrl\":\"" + target + "\"}"))).getString("content"));
		assertEquals(target, FileTransfer.getTargetUrlFromSp(screen, "IMG1"));
		// The part names are kept as a string set in the "imageupload" preferences under the key.
		// A set has no order, so both sides are sorted before comparing.
		String[] parts = sorted(SharePreferenceUtil.getStringSet(screen, "imageupload", "IMG1", null).toArray(new String[0]));
		assertArrayEquals(new String[] {"IMG1.z01", "IMG1.z02", "IMG1.zip"}, parts);
		// The parts sit in a folder named after the key, next to the image.
		assertArrayEquals(parts, sorted(new File(image.getParentFile(), "IMG1").list()));
	}

	@Test
	public void mediaResizesCopiesAndAddsPhotosToTheAlbum() throws Exception {
		File photo = new File(screen.getCacheDir(), "photo.png");
		try (OutputStream out = new FileOutputStream(photo)) {
			// A 400x300 PNG as the source photo.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		JSONObject resized = new JSONObject(okOf(exec("YumMedia", "resizeImage",
				"{\"path\":\"file://" + photo.getPath() + "\",\"width\":100,\"height\":100}"))).getJSONObject("content");
		String dir = resources().getServiceInfo().getResizeImagePath();
		assertEquals(dir, resized.getString("sourceRoot"));
		// The stored image is 200 pixels wide, not the requested 100.
		assertEquals(200, BitmapFactory.decodeFile(dir + resized.getString("relativePath")).getWidth());

		// copyImage takes a plain path. The source stays in place, and the copy has the same byte
		// length.
		JSONObject copied = new JSONObject(okOf(exec("YumMedia", "copyImage", "{\"path\":\"" + photo.getPath() + "\"}"))).getJSONObject("content");
		assertTrue(photo.exists());
		assertEquals(photo.length(), new File(dir + copied.getString("relativePath")).length());

		String album = dir + copied.getString("relativePath");
		assertNotNull(exec("YumMedia", "photoToAlbum", "{\"photoFile\":\"" + album + "\"}"));
		// photoToAlbum asks the media scanner to pick up the file by broadcasting its path; this
		// is the first broadcast in the test.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(album, scan.getData().getPath());

		// Once the source is gone, both resize and copy answer error -1.
		assertTrue(photo.delete());
		assertEquals(-1, new JSONObject(errorOf(exec("YumMedia", "resizeImage",
				"{\"path\":\"" + photo.getPath() + "\",\"width\":100,\"height\":100}"))).getInt("result"));
		assertEquals(-1, new JSONObject(errorOf(exec("YumMedia", "copyImage", "{\"path\":\"" + photo.getPath() + "\"}"))).getInt("result"));
	}

	@Test
	public void secureStorageKeepsValuesUnreadableInThePreferences() throws Exception {
		// The value is kept in the default shared preferences under the key itself, but in a form
		// that does not contain the plain text.
		assertNotNull(exec("YumSecurityStorage", "persistProperty", "{\"key\":\"token\",\"value\":\"s3cret-42\"}"));
		String stored = PreferenceManager.getDefaultSharedPreferences(screen).getString("token", null);
		assertNotNull(stored);
		assertFalse(stored.contains("s3cret"));
		assertEquals("s3cret-42", new JSONObject(okOf(exec("YumSecurityStorage", "readProperty", "{\"key\":\"token\"}"))).getString("content"));
		assertNotNull(exec("YumSecurityStorage", "removeProperty", "{\"key\":\"token\"}"));
		// Reading a removed key gives an empty string, not an error.
		assertEquals("", new JSONObject(okOf(exec("YumSecurityStorage", "readProperty", "{\"key\":\"token\"}"))).getString("content"));
	}

	/**
	 * Calls service.action with the one argument arg from another thread, as the page's bridge
	 * does, lets the main thread run, and returns the page's callbackFromNative call for it (null
	 * if none came yet).
	 */
	private String exec(String service, String action, String arg) throws Exception {
		// The call returns only after the bridge thread has finished. Idling the main looper then
		// runs whatever the plugin posted there, including the evaluation of its callback.
		String id = send(service, action, arg);
		idleMain();
		String js = shadowOf(web).getLastEvaluatedJavascript();
		// Only a callback for this call's id counts. For example, if cb0 answered and cb1 gives no
		// immediate answer, the last script is still cb0's and the result is null.
		return js != null && js.startsWith("cordova.callbackFromNative(\"" + id + "\",") ? js : null;
	}

	/** Calls service.action from another thread, as the page's bridge does; returns the callback id. */
	private String send(final String service, final String action, final String arg) throws Exception {
		final String id = "cb" + calls++;
		// Calling off the main thread matches the page's bridge; join makes the call synchronous
		// for the test.
		Thread bridge = new Thread(new Runnable() {
			public void run() {
				// The arguments form a JSON array holding the one argument.
				web.exec(service, action, id, "[" + arg + "]");
			}
		});
		bridge.start();
		bridge.join();
		return id;
	}

	/** The message of the page's last answer, checked to be a success (OK) or an error (ERROR). */
	private JSONObject answer(boolean success) throws Exception {
		// Unlike exec, this checks no id: it takes whatever callback was evaluated last.
		idleMain();
		String js = shadowOf(web).getLastEvaluatedJavascript();
		return new JSONObject(success ? okOf(js) : errorOf(js));
	}

	private static String okOf(String js) {
		// A success is recognized by the flag and status right after the id, true and 1; errorOf
		// expects false and 3.
		assertTrue(js, js.contains("\",true,1,["));
		// The message is cut from the first ",[" to the last "],". For example,
		// ...,[{"result":-2}],... gives {"result":-2}.
		return js.substring(js.indexOf(",[") + 2, js.lastIndexOf("],"));
	}

	private static String errorOf(String js) {
		assertTrue(js, js.contains("\",false,3,["));
		return js.substring(js.indexOf(",[") + 2, js.lastIndexOf("],"));
	}

	private static void idleMain() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static IResourceManager resources() {
		// This service gives the folders the plugins write to, for downloads and resized images.
		return (IResourceManager) SmartMobile.singleton().getServiceLocator().lookupService("RESOURCE_SERVICE");
	}

	private static SearchListActivity picker(String option) {
		// The JSON option is passed to the picker as a string extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class).putExtra("option", option);
		return Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
	}

	private static View row(SearchListActivity picker, int position) {
		ListView list = (ListView) picker.findViewById(R.id.list);
		// Builds a fresh row view from the adapter rather than taking a child the list has laid
		// out.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Depth-first and in child order, checking the view itself first; the first match wins, and
	 * null means none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Button button(View view, String text) {
		// Same search, matching a Button by its exact label.
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Object field(Object owner, String name) throws Exception {
		// Only fields declared on the object's own class are found, not inherited ones.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static String[] sorted(String[] names) {
		// Sorts in place and returns the same array.
		Arrays.sort(names);
		return names;
	}

	private static void write(File file, byte[] bytes) throws Exception {
		// The parent folder is created first, because the resize folder may not exist yet.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}
}
