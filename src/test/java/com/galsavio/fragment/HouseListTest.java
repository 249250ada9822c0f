/*
 * Tests the buy and rent list tabs of MainActivity, pager pages 1 and 2, against the test server.
 * The first test seeds houses in region 289, then switches city with an OnChangeCityEvent. It
 * pages through the list five rows at a time, opens a house's details, and follows the rent tab's
 * hotel image into a WebView. The second test rebuilds each tab and posts a city change before its
 * categories reload. It then destroys the activity, posts another change, and checks that nothing
 * is logged at error level under the Event tag. Each test sets the main field before calling tab.
 */
package com.galsavio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.external.maxwin.view.XListView;
import com.galsavio.TestServer;
import com.galsavio.activity.HotelWebViewActivity;
import com.galsavio.activity.HouseDetailsActivity;
import com.galsavio.activity.HouseSeed;
import com.galsavio.activity.MainActivity;
import com.galsavio.adapter.MainViewpagerAdapter;
import com.galsavio.event.OnChangeCityEvent;
import com.galsavio.tufang.R;

import de.greenrobot.event.EventBus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HouseListTest {

	private MainActivity main;

	@BeforeClass
	public static void start() {
		TestServer.start();
	}

	/**
	 * Clicks the bottom-bar button first so the pager shows that page, then takes the page's
	 * fragment from the pager's adapter.
	 */
	private Fragment tab(int index, int button) {
		main.findViewById(button).performClick();
		return ((MainViewpagerAdapter) ((ViewPager) main.findViewById(R.id.ViewPager)).getAdapter()).getItem(index);
	}

	@Test
	public void aCityChangeListsItsHousesFiveAPageAndAShortPageEndsLoadMore() throws Exception {
		// Six ordinary houses and one office building, all in region 289. The list read below ends
		// up with six houses, so the building with housingType 8 is not expected among them.
		String session = HouseSeed.agent("13948370001");
		for (int i = 1; i <= 6; i++) {
			HouseSeed.house(session, "buildingName", "浦江苑" + i, "region", "289");
		}
		HouseSeed.house(session, "buildingName", "浦江写字楼", "region", "289", "housingType", "8");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment buy = tab(1, R.id.framelayout_two);
		final RadioGroup tabs = (RadioGroup) buy.getView().findViewById(R.id.rg_nav_content);
		// Four category buttons have to arrive from the server before the city changes.
		TestServer.waitFor(() -> tabs.getChildCount() == 4);
		assertEquals("住宅", ((TextView) tabs.getChildAt(0)).getText().toString());

		EventBus.getDefault().post(new OnChangeCityEvent("上海", "289"));
		assertEquals("上海", ((TextView) buy.getView().findViewById(R.id.loc_city_name)).getText().toString());
		assertTrue(main.getSupportFragmentManager().getFragments().contains(buy));
		XListView list = null;
		// Null entries are skipped because the support library's fragment list can hold them. The
		// child list with category_id 2 is the one read below.
		for (Fragment f : buy.getChildFragmentManager().getFragments()) {
			if (f != null && f.getArguments().getInt("category_id") == 2) {
				list = (XListView) f.getView().findViewById(R.id.house_list);
			}
		}
		final XListView houses = list;
		// 5 + 2 means a first page of five houses plus two extra rows. That is why the newest
		// house, 浦江苑6, is read at position 1.
		TestServer.waitFor(() -> houses.getAdapter() != null && houses.getCount() == 5 + 2);
		assertEquals("浦江苑6", ((TextView) houses.getAdapter().getView(1, null, houses).findViewById(R.id.buiding_name)).getText().toString());
		// Clicking the last row, the footer, asks for the next page. The second page holds only
		// the sixth house; a page shorter than five hides the footer hint and ends load more.
		houses.getAdapter().getView(houses.getCount() - 1, null, houses).performClick();
		TestServer.waitFor(() -> houses.getCount() == 6 + 2);
		assertEquals("浦江苑1", ((TextView) houses.getAdapter().getView(6, null, houses).findViewById(R.id.buiding_name)).getText().toString());
		assertEquals(View.GONE, houses.findViewById(R.id.xlistview_footer_hint).getVisibility());

		// Position 6 is the oldest house, 浦江苑1. Its details intent must carry a positive id.
		houses.performItemClick(houses.getAdapter().getView(6, null, houses), 6, 6);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(HouseDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertTrue(details.getIntExtra("id", 0) > 0);

		Fragment rent = tab(2, R.id.framelayout_three);
		rent.getView().findViewById(R.id.img_hotel).performClick();
		Intent hotel = shadowOf(main).getNextStartedActivity();
		assertEquals(HotelWebViewActivity.class.getName(), hotel.getComponent().getClassName());
		WebView web = (WebView) Robolectric.buildActivity(HotelWebViewActivity.class, hotel).setup().get().findViewById(R.id.webview_didi);
		// The hotel page must load from the expected site with file access turned off.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://m.ly.com/hotel/"));
		assertEquals(false, web.getSettings().getAllowFileAccess());
	}

	@Test
	public void rebuiltTabsListEachCategoryOnceAndNoCityChangeBreaksAHandler() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
		FragmentManager fm = main.getSupportFragmentManager();
		for (int i = 1; i <= 2; i++) {
			// i = 1 is the buy tab behind framelayout_two and i = 2 the rent tab behind
			// framelayout_three.
			final Fragment f = tab(i, i == 1 ? R.id.framelayout_two : R.id.framelayout_three);
			TestServer.waitFor(() -> ((RadioGroup) f.getView().findViewById(R.id.rg_nav_content)).getChildCount() == 4);
			fm.beginTransaction().detach(f).commitNow();
			fm.beginTransaction().attach(f).commitNow();
			// The city changes before the rebuilt view has its categories.
			EventBus.getDefault().post(new OnChangeCityEvent("上海", "289"));
			final RadioGroup tabs = (RadioGroup) f.getView().findViewById(R.id.rg_nav_content);
			// The test waits for any category and then requires exactly four, which shows the
			// rebuilt view gets each category once even with a city change in between.
			TestServer.waitFor(() -> tabs.getChildCount() > 0);
			assertEquals(4, tabs.getChildCount());
		}
		screen.pause().stop().destroy();
		EventBus.getDefault().post(new OnChangeCityEvent("北京", "131"));
		// EventBus logs under the Event tag, so an error entry there would mean a subscriber
		// failed on the event posted after the activity was destroyed.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Event")) {
			assertTrue(item.msg, item.type != Log.ERROR);
		}
	}
}
