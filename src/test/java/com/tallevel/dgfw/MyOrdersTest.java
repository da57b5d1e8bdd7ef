/*
 * Tests the my-orders list and its detail and pay screens, reaching them through the me tab as a
 * user would. The TrainOrderTest helpers log in and set the clock. mealOrder places a new unpaid
 * order through the train-order flow, which the list shows first, ahead of a paid and a delivered
 * order the server holds for this phone. Payment and expiry are checked by moving the clock with
 * at and reopening the list.
 */
package com.tallevel.dgfw;

import static com.tallevel.dgfw.TrainOrderTest.at;
import static com.tallevel.dgfw.TrainOrderTest.logIn;
import static com.tallevel.dgfw.TrainOrderTest.menu;
import static com.tallevel.dgfw.TrainOrderTest.order;
import static com.tallevel.dgfw.TrainOrderTest.tap;
import static com.tallevel.dgfw.TrainOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.tallevel.dgfw.activity.MainFragmentActivity;
import com.tallevel.dgfw.activity.MyOrderDetailActivity;
import com.tallevel.dgfw.activity.MyOrderDetailPayActivity;
import com.tallevel.dgfw.activity.MyOrderListActivity;
import com.tallevel.dgfw.pulltorefresh.PullToRefreshBase;
import com.tallevel.dgfw.widget.PasswordView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

public class MyOrdersTest extends AppTest {

	private static final String PHONE = "13800138000";

	@Before
	public void tenOClock() throws IOException {
		// Reuses TrainOrderTest's setup before each test.
		TrainOrderTest.start();
	}

