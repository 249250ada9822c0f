/*
 * Tests the ordinary owner's house-management screen. It covers the counters, deleting a listing,
 * opening details and publish, and refusing to publish once the issue quota is used up. It also
 * checks that load-more restarts from the first page after a delete. The role-1 accounts get
 * payMonth before their listings are seeded.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.external.maxwin.view.XListView;
import com.galsavio.TestServer;
import com.galsavio.tufang.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NormalManageHouseActivityTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	/**
	 * Builds the screen and blocks until the list shows the given number of rows plus its two
	 * extra entries.
	 */
	private static NormalManageHouseActivity open(int rows) {
		NormalManageHouseActivity manage = Robolectric.buildActivity(NormalManageHouseActivity.class).setup().get();
		final XListView list = (XListView) manage.findViewById(R.id.lv_manage_house);
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 2);
		return manage;
	}

	@Test
	public void ownerDeletesAListingAndOpensDetailsAndPublish() throws Exception {
		String session = TestServer.payMonth(TestServer.signUp(RuntimeEnvironment.getApplication(), "13911000006", 1));
		HouseSeed.house(session, "buildingName", "旧房");
		int kept = HouseSeed.house(session, "buildingName", "新房");
		final NormalManageHouseActivity manage = open(2);
		final XListView list = (XListView) manage.findViewById(R.id.lv_manage_house);
		final TextView issue = (TextView) manage.findViewById(R.id.tv_issue_count);
		// With two listings seeded, the issue counter reads 1.
		assertEquals("1", issue.getText().toString());

		manage.findViewById(R.id.top_setting).performClick();
		// Position 2 holds the older listing, so that one is ticked and deleted; the newer, kept
		// listing is at position 1.
		list.getAdapter().getView(2, null, list).performClick();
		manage.findViewById(R.id.btn_delete).performClick();
		// Deleting one listing raises the counter from 1 to 2 and leaves one row: 1 + 2 = 3
		// entries.
		TestServer.waitFor(() -> "2".equals(issue.getText().toString()));
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);
		Intent details = shadowOf(manage).getNextStartedActivity();
		// The details intent carries the kept listing's id and MYHOSUE 1.
		assertEquals(kept + " 1", details.getIntExtra("id", 0) + " " + details.getIntExtra("MYHOSUE", 0));
		manage.findViewById(R.id.ll_release).performClick();
		assertEquals(ReleaseHouseActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void publishingStopsAtTheIssueQuota() throws Exception {
		String session = TestServer.payMonth(TestServer.signUp(RuntimeEnvironment.getApplication(), "13911000007", 1));
		for (int i = 0; i < 3; i++) {
			HouseSeed.house(session);
		}
		NormalManageHouseActivity manage = open(3);
		// Three listings use up the quota, so the counter reads 0.
		assertEquals("0", ((TextView) manage.findViewById(R.id.tv_issue_count)).getText().toString());
		manage.findViewById(R.id.ll_release).performClick();
		assertEquals("剩余次数不足", ShadowToast.getTextOfLatestToast());
		// Publish must show the toast and start no activity.
		assertNull(shadowOf(manage).getNextStartedActivity());
	}

	@Test
	public void pagingStartsAfreshAfterADelete() throws Exception {
		String session = HouseSeed.agent("13923240004");
		for (int n = 0; n < 7; n++) {
			HouseSeed.house(session, "buildingName", "锦苑" + n);
		}
		// Five of the seven listings make up the first page (5 + 2 = 7 entries); load-more gives
		// 9.
		NormalManageHouseActivity manage = open(5);
		final XListView list = (XListView) manage.findViewById(R.id.lv_manage_house);
		manage.onLoadMore(0);
		TestServer.waitFor(() -> list.getAdapter().getCount() == 9);
		manage.findViewById(R.id.top_setting).performClick();
		list.getAdapter().getView(1, null, list).performClick();
		final ListAdapter before = list.getAdapter();
		manage.findViewById(R.id.btn_delete).performClick();
		// After one delete six remain, and the fresh first page gives 5 + 2 = 7. Load-more then
		// adds the sixth for 8, which only holds if paging restarted.
		TestServer.waitFor(() -> list.getAdapter() != before && list.getAdapter().getCount() == 7);
		final ListAdapter first = list.getAdapter();
		manage.onLoadMore(0);
		TestServer.waitFor(() -> list.getAdapter() != first);
		assertEquals(8, list.getAdapter().getCount());
	}
}
