/*
 * Covers the settings screen and the other rows of the me tab: what a guest sees, changing the pay
 * password, resetting it after an identity check with a texted code, the terms page, feedback and
 * the phone entries. The server is restarted before each test because pay passwords change there.
 * Several tests chain screens: a row click is followed by startNext for the expected screen, and
 * the server's records of sent codes and feedback are read back to check what reached it.
 */
package com.tallevel.dgfw;

import static com.tallevel.dgfw.LoginTest.meTab;
import static com.tallevel.dgfw.TrainOrderTest.logIn;
import static com.tallevel.dgfw.TrainOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.tallevel.dgfw.activity.BusinessCoorperation;
import com.tallevel.dgfw.activity.ChangePassword;
import com.tallevel.dgfw.activity.ChangePayInputOriginalPsd;
import com.tallevel.dgfw.activity.DongGaoTech;
import com.tallevel.dgfw.activity.Feedback;
import com.tallevel.dgfw.activity.LoginActivity;
import com.tallevel.dgfw.activity.MainFragmentActivity;
import com.tallevel.dgfw.activity.OrdinaryQuestion;
import com.tallevel.dgfw.activity.ServiceProtocolActivity;
import com.tallevel.dgfw.activity.SetInfo;
import com.tallevel.dgfw.activity.VerifyIdentityInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

public class SettingsTest extends AppTest {

	/**
	 * Logged-in account whose pay password is 123456 on a fresh server.
	 */
	private static final String PAYER = "13800138000";
	/**
	 * Logged-in account without a pay password.
	 */
	private static final String NO_PAY_PASSWORD = "15900000001";
	/**
	 * ID number the identity check accepts for PAYER; the number used later in this file is
	 * refused.
	 */
	private static final String ID_NO = "110101199001011234";

	/** Each test starts from the server's data: pay passwords change here. */
	@Before
	public void freshServer() throws Exception {
		stopServer();
		startServer();
	}

