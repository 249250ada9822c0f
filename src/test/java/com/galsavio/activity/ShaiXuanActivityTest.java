/*
 * Tests the housing filter screen and its results list under Robolectric against the test server,
 * which is started once for the class. Houses are seeded through HouseSeed, and each filter row is
 * set with pick, which opens that row's dialog and clicks the option carrying the wanted label.
 * The confirm button's intent is then replayed into ShaiXuanResultActivity, whose count label and
 * first row are checked. The second test builds the results screen straight from extras and checks
 * that a row view passed back in for reuse does not keep a picture that was set on it earlier.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.external.maxwin.view.XListView;
import com.galsavio.TestServer;
import com.galsavio.tufang.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShaiXuanActivityTest {

	@BeforeClass
	public static void start() {
		TestServer.start();
	}

	/** Opens a filter row's picker, waits for its options and taps the one labelled so. */
	private static void pick(ShaiXuanActivity screen, int row, String label) {
		screen.findViewById(row).performClick();
		// Each row click shows a dialog, and the latest dialog holds the option list; its items
		// arrive asynchronously, so the loop below runs only once at least one option exists.
		final ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_house_type);
		TestServer.waitFor(() -> options.getAdapter().getCount() > 0);
		// Option views are inflated fresh from the adapter, with no recycled view. Clicking the
		// matching one writes its label into the filter row, which the price check in the test
		// confirms. The loop does not stop at the first match.
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			TextView option = (TextView) options.getAdapter().getView(i, null, options).findViewById(R.id.tv_house);
			if (label.equals(option.getText().toString())) {
				option.performClick();
			}
		}
	}

	@Test
	public void pickedFiltersFindTheMatchingSaleWithPriceAndFitmentKeptApart() throws Exception {
		// The three houses share type, area and floor. Only the first has fitment 5 together with
		// price 200: the second differs in fitment alone and the third in price alone. A single
		// hit therefore shows that price and fitment are applied as separate filters.
		String session = HouseSeed.agent("13948370002");
		HouseSeed.house(session, "buildingName", "御景豪庭", "houseType", "6", "fitment", "5", "price", "200", "area", "180", "floor", "15");
		HouseSeed.house(session, "buildingName", "御景豪庭二期", "houseType", "6", "fitment", "4", "price", "200", "area", "180", "floor", "15");
		HouseSeed.house(session, "buildingName", "御景豪庭三期", "houseType", "6", "fitment", "5", "price", "90", "area", "180", "floor", "15");
		ShaiXuanActivity screen = Robolectric.buildActivity(ShaiXuanActivity.class,
				new Intent().putExtra("HOUSE_TYPE", 2)).setup().get();
		pick(screen, R.id.ll_house_type, "5居");
		pick(screen, R.id.ll_house_price, "150-300万");
		pick(screen, R.id.ll_house_area, "150㎡以上");
		pick(screen, R.id.ll_house_floor, "高层(13层以上)");
		pick(screen, R.id.ll_house_fitment, "豪装");
		assertEquals("150-300万", ((TextView) screen.findViewById(R.id.tv_house_price)).getText().toString());
		screen.findViewById(R.id.btn_sure).performClick();

		ShaiXuanResultActivity result = Robolectric.buildActivity(ShaiXuanResultActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		final TextView count = (TextView) result.findViewById(R.id.tv_screen_result);
		// The count label reaching 共找到1条结果 signals that the search has returned, and that the
		// expected house is the only result.
		TestServer.waitFor(() -> count.getText().toString().equals("共找到1条结果"));
		XListView list = (XListView) result.findViewById(R.id.screen_list);
		// Position 1 is read because the list holds an extra row ahead of the houses, so the first
		// house sits at index 1.
		assertEquals("御景豪庭", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.buiding_name)).getText().toString());
		assertEquals("200万元", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.house_price)).getText().toString());
	}

	@Test
	public void aRecycledResultRowShowsNoEarlierPicture() throws Exception {
		// The house is seeded without pictures, with houseType 7 to match the TYPEID 7 passed to
		// the results screen.
		HouseSeed.house(HouseSeed.agent("13923240007"), "buildingName", "无图别墅", "houseType", "7");
		ShaiXuanResultActivity result = Robolectric.buildActivity(ShaiXuanResultActivity.class,
				new Intent().putExtra("RELEASETYPE", 2).putExtra("TYPEID", 7)).setup().get();
		final XListView list = (XListView) result.findViewById(R.id.screen_list);
		TestServer.waitFor(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(1, null, list);
		ImageView picture = (ImageView) row.findViewById(R.id.house_img);
		// The row is given a picture of its own first and then rebound to the same house through
		// the convertView path. Binding a house that has no picture must replace that drawable.
		ColorDrawable earlier = new ColorDrawable(0xff0000ff);
		picture.setImageDrawable(earlier);
		list.getAdapter().getView(1, row, list);
		assertEquals("无图别墅", ((TextView) row.findViewById(R.id.buiding_name)).getText().toString());
		// assertNotSame only proves the drawable changed; it does not say what the new drawable
		// is.
		assertNotSame(earlier, picture.getDrawable());
	}
}
