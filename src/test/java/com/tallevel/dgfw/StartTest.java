/*
 * Robolectric checks of the app's start: the splash screen hands over to the tab activity with the
 * home fragment, the four bottom tabs swap fragments, refresh goes back to home, the other main
 * screen builds, and a first back press only warns. Each test builds its activity with setup(),
 * acts through clicks or key events, and reads views, fragment visibility and the latest toast or
 * dialog from Robolectric's shadows.
 */
package com.tallevel.dgfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallevel.dgfw.activity.MainActivity;
import com.tallevel.dgfw.activity.MainFragmentActivity;
import com.tallevel.dgfw.activity.SplashAct;
import com.tallevel.dgfw.fragment.IndexFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

	@Test
	public void splashAnimatesThenOpensTheHomeTab() {
		// The image loader must already be initialised before the first activity is built; nothing
		// in this test sets it up.
		assertTrue(ImageLoader.getInstance().isInited());
		SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
		// Robolectric runs the 3 s splash animation while the screen becomes visible.
		assertTrue(splash.findViewById(R.id.image_loading).isShown());
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.zhezhao_id).getVisibility());

		idle(1000);
		MainFragmentActivity main = startNext(MainFragmentActivity.class);
		// The splash is expected to finish itself once it has opened the tab screen.
		assertTrue(splash.isFinishing());
		assertNull("an up-to-date app is offered no upgrade", ShadowDialog.getLatestDialog());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof IndexFragment);
		// Each of the four home tiles must be on screen, not merely inflated.
		for (int id : new int[] {R.id.index_trainorder, R.id.index_grouporder, R.id.index_globalpurchase, R.id.index_buyticket}) {
			assertTrue(main.findViewById(id).isShown());
		}
		assertTrue(((RadioButton) main.findViewById(R.id.btn_layout_home)).isChecked());
		// btns is read at indexes 0 to 3, so it must hold at least four buttons.
		for (int i = 0; i < 4; i++) {
			assertTrue(main.btns[i].isShown());
		}
	}

	@Test
	public void eachTabShowsItsFragmentAndHidesTheOthers() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.btn_layout_service).performClick();
		// A fragment transaction started by a click is not applied at once, so pending ones are
		// run before visibility is read; otherwise the old fragment could still count as visible.
		main.getSupportFragmentManager().executePendingTransactions();
		assertShown(main.trainServiceFragment, main.indexFragment);
		main.findViewById(R.id.btn_layout_yule).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		assertShown(main.amusementNewFragment, main.trainServiceFragment);
		main.findViewById(R.id.btn_layout_self).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		assertShown(main.selfFragment, main.amusementNewFragment);
		// Logged out, the self tab shows login prompts where the balance and discount would be,
		// and its list has seven rows.
		assertEquals("登录", ((TextView) main.findViewById(R.id.balance_text)).getText().toString());
		assertEquals("登录查看我的会员折扣", ((TextView) main.findViewById(R.id.zhekou_id)).getText().toString());
		assertEquals(7, ((ListView) main.findViewById(R.id.selfListview)).getAdapter().getCount());
		main.findViewById(R.id.btn_layout_home).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		assertShown(main.indexFragment, main.selfFragment);
	}

	@Test
	public void refreshShowsTheHomeTabAlone() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.btn_layout_self).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		// refresh() called from the self tab must bring the home fragment back and hide the self
		// fragment, just as a click on the home tab would.
		main.refresh();
		main.getSupportFragmentManager().executePendingTransactions();
		assertShown(main.indexFragment, main.selfFragment);
	}

	@Test
	public void theOtherMainScreenShowsItsButton() {
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(screen.findViewById(R.id.group_dinner_id).isShown());
	}

	@Test
	public void backOnceAsksForASecondPress() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// The first back press is expected to return false from onKeyDown and only show the toast
		// asking for a second press.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Checks one transition only: the new fragment is visible and the previous one hidden; the
	 * other two fragments are not looked at.
	 */
	private static void assertShown(Fragment shown, Fragment hidden) {
		assertTrue(shown.isVisible());
		assertFalse(hidden.isVisible());
	}
}
