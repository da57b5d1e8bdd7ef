/*
 * Tests the container's start-up services and the background work around them: service readiness
 * and device data, crash capture and the report sent at the next start, the log service's queue of
 * unsent logs, usage-profile visits, server time sync and the scheduled multipart image upload.
 * Background results are awaited by pumping the main looper through waitFor or idle, until the
 * server or the files show the expected state. Offline cases come from pointing http.proxyPort at
 * port 1 or from clearing the active network; the setting is put back afterwards.
 */
package com.tallevel.dgfw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.hp.smartmobile.SmartMobile;
import com.hp.smartmobile.domain.ContainerInfo;
import com.hp.smartmobile.domain.ServiceInfo;
import com.hp.smartmobile.domain.Status;
import com.hp.smartmobile.service.IResourceManager;
import com.hp.smartmobile.service.IStorageManager;
import com.hp.smartmobile.service.SmartMobileService;
import com.tallevel.f.AppProps;
import com.tallevel.f.AsynLogUser;
import com.tallevel.f.CrashHandler;
import com.tallevel.f.HandleCrashActivity;
import com.tallevel.f.cordova.plugin.FileTransfer;
import com.tallevel.f.dao.LocalLogDao;
import com.tallevel.f.persist.LogDatabase;
import com.tallevel.f.service.ILogService;
import com.tallevel.f.service.IOtherService;
import com.tallevel.f.service.IUsageProfileService;
import com.tallevel.f.service.MultipartFileUploader;
import com.tallevel.f.service.UploadBackgroundService;
import com.tallevel.f.vo.LocalLog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

public class ContainerStartTest extends AppTest {

	/**
	 * The registry keys of the services the container creates; for each, a status message "<key>
	 * is ready." is awaited.
	 */
	private static final String[] KEYS = {"APP_SERVICE", "DOWNLOAD_SERVICE", "RESOURCE_SERVICE", "UI_SERVICE",
			"STORAGE_SERVICE", "LOG_SERVICE", "MOBILET_SERVICE", "OTHER_SERVICE", "USAGEPROFILE_SERVICE",
			"CRASH_REPORT_SERVICE"};

	@Test
	public void servicesReportReadyUnderTheirKeys() throws Exception {
		final List<String> said = new ArrayList<>();
		final boolean[] ready = {false};
		SmartMobile.singleton().registerInitializationListener(new SmartMobileService.OnStatusChangeListener() {
			public void onReady(SmartMobileService service) {
				ready[0] = true;
			}

			public void onFail(Exception e) {
				said.add("fail " + e);
			}

			public void onStatusChange(Status status) {
				said.add(status.getMessage());
			}
		});
		// Waits, at most 10 s, until onReady has fired and a ready message has arrived for every
		// key.
		waitFor(() -> ready[0] && Arrays.stream(KEYS).allMatch(key -> said.contains(key + " is ready.")));
		for (String key : KEYS) {
			assertNotNull(key, service(key));
		}
		assertFalse(SmartMobile.singleton().getSmartMobileSettings().isDebugMode());
		IResourceManager res = (IResourceManager) service("RESOURCE_SERVICE");
		ContainerInfo info = res.getContainerInfo();
		assertEquals(versionName(), info.getContainerVersion());
		assertEquals(Build.MODEL, info.getDeviceModel());
		assertEquals("phone", info.getDeviceType());
		// Screen size and density are only checked to be positive.
		assertTrue(info.getScreenX() > 0 && info.getScreenY() > 0 && info.getDpi() > 0);
		ServiceInfo folders = res.getServiceInfo();
		// The download, temp and resized-image folders must exist as directories after start.
		for (String dir : new String[] {folders.getDownloadPath(), folders.getTempPath(), folders.getResizeImagePath()}) {
			assertTrue(dir, new File(dir).isDirectory());
		}
		IStorageManager storage = (IStorageManager) service("STORAGE_SERVICE");
		// The plain pair setProperty/getProperty and the persisted pair
		// persistProperty/readProperty are each read back through their own pair.
		storage.setProperty("k", "plain");
		storage.persistProperty("s", "secret");
		assertEquals("plain", storage.getProperty("k"));
		assertEquals("secret", storage.readProperty("s"));
	}

