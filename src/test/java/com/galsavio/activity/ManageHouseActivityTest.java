/*
 * Drives the agent's house-management screen against the local test server, seeding listings
 * through HouseSeed and then checking the list, the counters and the intents the screen starts.
 * The first test takes one session through four steps: opening details, bumping a listing to the
 * top, deleting every listing, then opening the wallet and publish pages. The second test checks
 * that ticks stay with their houses when row views are reused, and that load-more starts again
 * from the first page after a delete. The list's adapter holds two entries beyond the listings, so
 * a count of 4 means two houses.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.external.maxwin.view.XListView;
import com.galsavio.TestServer;
import com.galsavio.protocol.HOUSING;
import com.galsavio.tufang.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ManageHouseActivityTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	/**
	 * Returns the class name of the next activity the given one started. Robolectric's
	 * getNextStartedActivity removes that intent from its queue, so each call sees the next start.
	 * If nothing was started, the null intent makes this throw.
	 */
	static String started(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void agentBumpsDeletesAllAndOpensDetailsWalletAndPublish() throws Exception {
		final String session = HouseSeed.agent("13911000005");
		HouseSeed.house(session, "buildingName", "一号楼");
		int second = HouseSeed.house(session, "buildingName", "二号楼");
		final ManageHouseActivity manage = Robolectric.buildActivity(ManageHouseActivity.class).setup().get();
		final XListView list = (XListView) manage.findViewById(R.id.lv_manage_house);
		final TextView refresh = (TextView) manage.findViewById(R.id.tv_refresh_count);
		final TextView issue = (TextView) manage.findViewById(R.id.tv_issue_count);
		// Waits for the asynchronous load: 4 entries are the two seeded houses plus the list's two
		// extra entries.
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertEquals("10 28", refresh.getText() + " " + issue.getText());
		// Position 1 is the first house row, and it holds the house created second, so the newest
		// listing comes first.
		list.performItemClick(null, 1, 0);
		Intent details = shadowOf(manage).getNextStartedActivity();
		assertEquals(second, details.getIntExtra("id", 0));
		assertEquals(1, details.getIntExtra("MYHOSUE", 0));

		manage.findViewById(R.id.ll_refresh).performClick();
		// In refresh mode the row at position 2 is the older house, and tapping it picks that
		// house to be bumped.
		list.getAdapter().getView(2, null, list).performClick();
		final ListAdapter before = list.getAdapter();
		manage.findViewById(R.id.btn_refresh).performClick();
		// Passes only once the adapter has been replaced and the server reports refreshCount 9,
		// one below the 10 shown at the start.
		TestServer.waitFor(() -> list.getAdapter() != before
				&& TestServer.post("web/tufun/housing/getHousingManagerList", session).optInt("refreshCount") == 9);
		if (!"9".equals(refresh.getText().toString())) {
			// the page came back before the bump: pull to refresh
			final ListAdapter stale = list.getAdapter();
			manage.onRefresh(0);
			TestServer.waitFor(() -> list.getAdapter() != stale);
		}
		assertEquals("9", refresh.getText().toString());
		// After the bump the older house sits at the top of the list.
		assertEquals("一号楼", ((HOUSING) list.getAdapter().getItem(1)).buildingName);

		// Two taps on top_setting come before the delete. The issue counter then rises from 28 to
		// 30 and the adapter keeps only its two extra entries, which shows that both houses were
		// removed.
		manage.findViewById(R.id.top_setting).performClick();
		manage.findViewById(R.id.top_setting).performClick();
		manage.findViewById(R.id.btn_delete).performClick();
		TestServer.waitFor(() -> "30".equals(issue.getText().toString()));
		assertEquals(2, list.getAdapter().getCount());

		manage.findViewById(R.id.ll_recharge).performClick();
		assertEquals(MyWalletActivity.class.getName(), started(manage));
		manage.findViewById(R.id.ll_release).performClick();
		assertEquals(ReleaseHouseActivity.class.getName(), started(manage));
	}

	@Test
	public void ticksStayOnTheirHousesAndPagingStartsAfreshAfterADelete() throws Exception {
		String session = HouseSeed.agent("13923240001");
		for (int n = 0; n < 7; n++) {
			HouseSeed.house(session, "buildingName", "翠湖" + n);
		}
		// The ll_refresh tap happens after create but before start and resume, while the first
		// page may not have loaded yet.
		ActivityController<ManageHouseActivity> early = Robolectric.buildActivity(ManageHouseActivity.class).create();
		early.get().findViewById(R.id.ll_refresh).performClick();
		final ManageHouseActivity manage = early.start().resume().visible().get();
		final XListView list = (XListView) manage.findViewById(R.id.lv_manage_house);
		// The first page holds five of the seven houses (5 + 2 = 7 entries); one load-more brings
		// in all seven (7 + 2 = 9).
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
		manage.onLoadMore(0);
		TestServer.waitFor(() -> list.getAdapter().getCount() == 9);

		manage.findViewById(R.id.top_setting).performClick();
		// In edit mode, ticks the house at position 1, then puts a known drawable into that row's
		// image.
		View row = list.getAdapter().getView(1, null, list);
		row.performClick();
		ColorDrawable earlier = new ColorDrawable(0xff0000ff);
		((ImageView) row.findViewById(R.id.iv_house_img)).setImageDrawable(earlier);
		// Binding position 2 into the same row view must replace that image, so a reused row does
		// not keep the previous house's picture.
		list.getAdapter().getView(2, row, list);
		assertNotSame(earlier, ((ImageView) row.findViewById(R.id.iv_house_img)).getDrawable());
		assertTrue(((HOUSING) list.getAdapter().getItem(1)).isChecked);
		// Binding position 1 back into the reused row must show its tick again, because the tick
		// lives on the HOUSING item.
		assertTrue(((CheckBox) list.getAdapter().getView(1, row, list).findViewById(R.id.cb_manage_house)).isChecked());
		final ListAdapter before = list.getAdapter();
		manage.findViewById(R.id.btn_delete).performClick();
		list.getAdapter().getView(2, row, list);
		// Once the delete has been sent, a row bound afterwards must neither handle a click nor be
		// clickable.
		assertFalse(row.performClick() || row.isClickable());
		// One house deleted leaves six, so the fresh first page shows five of them: 5 + 2 = 7
		// entries.
		TestServer.waitFor(() -> list.getAdapter() != before && list.getAdapter().getCount() == 7);
		final ListAdapter first = list.getAdapter();
		manage.onLoadMore(0);
		TestServer.waitFor(() -> list.getAdapter() != first);
		// Load-more must add the sixth house, for 8 entries. That count is only reached if paging
		// restarted from the first page after the delete.
		assertEquals(8, list.getAdapter().getCount());
	}
}
