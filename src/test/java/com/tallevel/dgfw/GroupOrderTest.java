/*
 * Robolectric tests that drive the group-meal flow. The flow runs from the home tile's train
 * dialog to the G-train menu, through quantities, pull-to-refresh and the order screen's seat and
 * delivery-time checks, and ends with a wallet payment and the order list. groupMenu,
 * filledGroupOrder and groupOrder build on one another, each taking the screen the previous step
 * started. groupOrder is package-visible, so other tests can place the same order.
 * PurchaseCartManager and MyApplication are singletons that carry the cart and the logged-in user
 * between the screens of a test.
 */
package com.tallevel.dgfw;

import static com.tallevel.dgfw.TrainOrderTest.enter;
import static com.tallevel.dgfw.TrainOrderTest.tap;
import static com.tallevel.dgfw.TrainOrderTest.text;
import static com.tallevel.dgfw.TrainOrderTest.trainDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tallevel.dgfw.activity.GroupDinnerReservegActivity;
import com.tallevel.dgfw.activity.MainFragmentActivity;
import com.tallevel.dgfw.activity.MyOrderDetailPayActivity;
import com.tallevel.dgfw.activity.SubmitGroupOrder;
import com.tallevel.dgfw.application.MyApplication;
import com.tallevel.dgfw.pulltorefresh.PullToRefreshBase;
import com.tallevel.dgfw.service.PurchaseCartManager;
import com.tallevel.dgfw.widget.PasswordView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

public class GroupOrderTest extends AppTest {

	/**
	 * Runs TrainOrderTest.start before every test, so each test begins from the state it prepares;
	 * the dates and delivery windows asserted below rely on it.
	 */
	@Before
	public void tenOClock() throws IOException {
		TrainOrderTest.start();
	}

	/** From the home tile "团餐预定" to the group menu of a G train. */
	private static GroupDinnerReservegActivity groupMenu(String number) {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// The same dialog and flag lead to G101 when called with "101" in
		// pickTheTrainForAGroupMeal, so the number here is the train's digits only.
		enter(trainDialog(main, R.id.index_grouporder), true, number);
		// startNext takes the activity the dialog just started and builds it, so the menu's grid
		// is already populated when this returns.
		return startNext(GroupDinnerReservegActivity.class);
	}

	/**
	 * Returns the pull-to-refresh wrapper; callers reach the GridView itself through
	 * getRefreshableView.
	 */
	private static PullToRefreshBase<?> grid(GroupDinnerReservegActivity menu) {
		return (PullToRefreshBase<?>) menu.findViewById(R.id.gridview_id);
	}

