/*
 * Drives the container's app lifecycle under Robolectric: installing the bundled DG_MOS app,
 * opening it in MainActivity, the debug console, diff upgrades through the app manager and the
 * mobilet service, the splash upgrade check, the guide pages and how restarts treat an upgrade.
 * Each test first waits for service creation to finish, then looks services up by key through the
 * SmartMobile service locator. Network outcomes are steered through http.proxyPort, which points
 * at the test server, at a holding relay built on a ServerSocket, or at port 1. Each test that
 * changes the port restores it in a finally block.
 */
package com.tallevel.dgfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.App;
import com.hp.smartmobile.service.IAppManager;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.IStorageManager;
import com.tallevel.dgfw.activity.SplashAct;
import com.tallevel.f.AppProps;
import com.tallevel.f.Constants;
import com.tallevel.f.MainActivity;
import com.tallevel.f.service.IMobiletService;
import com.tallevel.f.service.YumAppManager;
import com.tallevel.f.task.AppUpgrader;
import com.tallevel.f.vo.MobiletDownloadDiffRequest;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ContainerAppsTest extends AppTest {

	/** The server's address as the container's services take it. */
	private static final String SERVER = AppProps.singleton().getServerUrl() + AppProps.singleton().getVirtualDir();

	/**
	 * Returns whatever the locator holds under the key, so callers cast it to the interface they
	 * need.
	 */
	private static Object service(String name) {
		return SmartMobile.singleton().getServiceLocator().lookupService(name);
	}

	/**
	 * Looked up anew on each call, so after an upgrade or restart it reflects the app manager's
	 * current entry.
	 */
	private static App app() {
		return ((IAppManager) service("APP_SERVICE")).getApp("DG_MOS");
	}

	/** Starts the app again in the same installation, as the next launch would. */
	private void restart() throws InterruptedException {
		// Calling onCreate again on the same Application re-runs the container start against the
		// files and preferences the earlier start left. letTheStartFinish then waits for the
		// service thread, so the new services are in place before the caller looks them up.
		RuntimeEnvironment.getApplication().onCreate();
		letTheStartFinish();
	}

	/** Upgrades the app from downloadMobiletDiff; returns what the listener was told, in order. */
	private static List<String> upgrade() {
		final List<String> told = new ArrayList<>();
		upgrade(told);
		// With 0 the timed phase is skipped, and the looper runs only until the server has
		// answered nothing new for 300 ms, so the download and its callbacks are done before the
		// list is returned.
		idle(0);
		return told;
	}

	/** Asks for the upgrade on the calling thread; the listener adds what it is told to the list. */
	private static void upgrade(final List<String> told) {
		((YumAppManager) service("APP_SERVICE")).upgradeApp("DG_MOS", SERVER + Constants.URL_PATH_MOBILETDIFF_META,
				new IAppManager.UpgradeListener() {
					@Override
					public void onStatusChange(App app, int status, String err) {
						// Status and error are joined with a space, so a null error shows as the
						// text null, as in entries such as "2 null" or "-2 download error".
						told.add(status + " " + err);
					}

					@Override
					public void onProgressUpdated(App app, int progress) {
						// The trailing percent sign keeps progress entries apart from status
						// entries in the same list.
						told.add(progress + "%");
					}
				});
	}

	/** A network that holds every request until released, then passes it on to the stand-in server. */
	private static ServerSocket heldNetwork(final CountDownLatch released) throws IOException {
		// Port 0 lets the system choose a free port; the caller points http.proxyPort at
		// getLocalPort.
		final ServerSocket network = new ServerSocket(0);
		Thread accepting = new Thread(() -> {
			while (!network.isClosed()) {
				try {
					// Each accepted connection gets its own relay thread, so several held requests
					// can wait at once. Once the socket is closed, accept throws, and the loop
					// condition ends the loop.
					Socket app = network.accept();
					Thread passing = new Thread(() -> {
						// The link to the test server opens at once, but nothing is relayed until
						// the latch opens or 60 seconds pass, so the app's request sits unanswered
						// as long as the test wants.
						try (Socket stub = new Socket("127.0.0.1", server.port())) {
							released.await(60, TimeUnit.SECONDS);
							// The app's bytes go up on a daemon thread while this thread copies
							// the answer back. The try-with-resources closes the server side once
							// that copy ends.
							Thread up = new Thread(() -> pass(app, stub));
							up.setDaemon(true);
							up.start();
							pass(stub, app);
						} catch (IOException | InterruptedException e) {
						}
					});
					// Daemon threads keep a relay that is stuck on a connection from holding the
					// JVM open.
					passing.setDaemon(true);
					passing.start();
				} catch (IOException e) {
				}
			}
		});
		accepting.setDaemon(true);
		accepting.start();
		return network;
	}

	/**
	 * Copies one direction until end of stream. An I/O error, such as either side closing, just
	 * ends the copy.
	 */
	private static void pass(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
		}
	}

	/**
	 * Builds the downloadMobiletDiff body with Gson, claiming local version 900, the version the
	 * first-start test finds installed; only the mobilet id varies between callers.
	 */
	private static String diffRequest(String mobilet) {
		MobiletDownloadDiffRequest request = new MobiletDownloadDiffRequest();
		request.deviceType = "Phone";
		request.language = "zh";
		request.localVer = "900";
		request.mobilet = mobilet;
		request.platform = "Android";
		return new Gson().toJson(request);
	}

	/** The progress broadcasts of the mobilet service, as "percent status error". */
	private static List<String> mobiletBroadcasts() {
		// The receiver stays registered for the rest of the test, so the list grows across several
		// downloads. Missing extras show as -1 or null.
		final List<String> told = new ArrayList<>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told.add(intent.getIntExtra(Constants.MOBLITET_UPGRADE_PROGRESS_UPDATED_EXTRA_PERCENT, -1) + " "
						+ intent.getIntExtra(Constants.MOBLITET_UPGRADE_PROGRESS_UPDATED_EXTRA_STATUS, -1) + " "
						+ intent.getStringExtra(Constants.MOBLITET_UPGRADE_PROGRESS_UPDATED_EXTRA_ERROR));
			}
		}, new IntentFilter(Constants.ACTION_MOBLITET_UPGRADE_PROGRESS_UPDATED));
		return told;
	}

	/** Runs the container's upgrade check on a started splash; returns what its listener was told. */
	private static List<String> upgradeCheck() {
		// AppUpgrader is given a fully set-up SplashAct as its activity.
		SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
		final List<String> told = new ArrayList<>();
		new AppUpgrader("DG_MOS", splash).execute(new AppUpgrader.OnUpgradeListener() {
			public void onNoUpgrade() { told.add("none"); }
			public void onUpgradeAppSuccess() { told.add("success"); }
			public void onUpgradeFail(String msg) { told.add("fail " + msg); }
			public void onUpgradeApkSuccess() { told.add("apk"); }
			public void onUserCancelUpgradeApk() { told.add("cancel"); }
			public void onUserCancelUpgradeOptionalApk() { told.add("cancel optional"); }
		});
		// One second of looper time lets the check, and any download it starts, run and report
		// before the list is read.
		idle(1000);
		return told;
	}

	/** Types a command into the debug console's input and sends it. */
	private static void type(EditText input, String command) {
		input.setText(command);
		// Sending IME_ACTION_SEND drives the console's editor-action handling as the keyboard's
		// send key would.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		idle(0);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void firstStartInstallsTheBundledAppAndTheNextKeepsIt() throws Exception {
		letTheStartFinish();
		App[] apps = ((IAppManager) service("APP_SERVICE")).listApps();
		assertEquals(1, apps.length);
		App app = apps[0];
		assertEquals("DG_MOS", app.getId());
		// Status 3 is also what the upgrade tests expect once an install or upgrade has finished.
		assertEquals(3, app.getStatus());
		assertEquals("900", app.getVersion());
		assertTrue(read(new File(app.getPath(), app.getJsonExtends().getString("index"))).contains("列车服务"));
		idle(1000);
		restart();
		// An unchanged update time shows that the second start kept the installed app instead of
		// installing it again.
		assertEquals(app.getUpdateTime(), app().getUpdateTime());
	}

	@Test
	public void containerScreenOpensTheInstalledAppBehindItsSplash() throws Exception {
		letTheStartFinish();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = H5ScreensTest.webView(main.getWindow().getDecorView());
		// The container loads the app's index.html from its install path as a file URL.
		assertEquals("file://" + app().getPath() + "/index.html", shadowOf(web).getLastLoadedUrl());
		// Right after setup the splash is the latest dialog; three seconds of idling must close
		// it.
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		idle(3000);
		assertFalse(splash.isShowing());
		// The last logUser body the server received carries the app id, its version and the
		// platform.
		List<JsonObject> users = server.logs("logUser");
		JsonObject user = users.get(users.size() - 1);
		assertEquals("DG_MOS 900 Android", user.get("mobiletId").getAsString() + " " + user.get("appVersion").getAsString()
				+ " " + user.get("os").getAsString());
	}

	@Test
	public void debugSettingOpensTheDebugPageWithItsConsoleAndCommands() throws Exception {
		letTheStartFinish();
		// With debug mode on, MainActivity loads the debug page instead of the app and offers the
		// console and input views.
		SmartMobile.singleton().getSmartMobileSettings().setDebugMode(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = H5ScreensTest.webView(main.getWindow().getDecorView());
		assertEquals(AppProps.singleton().getDebugPageUrl(), shadowOf(web).getLastLoadedUrl());
		TextView console = main.findViewById(R.id.debug_console);
		EditText input = main.findViewById(R.id.debug_input);

		// The console keeps state between commands, so the order matters: cc is checked after hc
		// and sc. A known command such as load clears the input, while the unknown quit stays in
		// it and raises a toast.
		type(input, "echo 你好");
		assertEquals("你好 \n", console.getText().toString());
		type(input, "hc");
		assertEquals(View.GONE, console.getVisibility());
		type(input, "sc");
		assertEquals(View.VISIBLE, console.getVisibility());
		type(input, "cc");
		assertEquals("", console.getText().toString());
		type(input, "r");
		assertEquals(1, shadowOf(web).getReloadInvocations());
		type(input, "load file:///android_asset/www/index.html");
		assertEquals("file:///android_asset/www/index.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("", input.getText().toString());
		type(input, "quit");
		assertEquals("Unknown command", ShadowToast.getTextOfLatestToast());
		assertEquals("quit", input.getText().toString());
	}

	@Test
	public void upgradeAppInstallsTheDiffPackage() throws Exception {
		letTheStartFinish();
		List<String> told = upgrade();
		// The listener hears status 2 with no error first, progress reaches 90%, and status 3
		// comes last; version 1000 and its new index.html must then be on disk.
		assertEquals("2 null", told.get(0));
		assertTrue(told.toString(), told.contains("90%"));
		assertEquals("3 null", told.get(told.size() - 1));
		App app = app();
		assertEquals("1000", app.getVersion());
		assertEquals(3, app.getStatus());
		assertTrue(read(new File(app.getPath(), "index.html")).contains("点餐页面更新"));
	}

	@Test
	public void anUpgradeCancelledWhileItDownloadsKeepsTheInstalledApp() throws Exception {
		letTheStartFinish();
		// The latch holds the download request in the relay until the cancel has been issued, so
		// the cancel lands while the upgrade still waits on the network.
		CountDownLatch cancelled = new CountDownLatch(1);
		ServerSocket network = heldNetwork(cancelled);
		System.setProperty("http.proxyPort", String.valueOf(network.getLocalPort()));
		List<String> told = new ArrayList<>();
		// upgrade(told) blocks its thread for the whole download, so it runs on a separate thread
		// while this one pumps the main looper.
		Thread upgrading = new Thread(() -> upgrade(told));
		try {
			upgrading.start();
			// Waits up to 5 s (500 × 10 ms) for status 2, the sign that the upgrade has started.
			for (int i = 0; i < 500 && !told.contains("2 null"); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			((IAppManager) service("APP_SERVICE")).cancelAppUpgrade("DG_MOS");
			cancelled.countDown();
			upgrading.join();
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			network.close();
		}
		idle(0);
		// A cancelled upgrade ends with status -1 and leaves version 900 installed.
		assertEquals("-1 null", told.get(told.size() - 1));
		assertEquals("900", app().getVersion());
	}

	@Test
	public void mobiletServiceAnswersTheMetaAndUnpacksTheDiff() throws Exception {
		letTheStartFinish();
		IMobiletService mobilets = (IMobiletService) service("MOBILET_SERVICE");
		// The meta call answers synchronously with a JSON string, and errorCode is compared as the
		// server returns it for this request.
		JSONObject meta = new JSONObject(mobilets.mobiletMeta(SERVER,
				"{\"platform\":\"android\",\"localVer\":\"900\",\"localContainerVer\":\"1.0\",\"mobilet\":\"DG_MOS\"}"));
		assertEquals("2022", meta.getString("errorCode"));

		List<String> told = mobiletBroadcasts();
		File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mobilets");
		mobilets.downloadMobiletDiff(SERVER, diffRequest("DG_MOS"), dest.getPath());
		idle(0);
		// A successful diff download broadcasts exactly two events: 90 percent with status 0, then
		// 100 percent with status 1, both without error.
		assertEquals(Arrays.asList("90 0 null", "100 1 null"), told);
		assertTrue(read(new File(dest, "DG_MOS/Info.txt")).contains("\"version\":\"1000\""));

		// a download cut off halfway left the first half of the package: the next one goes on from it
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + Constants.URL_PATH_MOBILETDIFF_META).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(diffRequest("DG_MOS").getBytes("UTF-8"));
		byte[] pack = c.getInputStream().readAllBytes();
		File again = new File(dest.getParentFile(), "again");
		// The partial file is named testmobile, then the hash of the destination path, then
		// .zip.idi, so it matches the download into again. A 1000-byte package, for example,
		// leaves 500 bytes here.
		Files.write(new File(dest.getParentFile(), "testmobile" + again.getPath().hashCode() + ".zip.idi").toPath(),
				Arrays.copyOf(pack, pack.length / 2));
		mobilets.downloadMobiletDiff(SERVER, diffRequest("DG_MOS"), again.getPath());
		idle(0);
		// The list still holds the first download's two events, so the resumed download adds its
		// own 90 and 100 events after them.
		assertEquals(Arrays.asList("90 0 null", "100 1 null", "90 0 null", "100 1 null"), told);
		assertTrue(read(new File(again, "DG_MOS/Info.txt")).contains("\"version\":\"1000\""));
	}

	@Test
	public void mobiletDiffsForTwoDestinationsAtOnceUnpackIntoEach() throws Exception {
		letTheStartFinish();
		List<String> told = mobiletBroadcasts();
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		List<Thread> calls = new ArrayList<>();
		// Two threads call downloadMobiletDiff at once with different destinations; the package
		// file name is derived from each destination's path.
		for (final File dest : new File[] {new File(cache, "one"), new File(cache, "two")}) {
			calls.add(new Thread(() -> {
				try {
					((IMobiletService) service("MOBILET_SERVICE")).downloadMobiletDiff(SERVER, diffRequest("DG_MOS"), dest.getPath());
				} catch (Exception e) {
					// The exception is rethrown unchecked, which ends only that thread; the
					// broadcast and file checks after join then catch the missing download.
					throw new RuntimeException(e);
				}
			}));
			calls.get(calls.size() - 1).start();
		}
		for (Thread call : calls) {
			call.join();
		}
		idle(0);
		// Four events in total: each destination's download reports 90 then 100.
		assertEquals(Arrays.asList("90 0 null", "100 1 null", "90 0 null", "100 1 null"), told);
		assertTrue(read(new File(cache, "one/DG_MOS/Info.txt")).contains("\"version\":\"1000\""));
		assertTrue(read(new File(cache, "two/DG_MOS/Info.txt")).contains("\"version\":\"1000\""));
	}

	@Test
	public void upgradeCheckReportsTheResourcePackageOnceItsDownloadEnded() throws Exception {
		letTheStartFinish();
		File downloads = new File(((IResourceManager) service("RESOURCE_SERVICE")).getServiceInfo().getDownloadPath());
		// A plain file at the download directory's path leaves nowhere to write the package, so
		// the first check fails and version 900 stays. Removing the file lets the second check
		// succeed.
		FileUtils.deleteDirectory(downloads);
		assertTrue(downloads.createNewFile()); // nowhere to download to
		assertEquals(Arrays.asList("fail 新版本下载失败"), upgradeCheck());
		assertEquals("900", app().getVersion());
		assertTrue(downloads.delete());
		assertEquals(Arrays.asList("success"), upgradeCheck());
		assertEquals("1000", app().getVersion());
	}

	@Test
	public void upgradeCheckOffersAnOptionalContainerWithItsMessage() throws Exception {
		letTheStartFinish();
		// Lowering versionName to 0.9 and restarting makes the container older than the 1.0 the
		// server offers. The check then tells the listener nothing and shows a dialog with the
		// offer text.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
		restart();
		assertEquals(Arrays.asList(), upgradeCheck());
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals("发现新版本1.0：新增列车点餐与团餐预订", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void olderGuideShowsFourPagesThenRecordsTheTimeAndOpensTheSplash() throws Exception {
		letTheStartFinish();
		GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.viewpager);
		LinearLayout dots = guide.findViewById(R.id.ll_points);
		View go = guide.findViewById(R.id.bt_gomain);
		// Pager, dots and button must agree: each page enables its own dot and disables the one
		// before it, and the go button shows only on the last page, index 3.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		for (int page = 0; page < 4; page++) {
			pager.setCurrentItem(page);
			assertTrue(dots.getChildAt(page).isEnabled());
			assertTrue(page == 0 || !dots.getChildAt(page - 1).isEnabled());
			assertEquals(page == 3, go.isShown());
		}
		// Clicking go stores KEY_GUIDE_FIRSTTIME, starts the splash and finishes the guide.
		go.performClick();
		IStorageManager storage = (IStorageManager) service("STORAGE_SERVICE");
		assertNotNull(storage.getProperty("KEY_GUIDE_FIRSTTIME"));
		startNext(SplashAct.class);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void failedDownloadsAreReportedAndKeepTheInstalledApp() throws Exception {
		letTheStartFinish();
		// An unknown mobilet id ends with a broadcast of 0 percent, status 2 and "internal error".
		List<String> told = mobiletBroadcasts();
		((IMobiletService) service("MOBILET_SERVICE")).downloadMobiletDiff(SERVER, diffRequest("NO_SUCH_APP"),
				RuntimeEnvironment.getApplication().getCacheDir().getPath());
		idle(0);
		assertEquals("0 2 internal error", told.get(told.size() - 1));
		File occupied = new File(RuntimeEnvironment.getApplication().getCacheDir(), "occupied");
		// A plain file at the destination makes unpacking fail with "unzip error". The package zip
		// named from that path's hash must then be gone.
		assertTrue(occupied.createNewFile()); // a file where the app would be unpacked
		((IMobiletService) service("MOBILET_SERVICE")).downloadMobiletDiff(SERVER, diffRequest("DG_MOS"), occupied.getPath());
		idle(0);
		assertEquals("0 2 unzip error", told.get(told.size() - 1));
		assertFalse(new File(occupied.getParentFile(), "testmobile" + occupied.getPath().hashCode() + ".zip").exists());

		// With the proxy at port 1 no connection gets through, so the app manager's upgrade ends
		// with status -2 and "download error".
		System.setProperty("http.proxyPort", "1");
		try {
			List<String> upgrade = upgrade();
			assertEquals("-2 download error", upgrade.get(upgrade.size() - 1));
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		// None of these failures may touch the installed app: it stays at version 900 with status
		// 3.
		assertEquals("900", app().getVersion());
		assertEquals(3, app().getStatus());
	}

	@Test
	public void restartKeepsAnUpgradeUntilTheContainerChanges() throws Exception {
		letTheStartFinish();
		// An upgrade to 1000 survives a plain restart. After versionName changes to 1.1 and the
		// app restarts again, version 900 is back.
		upgrade();
		restart();
		assertEquals("1000", app().getVersion());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1";
		restart();
		assertEquals("900", app().getVersion());
	}
}
