/*
 * Drives the city picker against the server replacement. The first test opens it from the city
 * name on main tab 3 and checks the letter grouping and the first row. It then picks that row and
 * checks that the picker closes, all four city tabs relabel, the stored region changes and both
 * maps recentre. The second test opens the picker directly and checks that a row reused for a
 * mid-group entry hides its letter header.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.galsavio.TestServer;
import com.galsavio.adapter.ClientAdapter;
import com.galsavio.fragment.SmallMapFragmentTest;
import com.galsavio.tufang.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {

	@BeforeClass
	public static void startServer() {
		// Runs once per class; both tests share the one replacement.
		TestServer.start();
	}

	@Test
	public void pickingACityFromTheListMovesAllFourCityTabs() {
		final MainActivity main = SmallMapFragmentTest.start();
		// Tab 3's city label opens the picker, and the intent it started is consumed on the next
		// line to build CityListActivity.
		SmallMapFragmentTest.tab(main, 3).getView().findViewById(R.id.loc_city_name).performClick();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("当前城市：成都", ((TextView) cities.findViewById(R.id.tv_current_city)).getText().toString());
		final ListView list = (ListView) cities.findViewById(R.id.lv_city);
		// The city list adapter is set only after the server reply arrives; waitFor keeps running
		// the main looper until then.
		TestServer.waitFor(() -> list.getAdapter() != null);

		ClientAdapter adapter = (ClientAdapter) list.getAdapter();
		List<String> letters = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			letters.add(adapter.getItem(i).headerLetter);
			if (adapter.getItem(i).cityName.equals("重庆")) {
				// The row for 重庆 must carry the header letter C.
				assertEquals("C", adapter.getItem(i).headerLetter);
			}
		}
		List<String> sorted = new ArrayList<String>(letters);
		Collections.sort(sorted);
		// Comparing with a sorted copy proves the letters never decrease, so each letter forms one
		// contiguous group.
		assertEquals(sorted, letters);
		View first = adapter.getView(0, null, list);
		assertEquals("北京", ((TextView) first.findViewById(R.id.tv_city_name)).getText().toString());
		assertEquals("B", ((TextView) first.findViewById(R.id.tv_header)).getText().toString());

		// Clicking row 0 (北京) must finish the picker and spread the choice to the main screen.
		list.performItemClick(first, 0, 0);
		assertTrue(cities.isFinishing());
		// Only pages 0 to 3 carry a loc_city_name label; page 4 is not checked.
		for (int page = 0; page < 4; page++) {
			TextView name = (TextView) SmallMapFragmentTest.tab(main, page).getView().findViewById(R.id.loc_city_name);
			assertEquals("北京", name.getText().toString());
		}
		assertEquals("131", main.getSharedPreferences("userLocation", Context.MODE_PRIVATE).getString("region", null));
		final MapView map = (MapView) SmallMapFragmentTest.tab(main, 0).getView().findViewById(R.id.bMapView);
		final MapView agents = (MapView) SmallMapFragmentTest.tab(main, 3).getView().findViewById(R.id.agent_map);
		// Both maps move asynchronously, so the test waits until each target latitude is within
		// 1e-6 of 39.915119.
		TestServer.waitFor(() -> Math.abs(map.getMap().getMapStatus().target.latitude - 39.915119) < 1e-6
				&& Math.abs(agents.getMap().getMapStatus().target.latitude - 39.915119) < 1e-6);
	}

	@Test
	public void aRecycledRowInsideALetterGroupShowsNoHeader() {
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, new Intent().putExtra("CITYNAME", "成都")).setup().get();
		final ListView list = (ListView) cities.findViewById(R.id.lv_city);
		TestServer.waitFor(() -> list.getAdapter() != null);
		ClientAdapter adapter = (ClientAdapter) list.getAdapter();
		// Row 0 always heads its group, so the search starts at 1 and stops at the first row
		// sharing the previous row's letter. It would run past the end if no group had two rows.
		int inGroup = 1;
		while (!adapter.getItem(inGroup).headerLetter.equals(adapter.getItem(inGroup - 1).headerLetter)) {
			inGroup++;
		}
		// The row is built for position 0 with a visible header, then reused for the mid-group
		// position, which must set the header to GONE instead of leaving it shown.
		View row = adapter.getView(0, null, list);
		adapter.getView(inGroup, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.tv_header).getVisibility());
	}
}
