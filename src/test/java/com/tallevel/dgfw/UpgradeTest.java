/*
 * Robolectric tests of the update check on start: start() runs the splash and takes the tab screen
 * it opens, and the installed versionName, set through the package manager shadow, decides what
 * the check offers. An older version gets an offer whose accept leads to an install intent, an
 * older one still gets an offer without a decline button, and an unreachable server gets no
 * dialog.
 */
package com.tallevel.dgfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.tallevel.dgfw.activity.MainFragmentActivity;
import com.tallevel.dgfw.activity.SplashAct;
import com.tallevel.dgfw.upgrade.UpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class UpgradeTest extends AppTest {

	@Before
	public void firstStart() {
		// UpdateManager is a singleton, so its last answer and first-start flag are reset here;
		// otherwise a check made by an earlier test could decide this one.
		UpdateManager.getInstance().setCheckMetaRsp(null);
		UpdateManager.getInstance().setFirst(true);
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Starts the app as the system would and returns its main screen. */
	private static MainFragmentActivity start() {
		Robolectric.buildActivity(SplashAct.class).setup();
		idle(1000);
		return startNext(MainFragmentActivity.class);
	}

	@Test
	public void olderAppIsOfferedTheNewVersionAndInstallsIt() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
		start();
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		String text = ((TextView) offer.findViewById(android.R.id.message)).getText().toString();
		// The offer text begins with the server's version, V1.0, newer than the installed 0.9.
		assertTrue(text, text.startsWith("V1.0"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(3000);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Accepting must end in a view intent for an .apk with the package-archive type, the form
		// that hands the file to the system installer.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith(".apk"));
	}

	@Test
	public void forcedUpgradeCannotBeDeclined() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.8";
		start();
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals(android.view.View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void unreachableServerStillOpensTheMainScreenWithoutOffer() {
		// With the proxy port pointing where no stub server listens, the check fails and the tab
		// screen still opens without any dialog.
		System.setProperty("http.proxyPort", "1");
		start();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
