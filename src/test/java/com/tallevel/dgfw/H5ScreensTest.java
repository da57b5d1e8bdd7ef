/*
 * Robolectric tests for the tiles and tabs that open bundled web pages. For a guest, assertLogin
 * checks that the tap started LoginActivity with the expected source_from_activity extra. After
 * logIn, assertPage finds the screen's WebView, compares its last loaded URL and checks that the
 * named asset file contains a marker. Further tests cover the loading dialog of the luggage page,
 * the ticket tile's server-side function switch, and the user refresh after the game hall returns.
 */
package com.tallevel.dgfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tallevel.dgfw.activity.BuyTicketActivity;
import com.tallevel.dgfw.activity.CarrtLuggageActivity;
import com.tallevel.dgfw.activity.GameHallActivity;
import com.tallevel.dgfw.activity.GlobalBuyActivity;
import com.tallevel.dgfw.activity.LoginActivity;
import com.tallevel.dgfw.activity.MainFragmentActivity;
import com.tallevel.dgfw.activity.ServiceProtocolActivity;
import com.tallevel.dgfw.activity.SetInfo;
import com.tallevel.dgfw.activity.TrainInfoListActivity;
import com.tallevel.dgfw.activity.TrainInfoListStationActivity;
import com.tallevel.dgfw.activity.ViewSupportTrainActivity;
import com.tallevel.dgfw.application.MyApplication;
import com.tallevel.dgfw.entity.UserBeans;
import com.tallevel.dgfw.jpush.WebviewActivity;
import com.tallevel.dgfw.widget.AnimationDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class H5ScreensTest extends AppTest {

	/**
	 * Prefix of pages packaged under assets/www, joined with each page path and its route
	 * fragment.
	 */
	private static final String WWW = "file:///android_asset/www/";

	@Test
	public void trainServiceTabOpensItsPages() throws Exception {
		MainFragmentActivity main = tab(R.id.btn_layout_service);
		main.findViewById(R.id.servicepackets).performClick();
		assertLogin("carrtLuggage");
		logIn();
		main.findViewById(R.id.servicepackets).performClick();
		CarrtLuggageActivity luggage = startNext(CarrtLuggageActivity.class);
		WebView web = assertPage(luggage, WWW + "index.html#/carrtLuggage", "id=\"carrtLuggage\"");
		// The client's callbacks are called directly. Start must show the loading dialog and
		// finish must hide it.
		shadowOf(web).getWebViewClient().onPageStarted(web, WWW + "index.html#/carrtLuggage", null);
		AnimationDialog loading = (AnimationDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		shadowOf(web).getWebViewClient().onPageFinished(web, WWW + "index.html#/carrtLuggage");
		assertFalse(loading.isShowing());
		// Its clouds rest while it is away and move again when it comes back.
		View clouds = loading.findViewById(R.id.relativc_anim_img2);
		float x = clouds.getTranslationX();
		idle(500);
		// A delta of 0 demands the exact same offset, so any cloud movement while hidden fails the
		// test.
		assertEquals(x, clouds.getTranslationX(), 0);
		shadowOf(web).getWebViewClient().onPageStarted(web, WWW + "index.html#/carrtLuggage", null);
		idle(500);
		assertTrue(clouds.getTranslationX() != x);
		shadowOf(web).getWebViewClient().onPageFinished(web, WWW + "index.html#/carrtLuggage");
		// The screen handles back itself (returns true) and finishes.
		assertTrue(luggage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(luggage.isFinishing());

		main.findViewById(R.id.traininqure).performClick();
		assertPage(startNext(TrainInfoListActivity.class), WWW + "index.html#/searchStation", "id=\"searchStation\"");
		main.findViewById(R.id.trainstation).performClick();
		assertPage(startNext(TrainInfoListStationActivity.class), WWW + "index.html#/searchArrive", "id=\"searchArrive\"");
		main.findViewById(R.id.passenger_notice).performClick();
		assertPage(startNext(WebviewActivity.class), WWW + "chengchexuzhi/index.html", "乘车须知");
	}

	@Test
	public void buyTicketFollowsTheFunctionSwitch() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.index_buyticket).performClick();
		// The ticket tile waits on a server answer before acting, so each tap is followed by a
		// one-second idle.
		idle(1000);
		assertLogin("BuyTickets");
		logIn();
		main.findViewById(R.id.index_buyticket).performClick();
		idle(1000);
		assertPage(startNext(BuyTicketActivity.class), WWW + "index.html#/trainIndex", "id=\"trainIndex\"");

		// With this switch off, the tile shows the message in its custom toast's tv_message view
		// and starts nothing.
		server.switchFunc(3, false);
		main.findViewById(R.id.index_buyticket).performClick();
		idle(1000);
		assertEquals("火车购票功能维护中，暂停使用",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The switch is turned back on so tests that run later see the tile working.
		server.switchFunc(3, true);
	}

	@Test
	public void globalBuyAsksAGuestToLogInFirst() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.index_globalpurchase).performClick();
		assertLogin("GlobalShop");
		logIn();
		main.findViewById(R.id.index_globalpurchase).performClick();
		assertPage(startNext(GlobalBuyActivity.class), WWW + "index.html#/nationalShop", "id=\"nationalShop\"");
	}

	@Test
	public void supportedTrainsOfAMealOrAGroupOrder() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		TrainOrderTest.trainDialog(main, R.id.index_trainorder).findViewById(R.id.viewsupporttrain_id).performClick();
		assertPage(startNext(ViewSupportTrainActivity.class), WWW + "index.html#/support", "id=\"support\"");
		// The same button opens a different support page depending on the dialog: #/support for
		// meals, #/support2 for group orders.
		TrainOrderTest.trainDialog(main, R.id.index_grouporder).findViewById(R.id.viewsupporttrain_id).performClick();
		assertPage(startNext(ViewSupportTrainActivity.class), WWW + "index.html#/support2", "id=\"support2\"");
	}

	@Test
	public void amusementTabOpensTheGameHallAndRefreshesTheUser() throws Exception {
		logIn();
		UserBeans stale = MyApplication.getInstance().getUser_2();
		// Stores a user with a 0.00 balance so the header starts out different from what the
		// server holds.
		stale.setBalance("0.00");
		MyApplication.getInstance().setUser(stale);
		MainFragmentActivity main = tab(R.id.btn_layout_self);
		TextView balance = (TextView) main.findViewById(R.id.balance_text);
		assertEquals("0.00", balance.getText().toString());
		main.findViewById(R.id.btn_layout_yule).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		main.findViewById(R.id.game_hall).performClick();
		// Peeks instead of taking, so the intent stays for startNext and can later be handed back
		// as the request of receiveResult.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		GameHallActivity hall = startNext(GameHallActivity.class);
		assertPage(hall, WWW + "gamehall/index.html", "游戏大厅");
		hall.finish();
		// Returning from the game hall, even cancelled, makes the main screen fetch the user
		// again; the idle lets the new 200.00 balance arrive.
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		idle(1000);
		assertEquals("200.00", balance.getText().toString());
	}

	/**
	 * Clicks a bottom-bar button and runs pending fragment transactions so the tab's views can be
	 * found at once.
	 */
	private static MainFragmentActivity tab(int button) {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(button).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		return main;
	}

	/** TrainOrderTest.logIn, waiting until the user the server answers is stored. */
	private static void logIn() {
		TrainOrderTest.logIn("13800138000");
		// Polls at most 50 times every 100 ms, about five seconds, before asserting the user is
		// stored.
		for (int i = 0; i < 50 && MyApplication.getInstance().getUser_2() == null; i++) {
			idle(100);
		}
		assertNotNull(MyApplication.getInstance().getUser_2());
	}

	private static void assertLogin(String source) {
		// Takes the next started intent off the queue, so a second call checks the next one.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(source, intent.getStringExtra("source_from_activity"));
	}

	/** Checks the screen's web view loads url, and that the page it names ships with the marker in it. */
	private static WebView assertPage(Activity screen, String url, String marker) throws Exception {
		WebView web = webView(screen.getWindow().getDecorView());
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Strips the asset prefix and any route fragment, e.g. WWW + "index.html#/carrtLuggage"
		// becomes "www/index.html".
		String asset = url.substring("file:///android_asset/".length()).replaceFirst("#.*", "");
		assertTrue(read(screen.getAssets().open(asset)).contains(marker));
		return web;
	}

	/**
	 * Depth-first search returning the first WebView in child order, or null when the tree has
	 * none.
	 */
	static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView web = webView(((ViewGroup) view).getChildAt(i));
			if (web != null) {
				return web;
			}
		}
		return null;
	}

	private static String read(InputStream in) throws Exception {
		// Reads the whole stream as UTF-8 and closes it when done.
		try (InputStream is = in) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