	@Test
	public void crashIsWrittenShownAndSentAtTheNextStart() throws Exception {
		// crash() runs the installed CrashHandler and returns the single crash file it wrote. The
		// handler also asks for HandleCrashActivity, whose text view shows the exception.
		File crash = crash(new IllegalStateException("boom"));
		HandleCrashActivity shown = startNext(HandleCrashActivity.class);
		ScrollView scroll = (ScrollView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().contains("IllegalStateException: boom"));

		// The next start finds the crash file, posts it to postCrashLog and deletes it, so waiting
		// for the file to vanish waits for that send.
		RuntimeEnvironment.getApplication().onCreate();
		waitFor(() -> !crash.exists());
		List<JsonObject> sent = server.logs("postCrashLog");
		JsonObject log = sent.get(sent.size() - 1);
		assertTrue(log.get("crashLog").getAsString().contains("IllegalStateException: boom"));
		DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// Besides the crash text, the report carries the platform, the model, the APK version
		// name, the screen width in pixels as a string, and the DG_MOS id.
		assertEquals("Android", log.get("deviceOS").getAsString());
		assertEquals(Build.MODEL, log.get("deviceModel").getAsString());
		assertEquals(versionName(), log.get("apkVersion").getAsString());
		assertEquals(String.valueOf(screen.widthPixels), log.get("screenWidth").getAsString());
		assertEquals("DG_MOS", log.get("mobiletID").getAsString());
	}

