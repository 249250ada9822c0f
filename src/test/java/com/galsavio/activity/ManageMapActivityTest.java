/*
 * Checks the small-map management screens against the test server. Maps are posted straight to the
 * server, and the list screens are then driven by clicks and load-more calls. One test goes from
 * the map list to the manage screen and deletes both maps, expecting a success toast. The other
 * taps top_setting before the screen is started, then checks ticking, deleting and that paging
 * restarts after a delete.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListAdapter;

import com.external.maxwin.view.XListView;
import com.galsavio.TestServer;
import com.galsavio.tufang.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageMapActivityTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	/**
	 * Blocks until the adapter shows the given number of maps plus its two extra entries, then
	 * returns the same list so calls can be chained.
	 */
	private static XListView shown(XListView list, int rows) {
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 2);
		return list;
	}

	@Test
	public void mySmallMapsAreAllSelectedAndDeleted() {
		String session = TestServer.signUp(RuntimeEnvironment.getApplication(), "13911000010", 1);
		for (String name : new String[] {"东苑", "西苑"}) {
			TestServer.post("web/tufun/smallMap/issueSmallMap", session, "buildingName", name, "mapMark", name + "北门",
					"lat", "30.65", "lng", "104.07", "region", "75");
		}
		DeleteMapActivity mine = Robolectric.buildActivity(DeleteMapActivity.class).setup().get();
		shown((XListView) mine.findViewById(R.id.lv_manage_map), 2);
		mine.findViewById(R.id.top_setting).performClick();

		// The manage screen is built from the intent the list screen started, so it receives
		// whatever extras that screen passed.
		ManageMapActivity manage = Robolectric.buildActivity(ManageMapActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		XListView list = shown((XListView) manage.findViewById(R.id.lv_manage_map), 2);
		// top_setting followed by the delete button must remove both maps, leaving only the two
		// extra entries.
		manage.findViewById(R.id.top_setting).performClick();
		manage.findViewById(R.id.btn_delete_map).performClick();
		shown(list, 0);
		assertTrue(ShadowToast.showedToast("删除成功"));
	}

	@Test
	public void earlySelectAllWaitsTicksShowAndPagingStartsAfreshAfterADelete() {
		String session = TestServer.signUp(RuntimeEnvironment.getApplication(), "13923240005", 1);
		for (int n = 0; n < 7; n++) {
			TestServer.post("web/tufun/smallMap/issueSmallMap", session, "buildingName", "南苑" + n, "mapMark", "南门",
					"lat", "30.65", "lng", "104.07", "region", "75");
		}
		ActivityController<ManageMapActivity> early = Robolectric.buildActivity(ManageMapActivity.class).create();
		// The tap happens after create but before start, before any maps have arrived.
		early.get().findViewById(R.id.top_setting).performClick();
		ManageMapActivity manage = early.start().resume().visible().get();
		// Five of the seven maps make up the first page, and load-more brings in all seven.
		final XListView list = shown((XListView) manage.findViewById(R.id.lv_manage_map), 5);
		manage.onLoadMore(0);
		shown(list, 7);
		list.getAdapter().getView(1, null, list).performClick();
		assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.cb_manage_map)).isChecked());
		final ListAdapter before = list.getAdapter();
		manage.findViewById(R.id.btn_delete_map).performClick();
		// Seven entries after the delete means five maps on a fresh first page. Eight entries
		// after load-more means six maps remain, so exactly one was deleted and the second page
		// was read from the new list.
		TestServer.waitFor(() -> list.getAdapter() != before && list.getAdapter().getCount() == 7);
		final ListAdapter first = list.getAdapter();
		manage.onLoadMore(0);
		TestServer.waitFor(() -> list.getAdapter() != first);
		assertEquals(8, list.getAdapter().getCount());
	}
}
