package com.tallevel.dgfw.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The start: Robolectric plays the Android system for the app. It starts the stand-in back end,
 * points the proxy setting at it, installs the app (AndroidHost), starts
 * the launcher activity, runs the main looper on, starts each activity the app asks for, and
 * prints each screen (activity and visible texts) with a screenshot under target/screens/.
 * Run it with the README's start command; `-Dlaunch.seconds=N` sets how long the app runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	private static StubServer server;

	/** Before the app is created, so that its first request already goes to the stand-in. */
	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@Test
	public void launch() throws Exception {
		try {
			Application app = RuntimeEnvironment.getApplication();
			AndroidHost.install(app);
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			List<ActivityController<? extends Activity>> running = new ArrayList<>();
			int shot = 0;
			long seconds = Long.getLong("launch.seconds", 8);
			for (int tick = 0; tick <= seconds * 4; tick++) {
				while (intent != null) {
					ComponentName component = intent.getComponent();
					if (component == null) {
						System.out.println("[system] no screen for " + intent);
					} else {
						@SuppressWarnings("unchecked")
						Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
						running.add(Robolectric.buildActivity(cls, intent).setup());
						System.out.println("[system] started " + cls.getSimpleName());
					}
					intent = shadowOf(app).getNextStartedActivity();
				}
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
				intent = shadowOf(app).getNextStartedActivity();
				for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
					if (c.get().isFinishing()) {
						c.pause().stop().destroy();
						running.remove(c);
					}
				}
				if (intent == null && tick % 4 == 3 && !running.isEmpty()) {
					shot = show(running.get(running.size() - 1).get(), shot);
				}
			}
		} finally {
			server.stop();
		}
	}

	private static String lastScreen;

	/** Prints the screen and writes its screenshot when it has changed since the last one. */
	private static int show(Activity activity, int shot) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		String screen = activity.getClass().getSimpleName() + ": " + texts;
		if (screen.equals(lastScreen)) {
			return shot;
		}
		lastScreen = screen;
		System.out.println("[screen] " + screen);
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			File file = new File(dir, String.format("%02d-%s.png", shot, activity.getClass().getSimpleName()));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("[screen] screenshot " + file);
		}
		return shot + 1;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