	/** Pulls the grid down by 300 px and lets go. */
	static void pull(PullToRefreshBase<?> grid) {
		long t = SystemClock.uptimeMillis();
		// With four actions but three heights, Math.min(i, 2) reuses the last height for
		// ACTION_UP. DOWN is at 10, MOVE at 160, MOVE at 310 and UP at 310, which gives the 300 px
		// pull.
		float[] ys = {10, 160, 310};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// Events are 50 ms apart (t, t+50, t+100, t+150) at a fixed x of 20, so the gesture
			// reads as a vertical drag.
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 20, ys[Math.min(i, 2)], 0));
		}
		// Lets the refresh triggered by the release run and finish before the caller asserts on
		// isRefreshing.
		idle(100);
	}

	/** Books a meal of G101 for the day after tomorrow, 6:00-7:00, to seat 1车厢1排A列. */
	static void groupOrder(String phone) {
		// Submitting needs the stub server's answer, hence the idle before requiring that the pay
		// screen was started.
		filledGroupOrder(phone).findViewById(R.id.bottom_confirm).performClick();
		idle(100);
		startNext(MyOrderDetailPayActivity.class);
	}

	/** The order screen of that meal, filled in and not yet submitted. */
	private static SubmitGroupOrder filledGroupOrder(String phone) {
		GroupDinnerReservegActivity menu = groupMenu("101");
		// One portion of the first product is enough to pass the "请选择商品" check that an empty cart
		// hits in chooseQuantities.
		tap((GridView) grid(menu).getRefreshableView(), 0, R.id.order_add);
		menu.findViewById(R.id.toAccompleteAccount).performClick();
		SubmitGroupOrder submit = startNext(SubmitGroupOrder.class);
		((TextView) submit.findViewById(R.id.edit_phoneNo)).setText(phone);
		submit.findViewById(R.id.seat).performClick();
		// Confirming the seat dialog without turning its pickers keeps its first choice, which is
		// the seat named above.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		submit.findViewById(R.id.deliverTime).performClick();
		// Likewise the time dialog's first entries give the 6:00-7:00 window on the first listed
		// day, as submitAndPayAGroupOrder asserts.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		return submit;
	}

	@Test
	public void pickTheTrainForAGroupMeal() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		Dialog dialog = trainDialog(main, R.id.index_grouporder);
		enter(dialog, false, "312");
		// Train 312 is refused with a toast and leaves the dialog open, so the same dialog is
		// reused for 101.
		assertEquals("该车次暂不支持服务", ShadowToast.getTextOfLatestToast());
		enter(dialog, true, "101");
		GroupDinnerReservegActivity menu = startNext(GroupDinnerReservegActivity.class);
		assertEquals("06:00", menu.getIntent().getStringExtra("startDate"));
		assertEquals("G101", menu.getIntent().getStringExtra("trainNo"));
		GridView grid = (GridView) grid(menu).getRefreshableView();
		// The menu of G101 holds four products; indices 2 and 3 below are the third and fourth
		// cells.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("纯牛奶", text(grid.getChildAt(2), R.id.productName));
		assertEquals("12.00", text(grid.getChildAt(3), R.id.productPrice));
		// Before any tap, both the portion count and the total are zero.
		assertEquals("共0份 总计 ¥0.00", text(menu, R.id.totalnum_id));
	}

	@Test
	public void chooseQuantities() {
		GroupDinnerReservegActivity menu = groupMenu("101");
		menu.findViewById(R.id.toAccompleteAccount).performClick();
		// An empty cart is refused with a toast and no screen is started.
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
		GridView grid = (GridView) grid(menu).getRefreshableView();
		tap(grid, 0, R.id.order_add);
		tap(grid, 0, R.id.order_add);
		tap(grid, 0, R.id.order_add);
		tap(grid, 2, R.id.order_add);
		// Three adds and one minus leave 2 of product 0. Together with 1 of product 2 that makes 3
		// portions, and the total is the sum of their prices.
		tap(grid, 0, R.id.order_minus);
		assertEquals("2", text(grid.getChildAt(0), R.id.order_count));
		assertEquals("共3份 总计 ¥98.00", text(menu, R.id.totalnum_id));
	}

	@Test
	public void pullToRefreshKeepsTheListAndAnEmptyOneSaysSo() {
		GroupDinnerReservegActivity menu = groupMenu("101");
		// With data present, a pull refreshes silently and keeps all four products.
		pull(grid(menu));
		assertFalse(grid(menu).isRefreshing());
		assertNull(ShadowToast.getLatestToast());
		assertEquals(4, grid(menu).getRefreshableView().getAdapter().getCount());

		// Train 7 has an empty menu, so the grid starts empty and a pull reports "暂无数据！".
		menu = groupMenu("7");
		assertEquals(0, grid(menu).getRefreshableView().getAdapter().getCount());
		pull(grid(menu));
		assertFalse(grid(menu).isRefreshing());
		assertEquals("暂无数据！", ShadowToast.getTextOfLatestToast());
	}

	/** A train leaving at 23:10 is served from 23:00. */
	@Test
	public void aNightTrainsDeliveryStartsAtItsHour() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		enter(trainDialog(main, R.id.index_grouporder), false, "2285");
		GroupDinnerReservegActivity menu = startNext(GroupDinnerReservegActivity.class);
		tap((GridView) grid(menu).getRefreshableView(), 0, R.id.order_add);
		menu.findViewById(R.id.toAccompleteAccount).performClick();
		SubmitGroupOrder submit = startNext(SubmitGroupOrder.class);
		submit.findViewById(R.id.deliverTime).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// The window begins at the whole hour of departure (23:10 gives 23:00-24:00) rather than
		// at the 6:00 a G101 order gets.
		assertEquals("2025年03月12日23:00-24:00", text(submit, R.id.deliverTime));
	}

	@Test
	public void submitWithoutNetworkSaysSo() {
		SubmitGroupOrder submit = filledGroupOrder("13912345678");
		// A submit without network must leave the order screen open so the user can retry.
		TrainOrderTest.tapOffline(submit.findViewById(R.id.bottom_confirm));
		assertFalse(submit.isFinishing());
	}

	/** A member books a group meal and pays its whole amount from the wallet (200.00, pay password 123456). */
	@Test
	public void submitAndPayAGroupOrder() {
		// Logging in first is what prefills the phone field checked below.
		TrainOrderTest.logIn("13800138000");
		GroupDinnerReservegActivity menu = groupMenu("101");
		GridView grid = (GridView) grid(menu).getRefreshableView();
		for (int i = 0; i < 3; i++) {
			tap(grid, 0, R.id.order_add);
		}
		// Three of product 0 and one of product 3 give 4 portions in 2 list rows, as asserted
		// next.
		tap(grid, 3, R.id.order_add);
		menu.findViewById(R.id.toAccompleteAccount).performClick();
		SubmitGroupOrder submit = startNext(SubmitGroupOrder.class);
		assertEquals("G101", text(submit, R.id.subTitle_trainNo));
		assertEquals("上海虹桥", text(submit, R.id.subTitle_endStation));
		assertEquals("共4份", text(submit, R.id.bottom_sum));
		assertEquals(2, ((ListView) submit.findViewById(R.id.orderListview)).getAdapter().getCount());

		assertEquals("13800138000", text(submit, R.id.edit_phoneNo));
		submit.findViewById(R.id.bottom_confirm).performClick();
		// Submission checks the seat before the delivery time, so each missing field is reported
		// in turn.
		assertEquals("请选择您的座位", ShadowToast.getTextOfLatestToast());
		submit.findViewById(R.id.seat).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		submit.findViewById(R.id.bottom_confirm).performClick();
		assertEquals("请选择派送时间", ShadowToast.getTextOfLatestToast());
		submit.findViewById(R.id.deliverTime).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		assertEquals("2025年03月12日", ((NumberPicker) time.findViewById(R.id.dayNumberPicker)).getDisplayedValues()[0]);
		// The time list starts at 6:00-7:00, so index 16 is the slot starting at 6 + 16 = 22, that
		// is 22:00-23:00.
		assertEquals("22:00-23:00", ((NumberPicker) time.findViewById(R.id.timeNumberPicker)).getDisplayedValues()[16]);
		time.findViewById(R.id.ok).performClick();
		assertEquals("2025年03月12日6:00-7:00", text(submit, R.id.deliverTime));
		submit.findViewById(R.id.bottom_confirm).performClick();
		// Submitting waits on the stub server before the cart and the pay screen are checked.
		idle(100);

		// A successful submit empties the group cart.
		assertEquals(0, PurchaseCartManager.getInstance().getAllGroupProductNum());
		MyOrderDetailPayActivity pay = startNext(MyOrderDetailPayActivity.class);
		assertEquals("2", pay.getIntent().getStringExtra("orderFlag"));
		assertEquals("2025年03月12日 6:00-7:00", text(pay, R.id.orderdatetime_id));
		assertEquals("¥ 147.0", text(pay, R.id.actualamount_id));
		// The order screen closes once the pay screen is started, so back does not return to a
		// submitted order.
		assertTrue(submit.isFinishing());

		pay.findViewById(R.id.gopay_id).performClick();
		idle(500);
		// Typing the six digits into the password dialog's view triggers the payment without a
		// separate confirm.
		PayTest.type((PasswordView) ShadowDialog.getLatestDialog().findViewById(R.id.pwd_view), "123456");
		assertEquals("支付成功", PayTest.toast());
		idle(500);
		// The wallet falls from 200.00 by the 147.0 paid, leaving 53.00.
		assertEquals("53.00", MyApplication.getInstance().getUser_2().getBalance());
		// The first row of the order list is expected to be the order just paid.
		View paid = MyOrdersTest.orders(MyOrdersTest.myOrders()).getChildAt(0);
		assertEquals("已支付", text(paid, R.id.paymethod_id));
		assertEquals("¥147.0 元", text(paid, R.id.orderamount_id));
	}
}