	/** The me tab's "我的订单". */
	static MyOrderListActivity myOrders() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.btn_layout_self).performClick();
		// Flushes the tab switch's fragment transaction so selfListview exists before it is looked
		// up.
		main.getSupportFragmentManager().executePendingTransactions();
		ListView rows = (ListView) main.findViewById(R.id.selfListview);
		// Clicks the second row (position 1), and startNext then takes the activity that click
		// started.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		MyOrderListActivity list = startNext(MyOrderListActivity.class);
		idle(100);
		return list;
	}

	private static PullToRefreshBase<?> grid(MyOrderListActivity list) {
		return (PullToRefreshBase<?>) list.findViewById(R.id.gridview_id);
	}

	static GridView orders(MyOrderListActivity list) {
		// The grid sits inside the pull-to-refresh wrapper, and getRefreshableView unwraps it.
		return (GridView) grid(list).getRefreshableView();
	}

	/** Orders two meals of D312 for pickup, as the phone's user. */
	private static void mealOrder() {
		order(menu("312"), PHONE, 0, 1);
		// Takes the pay screen the order form opens without paying, so the order stays unpaid.
		startNext(MyOrderDetailPayActivity.class);
	}

	@Test
	public void listMyOrders() {
		logIn(PHONE);
		mealOrder();
		MyOrderListActivity list = myOrders();
		GridView orders = orders(list);
		// One new unpaid order plus the two the server already holds for this phone.
		assertEquals(3, orders.getAdapter().getCount());
		View unpaid = orders.getChildAt(0);
		assertEquals("未支付", text(unpaid, R.id.paymethod_id));
		assertTrue(unpaid.findViewById(R.id.isNeedPay_id).isShown());
		assertEquals("红烧牛肉饭等2件商品。", text(unpaid, R.id.productName_id));
		assertEquals("2025年03月10日", text(unpaid, R.id.orderdate_id));
		assertEquals("D312次 南京南-杭州东", text(unpaid, R.id.ordercheci_id));
		assertEquals("¥78.2 元", text(unpaid, R.id.orderamount_id));
		View luggage = orders.getChildAt(1);
		assertEquals("已支付", text(luggage, R.id.paymethod_id));
		assertEquals("行李箱等1件商品。", text(luggage, R.id.productName_id));
		assertEquals(View.GONE, luggage.findViewById(R.id.isNeedPay_id).getVisibility());
		// The third row may not be laid out as a child, so it is built through the adapter.
		assertEquals("已送达", text(orders.getAdapter().getView(2, null, orders), R.id.paymethod_id));

		mealOrder();
		// A second order shows only after a pull refresh, bringing the count to four.
		GroupOrderTest.pull(grid(list));
		assertEquals(4, orders.getAdapter().getCount());
	}

	@Test
	public void noOrdersSaysSo() {
		logIn("15900000001");
		MyOrderListActivity list = myOrders();
		assertEquals(0, orders(list).getAdapter().getCount());
		GroupOrderTest.pull(grid(list));
		// An empty answer on refresh is reported by a toast.
		assertEquals("暂无数据！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void seeAPaidOrder() {
		logIn(PHONE);
		// Row 1 is the paid order, opened through its show-detail button.
		tap(orders(myOrders()), 1, R.id.showdetail_id);
		MyOrderDetailActivity detail = startNext(MyOrderDetailActivity.class);
		assertEquals("已送达", text(detail, R.id.paystatus_id));
		assertEquals("订单编号：201905011130200001", text(detail, R.id.orderno_id));
		assertEquals("选择车次：G101次 北京南-上海虹桥", text(detail, R.id.checi_id));
		assertEquals("配送方式：送餐到座", text(detail, R.id.assignmethod_id));
		assertEquals("支付方式：会员账户", text(detail, R.id.paymethod_id));
		assertEquals(2, ((ListView) detail.findViewById(R.id.productdetaillist_id)).getAdapter().getCount());
		assertEquals("－¥ 7.48", text(detail, R.id.youhuijine_id));
		assertEquals("¥ 86.02", text(detail, R.id.actualamount_id));
	}

	@Test
	public void payAnUnpaidOrder() {
		logIn(PHONE);
		mealOrder();
		// The countdown reads just under ten minutes at this time, hence the 09: prefix below.
		at("2025-03-10T10:05:00");
		tap(orders(myOrders()), 0, R.id.isNeedPay_id);
		MyOrderDetailPayActivity pay = startNext(MyOrderDetailPayActivity.class);
		// orderFlag is 1 here; the group order in the next test opens with 2.
		assertEquals("1", pay.getIntent().getStringExtra("orderFlag"));
		assertEquals("选择车次：D312次 南京南-杭州东", text(pay, R.id.checi_id));
		assertTrue(text(pay, R.id.countdown_id).startsWith("09:"));
		pay.findViewById(R.id.gopay_id).performClick();
		idle(100);
		// The password dialog appears after the pay click, and typing the right password closes
		// the pay screen.
		PayTest.type((PasswordView) ShadowDialog.getLatestDialog().findViewById(R.id.pwd_view), "123456");
		assertTrue(pay.isFinishing());
		// A newly opened list shows the order as paid, with its pay button gone.
		View paid = orders(myOrders()).getChildAt(0);
		assertEquals("已支付", text(paid, R.id.paymethod_id));
		assertEquals(View.GONE, paid.findViewById(R.id.isNeedPay_id).getVisibility());
	}

	/** A group order (orderType 9) is paid as one; an unpaid order past its countdown comes back expired. */
	@Test
	public void groupOrdersAndExpiredOrders() {
		logIn(PHONE);
		mealOrder();
		// The group order becomes row 0, ahead of the meal order, and opens the pay screen with
		// orderFlag 2.
		GroupOrderTest.groupOrder(PHONE);
		MyOrderListActivity list = myOrders();
		tap(orders(list), 0, R.id.isNeedPay_id);
		assertEquals("2", startNext(MyOrderDetailPayActivity.class).getIntent().getStringExtra("orderFlag"));

		// By 10:15 the meal order's countdown has run out, so paying is refused with a toast and
		// the screen closes.
		at("2025-03-10T10:15:00");
		tap(orders(list), 1, R.id.isNeedPay_id);
		MyOrderDetailPayActivity pay = startNext(MyOrderDetailPayActivity.class);
		assertEquals("已过期", text(pay, R.id.countdown_id));
		pay.findViewById(R.id.gopay_id).performClick();
		assertEquals("订单已过期，请重新下单", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		// The reopened list now marks the row as expired.
		assertEquals("已过期", text(orders(myOrders()).getChildAt(1), R.id.paymethod_id));
	}
}
