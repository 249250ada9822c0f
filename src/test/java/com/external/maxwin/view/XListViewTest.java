/*
 * Checks, on a Robolectric activity, that XListView puts its header row at position 0 so the
 * adapter's entries start at 1. It also checks that a downward drag reaches the refresh callback
 * and a footer click reaches the load-more callback, each with the id given at registration, and
 * that the footer stops calling once loading more is disabled.
 */
package com.external.maxwin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	@Test
	public void headerTakesPositionZeroAndPullAndFooterCallTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView listView = new XListView(activity, null);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b")));
		// Screens read list.get(position - 1): row 1 is the first entry.
		assertEquals("a", listView.getItemAtPosition(1));
		final List<String> calls = new ArrayList<String>();
		// The 7 passed with the listener comes back as the argument of both callbacks, which gives
		// "refresh7" and "more7".
		listView.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh(int id) {
				calls.add("refresh" + id);
			}

			public void onLoadMore(int id) {
				calls.add("more" + id);
			}
		}, 7);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		// A down at y=10 and an up at y=400 make a 390-pixel downward drag, which the final
		// assertion expects to trigger onRefresh.
		listView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		listView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
		// The footer's click loads more; a disabled footer does not.
		listView.getAdapter().getView(3, null, listView).performClick();
		// After disabling, the same footer click must add nothing to calls.
		listView.setPullLoadEnable(false);
		listView.getAdapter().getView(3, null, listView).performClick();
		assertEquals(Arrays.asList("refresh7", "more7"), calls);
		// Four rows: header at 0, "a" at 1, "b" at 2 and footer at 3, which is why getView(3)
		// above returns the footer.
		assertTrue(listView.getCount() == 4);
	}
}
