/*
 * End-to-end Robolectric tests of ordering food on a train against the stub HTTP server: choosing
 * a train, reading the menu, filling the cart, switching train, submitting, and the limits and
 * network failures on the way. The static helpers drive the screens as a user would and build on
 * each other: menu() opens the train dialog from the tab screen and returns the menu activity that
 * products(), tap() and filledOrder() then work on. Before each test start() replaces the shared
 * server and fixes its clock, so what depends on the day or hour (today's orders, arrival cutoffs)
 * is repeatable; at() moves that clock within a test.
 */
package com.tallevel.dgfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallevel.dgfw.activity.GroupDinnerReservegActivity;
import com.tallevel.dgfw.activity.MainFragmentActivity;
import com.tallevel.dgfw.activity.MyOrderDetailPayActivity;
import com.tallevel.dgfw.activity.RailOrderMenuMerchandiseActivity;
import com.tallevel.dgfw.activity.RailOrderShowOneMerchandiseDetail;
import com.tallevel.dgfw.activity.SubmitOrder;
import com.tallevel.dgfw.application.MyApplication;
import com.tallevel.dgfw.httpUtils.HttpGetUtil;
import com.tallevel.dgfw.pulltorefresh.PullToRefreshBase;
import com.tallevel.dgfw.service.PurchaseCartManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;

import stubserver.StubServer;

public class TrainOrderTest extends AppTest {

	@Before
	public void tenOClock() throws IOException {
		start();
	}

	/** Each test starts with the server's data as shipped, at ten o'clock. */
	static void start() throws IOException {
		// A new server replaces the old one so that orders submitted by earlier tests do not count
		// toward a phone's daily meal limit here.
		server.stop();
		server = StubServer.start(0);
		// The port is read back from the started server and put in the proxy port property, so the
		// app's HTTP requests reach this instance and not the one just stopped.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		at("2025-03-10T10:00:00");
	}

	/** Sets the server's clock (its syncTime, today's orders, pay countdowns). */
	static void at(String time) {
		ZoneId zone = ZoneId.systemDefault();
		// The clock is fixed, so server time stays at exactly this instant until at() is called
		// again; the text is read in the JVM's default zone.
		server.setClock(Clock.fixed(LocalDateTime.parse(time).atZone(zone).toInstant(), zone));
	}

	/** Logs in as LoginActivity1 does: the phone, then the user the server answers. */
	static void logIn(String phone) {
		MyApplication app = MyApplication.getInstance();
		app.setPhone(phone);
		app.setIsLogined(true);
		HttpGetUtil.refreshMyInfoOnThread(app);
		idle(100);
	}

	/** Taps a tile (or the switch button) and returns the train dialog the server's trains fill. */
	static Dialog trainDialog(Activity screen, int button) {
		screen.findViewById(button).performClick();
		idle(100);
		// The latest dialog is returned, so if the tap opened none, a dialog shown by an earlier
		// step would come back instead.
		return ShadowDialog.getLatestDialog();
	}

	/** Answers the train dialog: D (or G) and the number typed after it, then OK. */
	static void enter(Dialog dialog, boolean highspeed, String number) {
		// Passing false selects nothing: the dialog keeps whatever train type it had, which is why
		// pickATrain taps train_motor itself after choosing G.
		if (highspeed) {
			dialog.findViewById(R.id.train_highspeed).performClick();
		}
		((TextView) dialog.findViewById(R.id.drop_edit)).setText(number);
		dialog.findViewById(R.id.shure_id).performClick();
		idle(100);
	}

	/** From the home tile "列车点餐" to the menu of a D train. */
	static RailOrderMenuMerchandiseActivity menu(String number) {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		enter(trainDialog(main, R.id.index_trainorder), false, number);
		return startNext(RailOrderMenuMerchandiseActivity.class);
	}

