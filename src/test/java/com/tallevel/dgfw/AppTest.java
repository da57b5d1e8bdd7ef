package com.tallevel.dgfw;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.hp.smartmobile.service.DefaultServiceLocator;
import com.tallevel.dgfw.example.AndroidHost;

import java.time.Duration;

import stubserver.StubServer;

/** Runs the app under Robolectric with its requests sent, through the proxy setting, to the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@Before
	public void installApp() throws Exception {
		AndroidHost.install(RuntimeEnvironment.getApplication());
	}

	/**
	 * The container framework creates its services on a thread of its own (DefaultServiceLocator),
	 * which binds the app's services: let it finish within this test, not in the next one.
	 */
	@After
	public void letTheStartFinish() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().startsWith(DefaultServiceLocator.class.getName())) {
					for (int i = 0; i < 500 && thread.isAlive(); i++) {
						Thread.sleep(20);
						shadowOf(Looper.getMainLooper()).idle();
					}
					break;
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Lets the main looper run for the given time, then on until the stand-in server has answered
	 * nothing new for 300 ms of real time, so that background requests have had their answers.
	 */
	protected static void idle(long millis) {
		try {
			for (long t = 0; t < millis; t += 100) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			int seen = server.answered();
			long quietSince = System.currentTimeMillis();
			for (int i = 0; i < 500 && System.currentTimeMillis() - quietSince < 300; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
				if (server.answered() != seen) {
					seen = server.answered();
					quietSince = System.currentTimeMillis();
				}
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts, as Android would, the activity the app asked for last, and checks which one it is. */
	protected static <T extends Activity> T startNext(Class<T> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}
}
