/*
 * Robolectric tests for the two-step SMS login. LoginActivity takes the phone and asks the stub
 * server to send a code, which the test reads back with server.sentCode. LoginActivity1 takes the
 * code and finishes with a result, which logIn hands back to the first step. The @Before clears
 * the code countdowns of both test phones so each test can ask for a code at once. Other tests
 * check where the user goes after login, the me-tab header, the user refresh, the privacy link and
 * logging out.
 */
package com.tallevel.dgfw;

import static com.tallevel.dgfw.TrainOrderTest.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tallevel.dgfw.activity.AccountRecharge;
import com.tallevel.dgfw.activity.LoginActivity;
import com.tallevel.dgfw.activity.LoginActivity1;
import com.tallevel.dgfw.activity.MainFragmentActivity;
import com.tallevel.dgfw.activity.SetInfo;
import com.tallevel.dgfw.application.MyApplication;
import com.tallevel.dgfw.entity.UserBeans;
import com.tallevel.dgfw.entity.train_order.GetProductList;
import com.tallevel.dgfw.httpUtils.HttpGetUtil;
import com.tallevel.dgfw.jpush.WebviewActivity;
import com.tallevel.dgfw.service.PurchaseCartManager;
import com.tallevel.dgfw.service.TimeCountManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class LoginTest extends AppTest {

	/**
	 * A phone the stub server already holds, with a 200.00 balance, a pay password and a rank
	 * badge.
	 */
	private static final String PAYER = "13800138000";
	/**
	 * A phone the server does not know yet, so logging in with it registers a new user.
	 */
	private static final String NEW_PHONE = "18912345678";

	private MyApplication app;

	@Before
	public void noCodeCountdown() {
		// TimeCountManager is a singleton, so countdowns left by earlier tests would otherwise
		// block the requests below.
		app = (MyApplication) RuntimeEnvironment.getApplication();
		TimeCountManager.getInstance().remove(PAYER);
		TimeCountManager.getInstance().remove(NEW_PHONE);
	}

	@Test
	public void askingForACodeTextsItOnceAMinute() {
		LoginActivity login = loginFrom(meTab());
		View send = login.findViewById(R.id.shure_id);
		EditText phone = (EditText) login.findViewById(R.id.edittext_id);
		// Ten digits keep the send button disabled.
		phone.setText("1380013800");
		assertFalse(send.isEnabled());
		// Eleven digits starting with 12 pass the length check but are refused with a toast, and
		// no screen starts.
		phone.setText("12800138000");
		send.performClick();
		assertEquals("手机号码不正确！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		LoginActivity1 second = askCode(login, PAYER);
		String code = server.sentCode(PAYER);
		assertNotNull(code);
		assertEquals(PAYER, second.getIntent().getStringExtra("phone"));
		assertEquals("Self_Center", second.getIntent().getStringExtra("source_from_activity"));
		// A second tap within the countdown still opens step two, but the server holds the same
		// code, so no new text was sent.
		send.performClick();
		startNext(LoginActivity1.class);
		assertEquals(code, server.sentCode(PAYER));
	}

	/** A request that fails sends no code, so asking again sends one. */
	@Test
	public void aFailedCodeRequestIsSentAgain() throws Exception {
		LoginActivity login = loginFrom(meTab());
		((EditText) login.findViewById(R.id.edittext_id)).setText(PAYER);
		// The request fails offline, so no countdown starts and step two is not opened.
		TrainOrderTest.tapOffline(login.findViewById(R.id.shure_id));
		assertNull(shadowOf(login).getNextStartedActivity());
		// A fresh stub server on a free port (0), set as the http proxy port, takes the app's
		// requests from here on.
		server = StubServer.start(0);
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		askCode(login, PAYER);
		assertNotNull(server.sentCode(PAYER));
	}

	@Test
	public void theCodeLogsInAndTheMeTabShowsTheUser() {
		MainFragmentActivity main = meTab();
		LoginActivity login = loginFrom(main);
		LoginActivity1 second = askCode(login, PAYER);
		String code = server.sentCode(PAYER);
		// Drops the first digit and appends one that differs from it. The result has the same
		// length and cannot equal the code even when all its digits match, e.g. "111111" becomes
		// "111112".
		enterCode(second, code.substring(1) + (code.charAt(0) == '1' ? '2' : '1'));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A wrong code keeps step two open and leaves the app logged out.
		assertFalse(second.isFinishing() || app.isLogined());

		logIn(login, second, code);
		assertTrue(login.isFinishing());
		// Logging in from the me tab starts no further screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(PAYER, app.getPhone());
		assertEquals(1, app.getUser_2().getHasPayPassword());
		assertHeader(main, PAYER, "200.00", true, "享受列车点餐9.2折扣优惠");
	}

	@Test
	public void aNewPhoneIsRegisteredWithoutBadgeOrDiscount() {
		MainFragmentActivity main = meTab();
		LoginActivity login = loginFrom(main);
		logIn(login, askCode(login, NEW_PHONE), server.sentCode(NEW_PHONE));
		// A new user has a 0.00 balance, no badge and the no-discount text.
		assertHeader(main, NEW_PHONE, "0.00", false, "您暂未享受折扣");
	}

	@Test
	public void afterLoginTheUserGoesOnToWhatTheyAskedFor() {
		ListView rows = (ListView) meTab().findViewById(R.id.selfListview);
		// The first row of the me tab needs login, and its source ConfirmRecharge is passed on to
		// step two.
		shadowOf(rows).performItemClick(0);
		LoginActivity login = startNext(LoginActivity.class);
		LoginActivity1 second = askCode(login, PAYER);
		assertEquals("ConfirmRecharge", second.getIntent().getStringExtra("source_from_activity"));
		logIn(login, second, server.sentCode(PAYER));
		startNext(AccountRecharge.class);
		// After login the asked-for recharge screen starts and both login steps close.
		assertTrue(second.isFinishing() && login.isFinishing());
	}

	@Test
	public void refreshStoresTheUserTheServerHolds() {
		app.setPhone(PAYER);
		// Marks the app logged in with a stale user so the refresh has something to replace.
		app.setIsLogined(true);
		UserBeans stale = new UserBeans();
		stale.setPhoneNo(PAYER);
		stale.setBalance("0.00");
		app.setUser(stale);
		// The refresh runs on another thread, so the idle gives it time to store the server's user
		// with balance 200.00 and rank 3.
		HttpGetUtil.refreshMyInfoOnThread(app);
		idle(500);
		assertEquals("200.00", app.getUser_2().getBalance());
		assertEquals(3, app.getUser_2().getRankNo());
	}

	@Test
	public void thePrivacyLinkOpensThePage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView notice = (TextView) login.findViewById(R.id.tv_id);
		Spanned text = (Spanned) notice.getText();
		// Clicking the first clickable span of the notice opens the privacy page.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(notice);
		WebviewActivity page = startNext(WebviewActivity.class);
		// That screen's WebView is the first child of its content view.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.sample-service.example/app/Privacy.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void logOutForgetsTheUserAndEmptiesTheCarts() {
		MainFragmentActivity main = meTab();
		LoginActivity login = loginFrom(main);
		logIn(login, askCode(login, PAYER), server.sentCode(PAYER));
		GetProductList meal = new GetProductList();
		meal.setProductCode("P001");
		// A group item in the cart lets the test check that logout empties it.
		PurchaseCartManager.getInstance().addGroup(meal);

		main.findViewById(R.id.set_info_layout).performClick();
		SetInfo settings = startNext(SetInfo.class);
		settings.findViewById(R.id.exist).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Logout waits for this confirmation and only then clears the user.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(settings.isFinishing());
		assertFalse(app.isLogined());
		assertNull(app.getPhone());
		assertNull(app.getUser_2());
		assertEquals(0, PurchaseCartManager.getInstance().getAllGroupProductNum());
		assertEquals("登录", text(main, R.id.balance_text));
		// After logout the header shows "登录" in the balance field and hides the phone row.
		assertFalse(main.findViewById(R.id.phone_lin).isShown());
	}

	/**
	 * Opens the me tab and runs its fragment transaction at once so its views can be found.
	 */
	static MainFragmentActivity meTab() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.btn_layout_self).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		return main;
	}

	private static LoginActivity loginFrom(MainFragmentActivity main) {
		// login_lin is the header row the me tab offers a guest.
		main.findViewById(R.id.login_lin).performClick();
		return startNext(LoginActivity.class);
	}

	private static void assertHeader(MainFragmentActivity main, String phone, String balance, boolean badge, String discount) {
		assertEquals(phone, text(main, R.id.phone_text));
		assertEquals(balance, text(main, R.id.balance_text));
		// The badge counts as shown only when vip_rank and all its parents are visible.
		assertEquals(badge, main.findViewById(R.id.vip_rank).isShown());
		assertEquals(discount, text(main, R.id.zhekou_id));
	}

	private static LoginActivity1 askCode(LoginActivity login, String phone) {
		((EditText) login.findViewById(R.id.edittext_id)).setText(phone);
		login.findViewById(R.id.shure_id).performClick();
		// The first request of a run waits for the classes it loads.
		for (int i = 0; i < 50 && shadowOf(login).peekNextStartedActivity() == null; i++) {
			// Polls at most 50 times every 100 ms, about five seconds, for step two to be started.
			idle(100);
		}
		return startNext(LoginActivity1.class);
	}

	private static void enterCode(LoginActivity1 second, String code) {
		((EditText) second.findViewById(R.id.code_id)).setText(code);
		second.findViewById(R.id.login_id).performClick();
		// The idle gives the code check time to answer before callers look at toasts or finishing.
		idle(500);
	}

	/** Logs in with the code and, as Android would, hands the second step's result back to the first. */
	private static void logIn(LoginActivity login, LoginActivity1 second, String code) {
		enterCode(second, code);
		assertTrue(second.isFinishing());
		// Passes the second step's own intent and result code, with no data, so LoginActivity
		// handles the result as it would on a device.
		shadowOf(login).receiveResult(second.getIntent(), shadowOf(second).getResultCode(), null);
	}
}
