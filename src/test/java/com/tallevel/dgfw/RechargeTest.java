/*
 * Covers account recharge as reached from the me tab: choosing a tier, completing the identity,
 * setting the pay password, paying and viewing the history. The server is restarted before each
 * test because identities, pay passwords and recharges change there. The tests log in fixed
 * accounts whose server records differ: one is complete with a pay password, while the others
 * still lack an identity or a pay password, so the confirm button leads each one down a different
 * path.
 */
package com.tallevel.dgfw;

import static com.tallevel.dgfw.LoginTest.meTab;
import static com.tallevel.dgfw.PayTest.toast;
import static com.tallevel.dgfw.PayTest.type;
import static com.tallevel.dgfw.TrainOrderTest.logIn;
import static com.tallevel.dgfw.TrainOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.tallevel.dgfw.activity.AccountRecharge;
import com.tallevel.dgfw.cordova.plugin.WXPayPlugin;
import com.tallevel.dgfw.activity.RechargeNote;
import com.tallevel.dgfw.application.MyApplication;
import com.tallevel.dgfw.pulltorefresh.PullToRefreshBase;
import com.tallevel.dgfw.widget.PasswordView;
import com.tallevel.dgfw.widget.SetPasswordAgainDialog;
import com.tallevel.dgfw.widget.SetPasswordDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RechargeTest extends AppTest {

	/** Identity complete, pay password 123456. */
	private static final String PAYER = "13800138000";

	/** Each test starts from the server's data: identities, pay passwords and recharges change here. */
	@Before
	public void freshServer() throws Exception {
		// Stopping first discards whatever an earlier test changed on the server.
		stopServer();
		startServer();
	}

	@Test
	public void theTiersShowAndOneMustBeChosen() {
		AccountRecharge recharge = recharge(PAYER);
		GridView grid = (GridView) recharge.findViewById(R.id.gview);
		// Six tiers in three columns make two rows.
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals(3, grid.getNumColumns());
		assertEquals("100元", text(grid.getChildAt(1), R.id.textTop));
		assertEquals("送5元", text(grid.getChildAt(1), R.id.textBottom));
		// Confirming without a chosen tier only shows a toast.
		recharge.findViewById(R.id.confirmation).performClick();
		assertEquals("请选择充值金额", toast());
		choose(recharge, 1);
		int selected = recharge.getResources().getColor(R.color.recharge_item_selected);
		// The chosen tier takes the selected colour, and the others keep a different one.
		assertEquals(selected, ((ColorDrawable) grid.getChildAt(1).getBackground()).getColor());
		assertTrue(selected != ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());
	}

	@Test
	public void theIdentityIsCompletedFirst() {
		// This account has no identity on record, so confirming opens the identity dialog first.
		AccountRecharge recharge = recharge("15900000001");
		choose(recharge, 0);
		recharge.findViewById(R.id.confirmation).performClick();
		Dialog identity = ShadowDialog.getLatestDialog();
		identity.findViewById(R.id.ok_btn).performClick();
		// With both fields empty, the ID number is the first thing reported.
		assertEquals("身份证号码不能为空", toast());
		((EditText) identity.findViewById(R.id.edit_name)).setText("张三");
		((EditText) identity.findViewById(R.id.edit_cardid)).setText("11010119900101123X");
		identity.findViewById(R.id.ok_btn).performClick();
		// After the server accepts the identity, the flow moves on to setting a pay password, and
		// the cached user marks the identity complete as "1".
		idle(800);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SetPasswordDialog);
		assertEquals("1", MyApplication.getInstance().getUser_2().getIdCompletion());
	}

	@Test
	public void thePayPasswordIsSetTwiceAlike() {
		// This account has an identity but no pay password, so confirming goes straight to setting
		// one.
		AccountRecharge recharge = recharge("15900000002");
		choose(recharge, 0);
		recharge.findViewById(R.id.confirmation).performClick();
		// Six digits complete the entry and open the confirmation dialog.
		type(password(), "123456");
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again instanceof SetPasswordAgainDialog);
		type(password(), "654321");
		assertEquals("密码不一致", toast());
		// A mismatch clears the entry and keeps the confirmation dialog open.
		assertEquals("", password().getStrPassword());
		// Going back returns to the first password dialog, so the password is entered twice again.
		again.findViewById(R.id.back_btn).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof SetPasswordDialog);
		type(password(), "123456");
		type(password(), "123456");
		// Matching entries set the app's flag and the user's hasPayPassword to 1.
		assertTrue(MyApplication.getInstance().isPayPsd());
		assertEquals(1, MyApplication.getInstance().getUser_2().getHasPayPassword());
	}

	@Test
	public void aRechargeStaysUnpaidWithTheBillingStandIns() {
		AccountRecharge recharge = recharge(PAYER);
		choose(recharge, 1);
		recharge.findViewById(R.id.confirmation).performClick();
		idle(800);
		// The default payment method fails with a toast, but the attempt is still recorded.
		assertEquals("支付失败", toast());
		// The second payment method is used for the next attempt; its plugin records the order
		// type "1".
		recharge.findViewById(R.id.weixin_id).performClick();
		choose(recharge, 0);
		recharge.findViewById(R.id.confirmation).performClick();
		idle(1500);
		assertEquals("1", WXPayPlugin.optType);
		recharge.findViewById(R.id.recharge__note).performClick();
		GridView records = history();
		// Both attempts are listed newest first (the 50 tier, then the 100 one) and unpaid, and
		// the balance is unchanged.
		assertEquals(2, records.getAdapter().getCount());
		assertEquals("充值 ¥50 未到账", text(records.getChildAt(0), R.id.recharge_amt_id));
		assertEquals("充值 ¥100 未到账", text(records.getChildAt(1), R.id.recharge_amt_id));
		assertEquals("200.00", MyApplication.getInstance().getUser_2().getBalance());
	}

	@Test
	public void noRechargesShowsTheEmptyHistory() {
		recharge("15900000001").findViewById(R.id.recharge__note).performClick();
		RechargeNote note = startNext(RechargeNote.class);
		idle(500);
		// An account without recharges shows the empty view and its text.
		assertTrue(note.findViewById(R.id.empty_tv).isShown());
		assertEquals("暂无充值记录", text(note, R.id.empty_tv));
	}

	@Test
	public void historyWithoutNetworkSaysSo() {
		recharge(PAYER).findViewById(R.id.recharge__note).performClick();
		// The history is opened through TrainOrderTest.offline, as the other no-network tests are.
		TrainOrderTest.offline(new Runnable() {
			public void run() {
				startNext(RechargeNote.class);
			}
		});
	}

	/** The me tab's "账户充值" row, with the tiers loaded. */
	private static AccountRecharge recharge(String phone) {
		logIn(phone);
		ListView rows = (ListView) meTab().findViewById(R.id.selfListview);
		// Row 0 of the me tab's list opens the recharge screen.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		AccountRecharge recharge = startNext(AccountRecharge.class);
		// Gives the tiers time to load from the server.
		idle(500);
		return recharge;
	}

	private static void choose(AccountRecharge recharge, int tier) {
		GridView grid = (GridView) recharge.findViewById(R.id.gview);
		// Position and child view must match; the idle lets the selection redraw.
		grid.performItemClick(grid.getChildAt(tier), tier, tier);
		idle(100);
	}

	private static PasswordView password() {
		// Reads whichever password dialog is on top.
		return (PasswordView) ShadowDialog.getLatestDialog().findViewById(R.id.pwd_view);
	}

	private static GridView history() {
		RechargeNote note = startNext(RechargeNote.class);
		idle(500);
		// The history grid sits inside a pull-to-refresh wrapper, whose refreshable view holds the
		// records.
		return (GridView) ((PullToRefreshBase<?>) note.findViewById(R.id.gridview_recharge_id)).getRefreshableView();
	}
}
