/*
 * Tests the main screen, built fresh before each test, against the server replacement started once
 * per class. After each test, settle() waits until no request is left running so no reply reaches
 * a later test. selected() treats a tab as chosen when its icon was created from the expected
 * resource and its label is opaque white. The tests check the five pages and the initial state,
 * tab switching with the taxi web page, and the two-press back exit.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavio.TestServer;
import com.galsavio.TuFangAPP;
import com.galsavio.adapter.MainViewpagerAdapter;
import com.galsavio.fragment.AgentFragment;
import com.galsavio.fragment.BuyHouseFragment;
import com.galsavio.fragment.RentHouseFragment;
import com.galsavio.fragment.SmallMapFragment;
import com.galsavio.fragment.TravelFragment;
import com.galsavio.tufang.R;
import com.galsavio.view.NoScrollViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity main;

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Before
	public void setUp() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Without settling, replies still on AQuery's threads could arrive during the next test.
		TestServer.settle();
	}

	/**
	 * Both conditions must hold: the icon was created from selectedIcon and the label colour is
	 * 0xFFFFFFFF (opaque white).
	 */
	private boolean selected(int img, int text, int selectedIcon) {
		return shadowOf(((ImageView) main.findViewById(img)).getDrawable()).getCreatedFromResId() == selectedIcon
				&& ((TextView) main.findViewById(text)).getCurrentTextColor() == 0xFFFFFFFF;
	}

	@Test
	public void startsWithFivePagesAndTheMapTabSelected() {
		NoScrollViewPager pager = (NoScrollViewPager) main.findViewById(R.id.ViewPager);
		MainViewpagerAdapter adapter = (MainViewpagerAdapter) pager.getAdapter();
		assertEquals(5, adapter.getCount());
		assertTrue(adapter.getItem(0) instanceof SmallMapFragment && adapter.getItem(1) instanceof BuyHouseFragment
				&& adapter.getItem(2) instanceof RentHouseFragment && adapter.getItem(3) instanceof AgentFragment
				&& adapter.getItem(4) instanceof TravelFragment);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("微地图", ((TextView) main.findViewById(R.id.one_text)).getText().toString());
		// At start only the first tab shows its selected look; the second is checked to be
		// unselected.
		assertTrue(selected(R.id.one_img, R.id.one_text, R.drawable.nav_bottom_iocn_weiditu_disabled));
		assertFalse(selected(R.id.two_img, R.id.two_text, R.drawable.nav_bottom_iocn_maifang_disabled));
		// The new main screen must be in the app's list of open activities, which the back-exit
		// test relies on.
		assertTrue(TuFangAPP.activitys.contains(main));
	}

	@Test
	public void tabsSwitchPagesAndBackTwiceClosesEveryScreen() {
		NoScrollViewPager pager = (NoScrollViewPager) main.findViewById(R.id.ViewPager);
		// Tab five maps to page index 4, since pages count from 0.
		main.findViewById(R.id.framelayout_five).performClick();
		assertEquals(4, pager.getCurrentItem());
		assertTrue(selected(R.id.five_img, R.id.five_text, R.drawable.nav_bottom_iocn_didichuxing_disabled));
		assertFalse(selected(R.id.one_img, R.id.one_text, R.drawable.nav_bottom_iocn_weiditu_disabled));
		WebView web = (WebView) ((MainViewpagerAdapter) pager.getAdapter()).getItem(4).getView().findViewById(R.id.webview_didi);
		// Opening the taxi tab makes its web view load the taxi page URL.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://webapp.diditaxi.com.cn/?maptype=wgs"));
		main.findViewById(R.id.framelayout_three).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(selected(R.id.three_img, R.id.three_text, R.drawable.nav_bottom_iocn_zufang_disable));

		// The first back press only shows a toast and keeps main open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second press must finish every activity in the app's list, not only main.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		for (Activity a : TuFangAPP.activitys) {
			assertTrue(a.isFinishing());
		}
	}
}
