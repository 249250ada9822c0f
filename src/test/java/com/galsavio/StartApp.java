/*
 * Starts the server replacement once, opens the main screen through SmallMapFragmentTest.start(),
 * then reads the five bottom tab labels and prints a summary of the first screen. The summary
 * holds the server address, the labels, which tab is selected and the pager page, and for the map
 * tab the city, the stored region code, the advert count and the number of small-map overlays.
 */
package com.galsavio;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.galsavio.activity.MainActivity;
import com.galsavio.fragment.SmallMapFragmentTest;
import com.galsavio.tufang.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (mvn -B -q test -Dtest=StartApp): starts the server replacement, opens the main
 * window under Robolectric against it, lets the first requests finish and prints the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@BeforeClass
	public static void startServer() {
		// Runs once for the class, so the main screen below talks to an already running
		// replacement.
		TestServer.start();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void start() {
		MainActivity main = SmallMapFragmentTest.start();
		View map = SmallMapFragmentTest.tab(main, 0).getView();
		int[] tabs = {R.id.one_text, R.id.two_text, R.id.three_text, R.id.four_text, R.id.five_text};
		StringBuilder labels = new StringBuilder();
		String selected = "";
		for (int i = 0; i < tabs.length; i++) {
			// Labels are joined with " | " and no separator comes before the first one, giving "L1
			// | L2 | … | L5".
			labels.append(i == 0 ? "" : " | ").append(text(main.getWindow().getDecorView(), tabs[i]));
			// A tab whose text colour is opaque white (0xFFFFFFFF) counts as selected. If several
			// match, the last one wins, and if none match, selected stays "".
			if (((TextView) main.findViewById(tabs[i])).getCurrentTextColor() == 0xFFFFFFFF) {
				// Tabs are numbered from 1 here, so the tab at index 0 prints as "1 " followed by
				// its label.
				selected = (i + 1) + " " + text(main.getWindow().getDecorView(), tabs[i]);
			}
		}
		System.out.println("图房 started against the server replacement at " + TestServer.server.baseUrl());
		System.out.println("tabs: " + labels);
		System.out.println("selected tab: " + selected + " (page " + ((ViewPager) main.findViewById(R.id.ViewPager)).getCurrentItem() + ")");
		// The region code comes from the "userLocation" preferences and prints as "null" when it
		// was never stored.
		System.out.println("map tab: city " + text(map, R.id.loc_city_name) + " (code "
				+ main.getSharedPreferences("userLocation", Context.MODE_PRIVATE).getString("region", null) + "), adverts "
				+ ((ViewPager) map.findViewById(R.id.viewpager_life)).getAdapter().getCount() + ", small-map markers "
				+ ((MapView) map.findViewById(R.id.bMapView)).getMap().overlays.size());
	}
}