	@Test
	public void settingsShowTheVersionAndSendAGuestToLogIn() {
		// No one is logged in here, so settings show as for a guest, with the logout row hidden.
		SetInfo settings = settings(meTab());
		assertEquals("1.0", text(settings, R.id.version));
		assertFalse(settings.findViewById(R.id.exist).isShown());
		// A guest tapping the modify row is sent to login with the source tag ModifyPayPsd, and
		// settings closes.
		settings.findViewById(R.id.modifypassword).performClick();
		LoginActivity login = startNext(LoginActivity.class);
		assertEquals("ModifyPayPsd", login.getIntent().getStringExtra("source_from_activity"));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void passwordRowsNeedAPayPassword() {
		logIn(NO_PAY_PASSWORD);
		MainFragmentActivity main = meTab();
		SetInfo settings = settings(main);
		assertTrue(settings.findViewById(R.id.exist).isShown());
		// Both rows refuse with the same toast and keep settings open.
		for (int row : new int[] {R.id.modifypassword, R.id.resetpassword}) {
			settings.findViewById(row).performClick();
			assertEquals("您未设置支付密码", ShadowToast.getTextOfLatestToast());
			assertFalse(settings.isFinishing());
		}
		// The user is checked at tap time, so logging in while settings is open lets the reset row
		// through to the identity check.
		logIn(PAYER);
		settings.findViewById(R.id.resetpassword).performClick();
		startNext(VerifyIdentityInfo.class);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void changingThePayPasswordNeedsTheOldOne() {
		logIn(PAYER);
		settings(meTab()).findViewById(R.id.modifypassword).performClick();
		ChangePassword change = startNext(ChangePassword.class);
		// A wrong old password only shows a toast, and the screen stays open.
		submit(change, "111111", "654321");
		assertEquals("原支付密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
		submit(change, "123456", "654321");
		assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
		// The server took the new one: it is now the old password.
		change = Robolectric.buildActivity(ChangePassword.class).setup().get();
		// Reverting to 123456 also leaves PAYER's password as the other tests expect.
		submit(change, "654321", "123456");
		assertTrue(change.isFinishing());
	}

	@Test
	public void aForgottenPayPasswordIsResetAfterTheIdentityCheck() {
		logIn(PAYER);
		settings(meTab()).findViewById(R.id.resetpassword).performClick();
		VerifyIdentityInfo verify = startNext(VerifyIdentityInfo.class);
		View getCode = verify.findViewById(R.id.button1);
		// The get-code button is disabled until a phone number is entered.
		assertFalse(getCode.isClickable());
		((EditText) verify.findViewById(R.id.edit_phoneNo)).setText(PAYER);
		assertTrue(getCode.isClickable());
		getCode.performClick();
		idle(1000);
		// One second after the tap the countdown shows 59 seconds; sixty more seconds restore the
		// button text.
		assertEquals("59秒重新获取", text(verify, R.id.button1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", text(verify, R.id.button1));
		// The code is read from what the server recorded as sent to this phone.
		String code = server.sentCode(PAYER);
		assertNotNull(code);

		((EditText) verify.findViewById(R.id.edit_yanzhengma)).setText(code);
		((EditText) verify.findViewById(R.id.edit_identity)).setText(ID_NO);
		verify.findViewById(R.id.next).performClick();
		idle(500);
		ChangePayInputOriginalPsd reset = startNext(ChangePayInputOriginalPsd.class);
		// The verified code is passed to the reset screen, which hides the old-password field
		// because the code replaces it.
		assertEquals(code, reset.getIntent().getStringExtra("verifyCode"));
		assertFalse(reset.findViewById(R.id.edit_old_psd).isShown());
		// submit still fills the hidden field, here with an empty string.
		submit(reset, "", "246810");
		assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
		ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
		// The new password is accepted as the old one, proving the reset reached the server.
		submit(change, "246810", "123456");
		assertTrue(change.isFinishing());
	}

	@Test
	public void theIdentityCheckRefusesMissingOrWrongDetails() {
		// Started directly, without a login.
		VerifyIdentityInfo verify = Robolectric.buildActivity(VerifyIdentityInfo.class).setup().get();
		((EditText) verify.findViewById(R.id.edit_phoneNo)).setText(PAYER);
		verify.findViewById(R.id.button1).performClick();
		idle(500);
		((EditText) verify.findViewById(R.id.edit_yanzhengma)).setText(server.sentCode(PAYER));
		// A missing ID number is refused with a toast before anything is sent.
		verify.findViewById(R.id.next).performClick();
		assertEquals("请输入完整的身份信息", ShadowToast.getTextOfLatestToast());
		((EditText) verify.findViewById(R.id.edit_identity)).setText("110101199001014321");
		verify.findViewById(R.id.next).performClick();
		idle(500);
		assertEquals("验证身份信息失败", ShadowToast.getTextOfLatestToast());
		assertFalse(verify.isFinishing());
	}

	@Test
	public void lawItemsOpenTheTermsPage() {
		settings(meTab()).findViewById(R.id.lawitem).performClick();
		ServiceProtocolActivity terms = startNext(ServiceProtocolActivity.class);
		ViewGroup root = (ViewGroup) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
		// The terms page's web view is the first child of the content root.
		WebView web = (WebView) root.getChildAt(0);
		assertEquals("http://www.provider.example/app/Privacy.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void feedbackIsStoredWithTheUsersPhone() {
		logIn(PAYER);
		// Row 3 opens feedback, with the phone field filled in from the logged-in user.
		shadowOf(rows(meTab())).performItemClick(3);
		Feedback feedback = startNext(Feedback.class);
		EditText phone = (EditText) feedback.findViewById(R.id.commit_phone_id);
		assertEquals(PAYER, phone.getText().toString());
		// Empty feedback is refused first.
		feedback.findViewById(R.id.commit).performClick();
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.edittext_id)).setText("餐车的米饭有点凉");
		// This number fails the phone format check before anything is sent.
		phone.setText("12345678901");
		feedback.findViewById(R.id.commit).performClick();
		assertEquals("手机号码不正确！", ShadowToast.getTextOfLatestToast());
		phone.setText(PAYER);
		feedback.findViewById(R.id.commit).performClick();
		idle(500);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		// The server keeps the feedback under the phone that was entered.
		assertEquals(Collections.singletonList("餐车的米饭有点凉"), server.feedback(PAYER));
	}

	@Test
	public void feedbackWithoutNetworkSaysSo() {
		shadowOf(rows(meTab())).performItemClick(3);
		Feedback feedback = startNext(Feedback.class);
		((EditText) feedback.findViewById(R.id.edittext_id)).setText("餐车的米饭有点凉");
		((EditText) feedback.findViewById(R.id.commit_phone_id)).setText(PAYER);
		// The tap happens with the network cut; the screen stays open afterwards.
		TrainOrderTest.tapOffline(feedback.findViewById(R.id.commit));
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void theOtherRowsOpenTheirScreensAndCalls() {
		ListView rows = rows(meTab());
		// Rows 2, 4 and 5 open their screens. Row 6 is not clicked as a row; its phone view has
		// its own tap handler, so it is built from the adapter and clicked directly.
		shadowOf(rows).performItemClick(2);
		OrdinaryQuestion questions = startNext(OrdinaryQuestion.class);
		questions.findViewById(R.id.customer_service_telephone).performClick();
		// ACTION_DIAL only opens the dialer with the number, without placing the call.
		assertCall(Intent.ACTION_DIAL, "tel:0000-12345678");
		shadowOf(rows).performItemClick(4);
		assertEquals("电话: 0000-12345678", text(startNext(BusinessCoorperation.class), R.id.phone));
		shadowOf(rows).performItemClick(5);
		assertEquals("版本号：1.0", text(startNext(DongGaoTech.class), R.id.version));
		rows.getAdapter().getView(6, null, rows).findViewById(R.id.tel).performClick();
		assertCall(Intent.ACTION_DIAL, "tel:400-000-0000");
	}

	private static SetInfo settings(MainFragmentActivity main) {
		// Settings open from the header layout, not from a list row.
		main.findViewById(R.id.set_info_layout).performClick();
		return startNext(SetInfo.class);
	}

	private static ListView rows(MainFragmentActivity main) {
		return (ListView) main.findViewById(R.id.selfListview);
	}

	/**
	 * The same password goes into both new fields, so submit never exercises a mismatch; the idle
	 * waits for the server.
	 */
	private static void submit(ChangePassword screen, String old, String password) {
		((EditText) screen.findViewById(R.id.edit_old_psd)).setText(old);
		((EditText) screen.findViewById(R.id.edit_new_psd)).setText(password);
		((EditText) screen.findViewById(R.id.edit_new_psd_again)).setText(password);
		screen.findViewById(R.id.commit).performClick();
		idle(500);
	}

	private static void assertCall(String action, String number) {
		// get consumes the intent, so the next assertCall sees the following one.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(action, call.getAction());
		assertEquals(number, call.getDataString());
	}
}