	static ListView products(Activity menu) {
		// The product list sits inside a pull-to-refresh wrapper; its inner ListView is the one
		// whose adapter and rows the tests read.
		return (ListView) ((PullToRefreshBase<?>) menu.findViewById(R.id.right_listview)).getRefreshableView();
	}

	/** Taps a view of the list's row (rows are bound again after each change). */
	static void tap(AbsListView list, int row, int id) {
		idle(100);
		// getChildAt counts the list's current child views, which match adapter positions only
		// while the list has not scrolled.
		list.getChildAt(row).findViewById(id).performClick();
		idle(100);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	@Test
	public void pickATrain() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		Dialog dialog = trainDialog(main, R.id.index_trainorder);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.shure_id).performClick();
		assertEquals("请输入车次", ShadowToast.getTextOfLatestToast());
		((TextView) dialog.findViewById(R.id.drop_edit)).setText("312");
		// Typing 312 opens a popup of matching trains; the server's trains give two, and tapping
		// the second copies 3125 into the field.
		ListView suggestions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(2, suggestions.getAdapter().getCount());
		suggestions.getAdapter().getView(1, null, suggestions).performClick();
		assertEquals("3125", text(dialog.getWindow().getDecorView(), R.id.drop_edit));
		// As G3125 the train is refused as unsupported and the dialog stays open for another try.
		enter(dialog, true, "3125");
		assertEquals("该车次暂不支持服务", ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.train_motor).performClick();
		enter(dialog, false, "3125");
		assertFalse(dialog.isShowing());
		assertEquals("D3125次", text(startNext(RailOrderMenuMerchandiseActivity.class), R.id.title_1));
	}

	@Test
	public void openTheMenu() {
		RailOrderMenuMerchandiseActivity menu = menu("312");
		assertEquals("D312次", text(menu, R.id.title_1));
		ListView categories = (ListView) menu.findViewById(R.id.left_listview);
		assertEquals(3, categories.getAdapter().getCount());
		ListView products = products(menu);
		assertEquals(3, products.getAdapter().getCount());
		assertEquals("红烧牛肉饭", text(products.getChildAt(0), R.id.productName));
		assertEquals("45.00", text(products.getChildAt(0), R.id.productPrice));
		// The second category replaces the list with its two items; its first is a drink, which a
		// later test adds past the meal limit.
		categories.performItemClick(categories.getChildAt(1), 1, 1);
		idle(100);
		assertEquals(2, products.getAdapter().getCount());
		assertEquals("纯牛奶", text(products.getChildAt(0), R.id.productName));
		// 4 is the daily meal limit that the limit dialog names in the test on cart limits.
		assertEquals(4, PurchaseCartManager.getInstance().getMaxNumber());
	}

	@Test
	public void fillTheCart() {
		RailOrderMenuMerchandiseActivity menu = menu("312");
		ListView products = products(menu);
		// Row 0 costs 45.00 and row 1 40.00: two adds of row 0, one of row 1 and a minus on row 0
		// leave one of each, 2 items and 45 + 40 = 85.00.
		tap(products, 0, R.id.order_add);
		tap(products, 0, R.id.order_add);
		tap(products, 1, R.id.order_add);
		tap(products, 0, R.id.order_minus);
		assertEquals("1", text(products.getChildAt(0), R.id.order_count));
		assertEquals("共2份  总计  ¥85.00", text(menu, R.id.purchaseMoney));
		assertEquals("2", text(menu, R.id.shopping_cart_smallcircle));

		menu.findViewById(R.id.shoppingcart).performClick();
		ListView cart = (ListView) menu.findViewById(R.id.bottomListview);
		assertTrue(cart.isShown());
		// The cart lists items in the order they were added, so plus on its row 1 and minus on its
		// row 0 leave two of the 40.00 dish, 80.00, and the menu row shows the same count.
		tap(cart, 1, R.id.order_add);
		tap(cart, 0, R.id.order_minus);
		assertEquals("共2份  总计  ¥80.00", text(menu, R.id.purchaseMoney));
		assertEquals("2", text(products.getChildAt(1), R.id.order_count));
		menu.findViewById(R.id.cleanAllList).performClick();
		assertEquals("共0份  总计  ¥0.00", text(menu, R.id.purchaseMoney));
		assertFalse(cart.isShown());
	}

	@Test
	public void seeOneProduct() {
		RailOrderMenuMerchandiseActivity menu = menu("312");
		tap(products(menu), 1, R.id.pic_image_small);
		RailOrderShowOneMerchandiseDetail detail = startNext(RailOrderShowOneMerchandiseDetail.class);
		assertEquals("宫保鸡丁饭", text(detail, R.id.productName));
		assertEquals("包装：份装", text(detail, R.id.unit));
		assertEquals("40.00", text(detail, R.id.productPrice));
		// One goes in with addPurchaseCart and a second with order_add, so the footer reads 2 ×
		// 40.00 = 80.00 and the order screen counts 2.
		detail.findViewById(R.id.addPurchaseCart).performClick();
		detail.findViewById(R.id.order_add).performClick();
		assertEquals("2", text(detail, R.id.order_count));
		assertEquals("共2份  总计  ¥80.00", text(detail, R.id.purchaseMoney_detail));
		detail.findViewById(R.id.settleAccounts_detail2).performClick();
		SubmitOrder submit = startNext(SubmitOrder.class);
		assertEquals("共2份", text(submit, R.id.bottom_sum));
	}

	@Test
	public void switchTrainOrdersTheNewTrainOfTheNewDay() {
		RailOrderMenuMerchandiseActivity menu = menu("312");
		tap(products(menu), 0, R.id.order_add);
		// The clock moves to seven the next morning first, so the order on the new train carries
		// the next day's date, not the menu's first day.
		at("2025-03-11T07:00:00");
		enter(trainDialog(menu, R.id.switch_trainNo_id), true, "7");
		assertEquals("G7次", text(menu, R.id.title_1));
		// The switch empties the cart, dropping the dish added on D312.
		assertEquals("共0份  总计  ¥0.00", text(menu, R.id.purchaseMoney));
		assertEquals("番茄鸡蛋面", text(products(menu).getChildAt(0), R.id.productName));
		tap(products(menu), 0, R.id.order_add);
		menu.findViewById(R.id.settleAccounts).performClick();
		SubmitOrder submit = startNext(SubmitOrder.class);
		assertEquals("G7", submit.getIntent().getStringExtra("trainNo"));
		assertEquals("2025-03-11", submit.getIntent().getStringExtra("queryDate"));
		assertEquals("北京南", text(submit, R.id.subTitle_startStation));
	}

	/** A train whose menu has no category: its menu opens empty, and so does a switch to it. */
	@Test
	public void aTrainWithoutMenuOpensEmpty() {
		assertEquals(0, products(menu("5")).getAdapter().getCount());
		RailOrderMenuMerchandiseActivity menu = menu("312");
		enter(trainDialog(menu, R.id.switch_trainNo_id), false, "5");
		assertEquals("D5次", text(menu, R.id.title_1));
		assertEquals(0, products(menu).getAdapter().getCount());
	}

	/** A switch or an order without network says so, and the menu keeps its train and day. */
	@Test
	public void switchOrSubmitWithoutNetworkSaysSo() throws IOException {
		RailOrderMenuMerchandiseActivity menu = menu("312");
		at("2025-03-11T07:00:00");
		// The dialog opens while the server still runs; only its OK runs offline. It is final
		// because the anonymous Runnable reads it.
		final Dialog trains = trainDialog(menu, R.id.switch_trainNo_id);
		offline(new Runnable() {
			public void run() {
				enter(trains, false, "5");
			}
		});
		// The stopped server comes back and the clock returns to ten, so the order below can be
		// filled in online before its confirm is tapped offline.
		start();
		SubmitOrder submit = filledOrder(menu, "13912345678", 0);
		assertEquals("D312", submit.getIntent().getStringExtra("trainNo"));
		assertEquals("2025-03-10", submit.getIntent().getStringExtra("queryDate"));
		tapOffline(submit.findViewById(R.id.bottom_confirm));
	}

	/** Taps the button with the server gone: the progress dialog closes and the screen says so. */
	static void tapOffline(final View button) {
		offline(new Runnable() {
			public void run() {
				button.performClick();
			}
		});
	}

	/** Takes the step with the server gone: the progress dialog closes and the screen says so. */
	static void offline(Runnable step) {
		// The server is stopped before the step, so its requests fail; the latest dialog is then
		// taken to be the progress dialog the step opened, and it must be closed again.
		server.stop();
		step.run();
		idle(100);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void submit() {
		RailOrderMenuMerchandiseActivity menu = menu("312");
		tap(products(menu), 0, R.id.order_add);
		tap(products(menu), 1, R.id.order_add);
		menu.findViewById(R.id.settleAccounts).performClick();
		SubmitOrder submit = startNext(SubmitOrder.class);
		assertEquals("D312", text(submit, R.id.subTitle_trainNo));
		assertEquals("杭州东", text(submit, R.id.subTitle_endStation));
		assertEquals(2, ((ListView) submit.findViewById(R.id.orderListview)).getAdapter().getCount());
		// Confirm refuses in order: an empty phone first, then a missing delivery place;
		// deliverToMe with the seat dialog's default answer gives car 1, row 1, seat A.
		submit.findViewById(R.id.bottom_confirm).performClick();
		assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
		((TextView) submit.findViewById(R.id.edit_phoneNo)).setText("13912345678");
		submit.findViewById(R.id.bottom_confirm).performClick();
		assertEquals("请选择餐吧位置", ShadowToast.getTextOfLatestToast());
		submit.findViewById(R.id.deliverToMe).performClick();
		submit.findViewById(R.id.seat).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals("1车厢1排A列", text(submit, R.id.seat));
		submit.findViewById(R.id.bottom_confirm).performClick();
		idle(100);
		// A successful submit finishes the order screen, empties the cart and opens the pay
		// screen; the amount 85.0 is 45 + 40 for the two dishes.
		assertTrue(submit.isFinishing());
		assertEquals(0, PurchaseCartManager.getInstance().getMapTotalNumber());
		MyOrderDetailPayActivity pay = startNext(MyOrderDetailPayActivity.class);
		assertEquals("1", pay.getIntent().getStringExtra("orderFlag"));
		assertEquals("选择车次：D312次 南京南-杭州东", text(pay, R.id.checi_id));
		assertEquals("配送方式：送餐到座", text(pay, R.id.assignmethod_id));
		assertEquals("¥ 85.0", text(pay, R.id.actualamount_id));
		assertEquals(2, ((ListView) pay.findViewById(R.id.productdetaillist_id)).getAdapter().getCount());
	}

	/** The cart: a product's maxQty, then the daily limit of meals (drinks don't count), its dialog once. */
	@Test
	public void cartRefusesBeyondAProductsMaxAndTheDailyLimitOfMeals() {
		RailOrderMenuMerchandiseActivity menu = menu("312");
		ListView products = products(menu);
		// Row 0 allows two: the third add gets the product-limit toast and the count stays 2.
		for (int i = 0; i < 3; i++) {
			tap(products, 0, R.id.order_add);
		}
		assertEquals("已达到该产品的数量限制", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(products.getChildAt(0), R.id.order_count));
		// Two of row 1 make 2 + 2 = 4 meals, the limit, still without an alert; the first add of
		// row 2 would be the fifth and opens the limit dialog.
		tap(products, 1, R.id.order_add);
		tap(products, 1, R.id.order_add);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		tap(products, 2, R.id.order_add);
		Dialog limit = ShadowDialog.getLatestDialog();
		assertTrue(text(limit.getWindow().getDecorView(), R.id.showmessage).contains("每天限点4份餐食"));
		limit.findViewById(R.id.close).performClick();
		// The second refused add shows no dialog, and row 2 never gets a count, so its count view
		// stays GONE.
		tap(products, 2, R.id.order_add);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, products.getChildAt(2).findViewById(R.id.order_count).getVisibility());
		ListView categories = (ListView) menu.findViewById(R.id.left_listview);
		// A drink from the second category is still accepted: 5 items at 2 × 45 + 2 × 40 + 8 =
		// 178.00, which makes the drink 8.00.
		categories.performItemClick(categories.getChildAt(1), 1, 1);
		tap(products, 0, R.id.order_add);
		assertEquals("共5份  总计  ¥178.00", text(menu, R.id.purchaseMoney));
	}

	/** The limit counts what the phone ordered today: the menu of a logged-in user, and the server at submit. */
	@Test
	public void dailyLimitCountsThePhonesOrdersOfTheDay() {
		String phone = "15900000001";
		// Logged out, the menu knows no past orders: rows 0, 0, 1 submit 3 meals, and the next two
		// are refused only at submit, where the server counts 3 + 2 = 5 over 4 and no pay screen
		// starts.
		order(menu("312"), phone, 0, 0, 1);
		startNext(MyOrderDetailPayActivity.class);
		order(menu("312"), phone, 1, 1);
		Dialog limit = ShadowDialog.getLatestDialog();
		assertTrue(limit.isShowing());
		assertTrue(text(limit.getWindow().getDecorView(), R.id.showmessage).contains("每天限点4份餐食"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Logged in, the menu counts the phone's 3 meals, so only one more add is accepted; on the
		// next day the count starts over and row 0 takes two, its own maximum.
		logIn(phone);
		RailOrderMenuMerchandiseActivity menu = menu("312");
		tap(products(menu), 0, R.id.order_add);
		tap(products(menu), 0, R.id.order_add);
		assertEquals("1", text(products(menu).getChildAt(0), R.id.order_count));
		at("2025-03-11T10:00:00");
		menu = menu("312");
		tap(products(menu), 0, R.id.order_add);
		tap(products(menu), 0, R.id.order_add);
		assertEquals("2", text(products(menu).getChildAt(0), R.id.order_count));
	}

	/** Adds the given rows of the first category and submits them for pickup in car 13. */
	static void order(RailOrderMenuMerchandiseActivity menu, String phone, int... rows) {
		filledOrder(menu, phone, rows).findViewById(R.id.bottom_confirm).performClick();
		idle(100);
	}

	/** The order screen of those rows, filled in and not yet submitted. */
	static SubmitOrder filledOrder(RailOrderMenuMerchandiseActivity menu, String phone, int... rows) {
		for (int row : rows) {
			tap(products(menu), row, R.id.order_add);
		}
		menu.findViewById(R.id.settleAccounts).performClick();
		SubmitOrder submit = startNext(SubmitOrder.class);
		((TextView) submit.findViewById(R.id.edit_phoneNo)).setText(phone);
		// coach9_16 supplies the delivery place that confirm otherwise refuses, as the submit test
		// shows.
		submit.findViewById(R.id.coach9_16).performClick();
		return submit;
	}

	/**
	 * Meals stop 30 minutes before the train's arrival (the next morning's for a night train);
	 * a group booking is made in advance.
	 */
	@Test
	public void trainAboutToArriveTakesGroupBookingsOnly() {
		at("2025-03-10T23:20:00");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		Dialog dialog = trainDialog(main, R.id.index_trainorder);
		enter(dialog, false, "3125");
		assertEquals("该车次即将或已经到达终点，暂不提供餐食售卖服务", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		enter(dialog, false, "2285");
		assertEquals("D2285次", text(startNext(RailOrderMenuMerchandiseActivity.class), R.id.title_1));
		// The same train entered from the group tile opens the group booking screen instead of
		// being refused.
		enter(trainDialog(main, R.id.index_grouporder), false, "3125");
		startNext(GroupDinnerReservegActivity.class);
	}
}