	@Test
	public void crashReportWaitsWhileTheServerCannotBeReached() throws Exception {
		File crash = crash(new RuntimeException("offline"));
		// Counts the crash reports before the offline start. The count must be unchanged
		// afterwards, and the file must remain for a later start to send.
		int sent = server.logs("postCrashLog").size();
		System.setProperty("http.proxyPort", "1");
		try {
			RuntimeEnvironment.getApplication().onCreate();
			letTheStartFinish();
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		assertTrue(crash.exists());
		assertEquals(sent, server.logs("postCrashLog").size());
	}

	/** The system hands an uncaught exception to the app's handler, which ends the process. */
	private File crash(Throwable ex) throws Exception {
		letTheStartFinish();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashHandler);
		// The handler ends the process through System.exit. A SecurityManager whose checkExit
		// throws turns that exit into a catchable SecurityException, and the empty checkPermission
		// allows everything else.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			handler.uncaughtException(Thread.currentThread(), ex);
			fail("the process goes on");
		} catch (SecurityException exit) {
			assertEquals("exit 1", exit.getMessage());
		} finally {
			// Removing the manager in finally lets later code exit and change permissions
			// normally.
			System.setSecurityManager(null);
		}
		// Exactly one crash file is expected in the logs folder; a file left over from an earlier
		// crash would break the count.
		File[] logs = new File(SmartMobile.singleton().getLogsFolder()).listFiles((dir, name) -> name.startsWith("crash-"));
		assertEquals(1, logs.length);
		return logs[0];
	}

	@Test
	public void logsThroughLogServiceAreSentAndDeletedOnOk() throws Exception {
		letTheStartFinish();
		ILogService logs = (ILogService) service("LOG_SERVICE");
		String url = AppProps.singleton().getServerUrl();
		// Each log-service call, and AsynLogUser's logUser, goes to its own server endpoint;
		// postEvent arrives as logEvent.
		logs.logUser(url, "{\"userId\":\"u1\"}");
		logs.postLog(url, "{\"text\":\"t1\"}");
		logs.postUsageProfile(url, "{\"appId\":\"a1\"}");
		logs.postEvent(url, "{\"event\":\"e1\"}");
		AsynLogUser.getInstance(RuntimeEnvironment.getApplication()).logUser(url, "{\"userId\":\"u2\"}");
		idle(300);
		assertTrue(sent("logUser", "userId").containsAll(Arrays.asList("u1", "u2")));
		assertTrue(sent("postLog", "text").contains("t1"));
		assertTrue(sent("postUsageProfile", "appId").contains("a1"));
		assertTrue(sent("logEvent", "event").contains("e1"));
		// Once the server takes a log, its row is removed from the local database, so none remain.
		assertTrue(rows().isEmpty());
	}

	@Test
	public void logsWaitWithoutNetworkAndGoWithTheNextOne() throws Exception {
		letTheStartFinish();
		ILogService logs = (ILogService) service("LOG_SERVICE");
		String url = AppProps.singleton().getServerUrl();
		ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// With no active network the event is kept as one row and not sent. After the network
		// returns, the next post sends the queued event too, and the table empties.
		shadowOf(network).setActiveNetworkInfo(null);
		logs.postEvent(url, "{\"event\":\"offline\"}");
		idle(300);
		assertEquals(1, rows().size());
		assertFalse(sent("logEvent", "event").contains("offline"));
		shadowOf(network).setActiveNetworkInfo(connected);
		logs.postEvent(url, "{\"event\":\"online\"}");
		idle(300);
		assertTrue(sent("logEvent", "event").containsAll(Arrays.asList("offline", "online")));
		assertTrue(rows().isEmpty());
	}

	@Test
	public void usageProfileTracksThePagesOfAVisit() throws Exception {
		letTheStartFinish();
		IUsageProfileService profile = (IUsageProfileService) service("USAGEPROFILE_SERVICE");
		// Two tracked pages give two tracks in order, and the last one, menu, becomes exitPageId
		// in the JSON that endTrack returns.
		profile.beginTrack("u1", "DG_MOS", "d1", "1.0", "1.0");
		profile.trackPage("home");
		profile.trackPage("menu");
		JsonObject visit = JsonParser.parseString(profile.endTrack()).getAsJsonObject();
		assertEquals("u1", visit.get("userId").getAsString());
		assertEquals("menu", visit.get("exitPageId").getAsString());
		assertEquals(2, visit.getAsJsonArray("tracks").size());
		assertEquals("home", visit.getAsJsonArray("tracks").get(0).getAsJsonObject().get("pageId").getAsString());
	}

	@Test
	public void pagesOutsideAVisitAreRefusedAndAnEmptyVisitGivesNoProfile() throws Exception {
		letTheStartFinish();
		IUsageProfileService profile = (IUsageProfileService) service("USAGEPROFILE_SERVICE");
		profile.beginTrack("u1", "DG_MOS", "d1", "1.0", "1.0");
		// A visit with no pages gives null from endTrack, and trackPage after the visit has ended
		// throws IllegalArgumentException.
		assertNull(profile.endTrack());
		try {
			profile.trackPage("home");
			fail("page tracked outside a visit");
		} catch (IllegalArgumentException refused) {
		}
	}

	@Test
	public void serverTimeIsFollowedAfterSync() throws Exception {
		letTheStartFinish();
		IOtherService other = (IOtherService) service("OTHER_SERVICE");
		// Two hours in milliseconds: 2 × 3600 × 1000 = 7,200,000.
		long ahead = 2 * 3600 * 1000L;
		// The server's clock runs ahead while syncTime fetches it and is reset in finally.
		// Afterwards currentTimeMillis must follow the server within one minute.
		server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofMillis(ahead)));
		try {
			other.syncTime(AppProps.singleton().getServerUrl() + AppProps.singleton().getVirtualDir());
			idle(300);
		} finally {
			server.setClock(Clock.systemDefaultZone());
		}
		assertEquals(System.currentTimeMillis() + ahead, other.currentTimeMillis(), 60000);
	}

	@Test
	public void registeredImageIsSentInPartsByTheScheduledUpload() throws Exception {
		byte[] image = register("img1");
		File dir = images();
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// After registration, an alarm repeating every RESTART_INTERVAL is expected. Firing it
		// starts UploadBackgroundService, which is then built from that intent and run.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(UploadBackgroundService.RESTART_INTERVAL, alarm.getIntervalMs());
		alarms.fireAlarm(alarm);
		Intent start = shadowOf(app).getNextStartedService();
		ServiceController<UploadBackgroundService> upload = Robolectric.buildService(UploadBackgroundService.class, start)
				.create().startCommand(0, 1);
		try {
			// The upload removes the img1 part folder once every part is sent; the service is
			// destroyed in finally, even on a timeout.
			waitFor(() -> !new File(dir, "img1").exists());
		} finally {
			upload.destroy();
		}
		// The server joins the parts back into the exact image bytes under t1/img1. The local copy
		// is renamed to .success.jpg, and the server's answer, with a photo URL, is stored in
		// preferences under the image name.
		assertArrayEquals(image, server.photo("t1/img1"));
		assertTrue(new File(dir, "img1.success.jpg").exists());
		assertTrue(FileTransfer.getResponseFromSp(app, "img1").contains("\"photo\":\"http://"));
	}

	@Test
	public void imageWhoseFirstPartsTheServerLacksIsSplitAnewAndSentWhole() throws Exception {
		byte[] image = register("img2");
		File first = new File(images(), "img2/img2.z01");
		// Marking part z01 as sent, while the server never got it, leaves the first upload without
		// the whole image. The split is then redone, bringing img2.z01 back, and the second upload
		// delivers the full image and removes the folder.
		assertTrue(first.renameTo(new File(first.getPath() + ".success")));
		MultipartFileUploader.upload(RuntimeEnvironment.getApplication());
		assertNull(server.photo("t1/img2"));
		assertTrue(first.exists());
		MultipartFileUploader.upload(RuntimeEnvironment.getApplication());
		assertArrayEquals(image, server.photo("t1/img2"));
		assertFalse(new File(images(), "img2").exists());
	}

	/** An image registered for upload as the FileTransfer plugin does: split, with its target. */
	private byte[] register(String name) throws Exception {
		letTheStartFinish();
		File dir = images();
		// 150,000 random bytes seeded from the name's hash, so a name gives the same image in
		// every run.
		byte[] image = new byte[150000];
		new Random(name.hashCode()).nextBytes(image);
		File jpg = new File(dir, name + ".jpg");
		Files.write(jpg.toPath(), image);
		new File(dir, name).mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		// The target URL is stored under "<name>.targetUrl" in the imageupload preferences; its
		// type segment t1 is where the server files the photo.
		app.getSharedPreferences("imageupload", 0).edit()
				.putString(name + ".targetUrl", "http://web2.example/upgrade/api/mu/mobile/uploadImage/token/x/type/t1").commit();
		// Splits the jpg into a zip set inside the folder named after the image.
		FileTransfer.CreateSplitZipFile(app, new File(dir, name + "/" + name + ".zip").getPath(), jpg.getPath(), null);
		return image;
	}

	/** The folder of resized images, where images wait for the upload. */
	private static File images() {
		return new File(((IResourceManager) service("RESOURCE_SERVICE")).getServiceInfo().getResizeImagePath());
	}

	private static SmartMobileService service(String key) {
		return SmartMobile.singleton().getServiceLocator().lookupService(key);
	}

	/** A field of each log of a kind the server has received. */
	private static List<String> sent(String kind, String field) {
		List<String> values = new ArrayList<>();
		for (JsonObject log : server.logs(kind)) {
			values.add(log.get(field).getAsString());
		}
		return values;
	}

	/** The logs the app keeps until the server takes them. */
	private static List<LocalLog> rows() {
		// Opens the log database directly and lists its LocalLog rows.
		return new LocalLogDao(new LogDatabase(RuntimeEnvironment.getApplication())).findAll();
	}

	private static String versionName() throws Exception {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
	}

	/** Runs the main looper until the condition holds (at most 10 s), as background work answers. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of a 20 ms sleep plus looper idling make about 10 s. A final check then fails
		// the test if the condition still does not hold.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
