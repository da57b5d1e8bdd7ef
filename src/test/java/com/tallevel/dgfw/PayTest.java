/*
 * Exercises the pay screens against a test server restarted before each test, so balances and
 * order states start fresh. order walks the home tile, train-number dialog, menu and order form to
 * an unpaid order's pay screen. Tests then pay from the wallet through the password dialog, or by
 * another method, and check the toast, whether the screen finishes, the wallet balance and the
 * order status read back from the server. A shadow of PayTask, applied to one test only, makes
 * that payment report success. type and key press the password view's own buttons, and toast reads
 * both plain toasts and those with a custom view.
 */
package com.tallevel.dgfw;

import static com.tallevel.dgfw.TrainOrderTest.logIn;
import static com.tallevel.dgfw.TrainOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tallevel.dgfw.activity.AccountRecharge;
import com.tallevel.dgfw.activity.GamePayActivity;
import com.tallevel.dgfw.activity.MainFragmentActivity;
import com.tallevel.dgfw.activity.MyOrderDetailPayActivity;
import com.tallevel.dgfw.activity.RailOrderMenuMerchandiseActivity;
import com.tallevel.dgfw.activity.SubmitOrder;
import com.tallevel.dgfw.application.MyApplication;
import com.tallevel.dgfw.entity.GamePayData;
import com.tallevel.dgfw.widget.PasswordView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class PayTest extends AppTest {

	/** 200.00 in the wallet, rank 3 (9.2折), pay password 123456. */
	private static final String PAYER = "13800138000";

	/** Each test starts from the server's data: balances and orders change here. */
	@Before
	public void freshServer() throws Exception {
		// Restarting gives each test the server's initial data, since paying changes balances and
		// order status.
		stopServer();
		startServer();
		// The phone-state permission is granted before any screen opens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// A fixed clock keeps the countdown and order dates predictable.
		TrainOrderTest.at("2025-03-10T10:00:00");
	}

	@Test
	public void payScreenShowsTheOrderTheAmountOfTheMethodAndTheCountdown() {
		logIn(PAYER);
		MyOrderDetailPayActivity pay = order(null);
		assertEquals(1, ((ListView) pay.findViewById(R.id.productdetaillist_id)).getAdapter().getCount());
		assertEquals("配送方式：送餐到座", text(pay, R.id.assignmethod_id));
		assertTrue(pay.findViewById(R.id.memberpay_id).isShown());
		// The wallet price applies the 9.2 discount, 45.0 × 0.92 = 41.4; choosing weixin shows the
		// full 45.0.
		assertEquals("¥ 41.4", text(pay, R.id.actualamount_id));
		pay.findViewById(R.id.weixin_id).performClick();
		assertEquals("¥ 45.0", text(pay, R.id.actualamount_id));
		// A fresh order has 14 or 15 minutes left, depending on how many seconds have passed.
		assertTrue(text(pay, R.id.countdown_id).matches("1[45]:\\d\\d"));

		// Fifteen minutes of main-looper time run the countdown out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		assertEquals("已过期", text(pay, R.id.countdown_id));
		pay.findViewById(R.id.gopay_id).performClick();
		assertEquals("订单已过期，请重新下单", toast());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void walletPaysWithThePayPassword() throws Exception {
		logIn(PAYER);
		MyOrderDetailPayActivity pay = order(null);
		pay.findViewById(R.id.gopay_id).performClick();
		idle(500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		PasswordView password = (PasswordView) dialog.findViewById(R.id.pwd_view);
		type(password, "111111");
		// A wrong password gives a toast and a cleared field, and the screen stays open for
		// another try.
		assertEquals("支付密码错误", toast());
		assertEquals("", password.getStrPassword());
		assertFalse(pay.isFinishing());

		type(password, "123456");
		assertEquals("支付成功", toast());
		assertTrue(pay.isFinishing());
		idle(500);
		// 200.00 − 41.40 = 158.60.
		assertEquals("158.60", MyApplication.getInstance().getUser_2().getBalance());
		// On the server, orderStatus 1 marks the order paid.
		assertEquals(1, stored(pay.myorderdata.getOrderNo()).getInt("orderStatus"));
		// After paying, the payer is first in the stored login phone list.
		assertEquals(PAYER, MyApplication.getInstance().getLoginMobileList().get(0).getPhone());
	}

	@Test
	public void aShortBalanceOffersARecharge() {
		logIn("15900000001");
		order(null).findViewById(R.id.gopay_id).performClick();
		idle(500);
		// This user's balance falls short, so the dialog carries a recharge button that opens
		// AccountRecharge.
		ShadowDialog.getLatestDialog().findViewById(R.id.go_recharge_id).performClick();
		startNext(AccountRecharge.class);
	}

	@Test
	public void weChatAndAlipayLeaveTheOrderUnpaid() throws Exception {
		// This test calls no logIn and types a phone into the form; the member option is hidden
		// and the full price shown.
		MyOrderDetailPayActivity pay = order("13912345678");
		assertFalse(pay.findViewById(R.id.memberpay_id).isShown());
		assertEquals("¥ 45.0", text(pay, R.id.actualamount_id));
		// Paying by the method selected by default ends in a failure toast.
		pay.findViewById(R.id.gopay_id).performClick();
		idle(800);
		assertEquals("支付失败", toast());

		// The weixin task logs a url and no error, yet the screen stays open and the server keeps
		// orderStatus 0.
		pay.findViewById(R.id.weixin_id).performClick();
		pay.findViewById(R.id.gopay_id).performClick();
		idle(1500);
		String log = ShadowLog.getLogsForTag("WXPayAsyncTask").toString();
		assertTrue(log.contains("url="));
		assertFalse(log.contains("error"));
		assertFalse(pay.isFinishing());
		assertEquals(0, stored(pay.myorderdata.getOrderNo()).getInt("orderStatus"));
	}

	@Test
	public void aGamePurchaseIsPaidFromTheWallet() {
		logIn(PAYER);
		GamePayData goods = new GamePayData();
		goods.setOrderNo("G0001");
		goods.setGameName("消消乐");
		goods.setGoodsName("100金币");
		// A game purchase of 30 from the wallet takes the balance from 200.00 to 170.00, so no
		// discount applies.
		goods.setOrderToalAmt(30);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamePayActivity.class).putExtra("myorderdata", goods);
		GamePayActivity pay = Robolectric.buildActivity(GamePayActivity.class, intent).setup().get();
		assertEquals("游戏名称：消消乐", text(pay, R.id.gamename_id));
		assertEquals("¥ 30.0", text(pay, R.id.actualamount_id));
		pay.findViewById(R.id.gopay_id).performClick();
		type((PasswordView) ShadowDialog.getLatestDialog().findViewById(R.id.pwd_view), "123456");
		assertEquals("支付成功", toast());
		idle(500);
		assertEquals("170.00", MyApplication.getInstance().getUser_2().getBalance());
	}

	/** Alipay, set paid here alone, closes the pay screen as paid. */
	@Implements(PayTask.class)
	public static class PaidAlipay {
		@Implementation
		protected String pay(String orderInfo, boolean isShowPayLoading) {
			// 9000 is Alipay's success status, the answer the screen treats as paid.
			return "resultStatus={9000};memo={};result={}";
		}
	}

	@Test
	@Config(shadows = PaidAlipay.class)
	public void aPaidAlipayAnswerClosesThePayScreen() {
		GamePayData goods = new GamePayData();
		goods.setOrderNo("G0002");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamePayActivity.class).putExtra("myorderdata", goods);
		GamePayActivity pay = Robolectric.buildActivity(GamePayActivity.class, intent).setup().get();
		// Without logIn, choosing the zhifubo option sends payment through the shadowed PayTask.
		pay.findViewById(R.id.zhifubo_id).performClick();
		pay.findViewById(R.id.gopay_id).performClick();
		idle(300);
		assertEquals("支付成功", toast());
		assertTrue(pay.isFinishing());
	}

	/** From the home tile through the menu (one 红烧牛肉饭 on D312) and the order form to the pay screen. */
	private static MyOrderDetailPayActivity order(String phone) {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.index_trainorder).performClick();
		// Polls up to 50 × 100 ms for the dialog that holds drop_edit.
		for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().findViewById(R.id.drop_edit) == null; i++) {
			idle(100);
		}
		TrainOrderTest.enter(ShadowDialog.getLatestDialog(), false, "312");
		RailOrderMenuMerchandiseActivity menu = startNext(RailOrderMenuMerchandiseActivity.class);
		idle(300);
		// Adds one of the first product, then settles to the order form.
		TrainOrderTest.tap(TrainOrderTest.products(menu), 0, R.id.order_add);
		menu.findViewById(R.id.settleAccounts).performClick();
		SubmitOrder submit = startNext(SubmitOrder.class);
		if (phone != null) {
			((TextView) submit.findViewById(R.id.edit_phoneNo)).setText(phone);
		}
		// Chooses delivery, picks a seat, confirms the seat dialog and submits.
		submit.findViewById(R.id.deliverToMe).performClick();
		submit.findViewById(R.id.seat).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		submit.findViewById(R.id.bottom_confirm).performClick();
		// Gives the submit request time to answer before the pay screen is taken.
		idle(800);
		return startNext(MyOrderDetailPayActivity.class);
	}

	/** The order as the server holds it now. */
	private static JSONObject stored(String orderNo) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10/dgfw/mobile.service/getOrderDetail").openConnection();
		// Enabling output makes HttpURLConnection send a POST, carrying orderNo as a JSON body;
		// the answer's data object is returned.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(new JSONObject().put("orderNo", orderNo).toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
	}

	/** The latest toast's text, also of a toast with its own view (ToastUtils). */
	static String toast() {
		View view = ShadowToast.getLatestToast().getView();
		// A toast with a custom view keeps its text in tv_message; a plain toast has no view, so
		// the shadow gives its text.
		return view == null ? ShadowToast.getTextOfLatestToast() : text(view, R.id.tv_message);
	}

	/** Types the digits on the password view's own keys, then lets the request answer. */
	static void type(PasswordView keys, String digits) {
		for (char digit : digits.toCharArray()) {
			// Each digit clicks the button whose label matches it, as a user would.
			key(keys, String.valueOf(digit)).performClick();
		}
		idle(500);
	}

	private static View key(ViewGroup group, String label) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Depth-first search: a Button matches on its exact label, a nested group is searched
			// recursively, and other views are skipped; the first match wins, and null means none.
			View found = child instanceof Button ? (label.equals(((Button) child).getText().toString()) ? child : null)
					: child instanceof ViewGroup ? key((ViewGroup) child, label) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
