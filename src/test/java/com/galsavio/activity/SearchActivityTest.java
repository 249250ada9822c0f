/*
 * Tests the rental search screen against seeded listings. rentSearch opens the screen for rentals,
 * firstRow waits for a single result and reads its address, and storedHistory reads the history
 * preferences file from disk. The tests cover paging through results, saving and deleting keywords
 * one by one or all at once, spoken input, a fresh search restarting its paging, and a recycled
 * row losing its old picture.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.external.maxwin.view.XListView;
import com.galsavio.TestServer;
import com.galsavio.tufang.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@BeforeClass
	public static void start() {
		TestServer.start();
	}

	private static SearchActivity rentSearch() {
		// SEARCH_TYPE 1 searches rentals: listings seeded with type 1 are found and type 2 is left
		// out.
		return Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("SEARCH_TYPE", 1)).setup().get();
	}

	private static String firstRow(SearchActivity screen) {
		final TextView count = (TextView) screen.findViewById(R.id.tv_search_result);
		// Waits for exactly one result, then reads the address of position 1, the first result
		// after the list header.
		TestServer.waitFor(() -> count.getText().toString().equals("共找到1条结果"));
		XListView list = (XListView) screen.findViewById(R.id.lv_search_result);
		return ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_address)).getText().toString();
	}

	/** The search history as the preferences file on the device holds it, which a restart reads. */
	private static String storedHistory() throws Exception {
		// Reads the raw XML rather than SharedPreferences, so the check shows what was written to
		// disk.
		File file = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/search.xml");
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void keywordFindsTheRentalsPageByPageAndHistoryIsStoredAndDeletedOneByOneOrAll() throws Exception {
		String session = HouseSeed.agent("13948370003");
		for (int i = 1; i <= 6; i++) {
			HouseSeed.house(session, "buildingName", "望江名苑" + i, "type", "1", "housingType", "1", "price", "3500");
		}
		// Shares the keyword but has type 2, so the total must stay at 6 for the rental search.
		HouseSeed.house(session, "buildingName", "望江名苑东区", "type", "2");
		SearchActivity screen = rentSearch();
		((EditText) screen.findViewById(R.id.top_view_search)).setText("望江名苑");
		screen.findViewById(R.id.top_setting_wukuang).performClick();
		final TextView count = (TextView) screen.findViewById(R.id.tv_search_result);
		// The first page holds 5 of the 6 matches.
		TestServer.waitFor(() -> count.getText().toString().equals("共找到5条结果"));
		XListView list = (XListView) screen.findViewById(R.id.lv_search_result);
		// The last position is the load-more footer; tapping it fetches the next page, bringing
		// the total to 6.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		TestServer.waitFor(() -> count.getText().toString().equals("共找到6条结果"));
		((EditText) screen.findViewById(R.id.top_view_search)).setText("九眼桥");
		screen.findViewById(R.id.top_setting_wukuang).performClick();

		// A new screen reads the history back from preferences, as after a restart.
		screen = rentSearch();
		ListView history = (ListView) screen.findViewById(R.id.lv_key_word);
		assertEquals(2, history.getAdapter().getCount());
		TextView word = (TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.tv_key_wrod);
		word.performClick();
		assertEquals(word.getText().toString(), ((EditText) screen.findViewById(R.id.top_view_search)).getText().toString());
		// Deletes the entry at position 0: it leaves both the list and the file, while the other
		// entry stays in the file.
		history.getAdapter().getView(0, null, history).findViewById(R.id.key_word_delete).performClick();
		assertEquals(1, history.getAdapter().getCount());
		assertFalse(storedHistory().contains(word.getText().toString()));
		assertTrue(storedHistory().contains(((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.tv_key_wrod)).getText()));
		// Clear-all empties the list and removes the KEYWORD key itself rather than storing an
		// empty value.
		screen.findViewById(R.id.tv_all_delete).performClick();
		assertEquals(0, history.getAdapter().getCount());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("search", Context.MODE_PRIVATE).contains("KEYWORD"));
	}

	@Test
	public void spokenWordsFillTheBoxAndSearch() throws Exception {
		HouseSeed.house(HouseSeed.agent("13948370004"), "buildingName", "锦里人家", "type", "1", "housingType", "1", "price", "2800");
		SearchActivity screen = rentSearch();
		// The mic button starts a SpeechRecognizer, whose results the shadow delivers below.
		screen.findViewById(R.id.top_search_img).performClick();
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("锦里人家")));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		assertEquals("锦里人家", ((EditText) screen.findViewById(R.id.top_view_search)).getText().toString());
		// The spoken words alone trigger a search, which finds the one seeded listing.
		assertEquals("锦里人家", firstRow(screen));
	}

	@Test
	public void aNewSearchAfterLoadMoreLoadsItsOwnSecondPage() throws Exception {
		String session = HouseSeed.agent("13948371021");
		for (int i = 1; i <= 6; i++) {
			HouseSeed.house(session, "buildingName", "翠湖湾" + i, "type", "1", "housingType", "1", "price", "3000");
		}
		SearchActivity screen = rentSearch();
		final TextView count = (TextView) screen.findViewById(R.id.tv_search_result);
		XListView list = (XListView) screen.findViewById(R.id.lv_search_result);
		// Searching the same keyword twice checks that a new search restarts paging: round two
		// again shows 5, then 6 after load more, instead of going on from the earlier page.
		for (int round = 0; round < 2; round++) {
			((EditText) screen.findViewById(R.id.top_view_search)).setText("翠湖湾");
			screen.findViewById(R.id.top_setting_wukuang).performClick();
			TestServer.waitFor(() -> count.getText().toString().equals("共找到5条结果"));
			list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
			TestServer.waitFor(() -> count.getText().toString().equals("共找到6条结果"));
		}
	}

	@Test
	public void aRecycledResultRowShowsNoEarlierPicture() throws Exception {
		HouseSeed.house(HouseSeed.agent("13923240006"), "buildingName", "桂溪花园", "type", "1", "housingType", "1");
		SearchActivity screen = rentSearch();
		((EditText) screen.findViewById(R.id.top_view_search)).setText("桂溪花园");
		screen.findViewById(R.id.top_setting_wukuang).performClick();
		assertEquals("桂溪花园", firstRow(screen));
		XListView list = (XListView) screen.findViewById(R.id.lv_search_result);
		View row = list.getAdapter().getView(1, null, list);
		ImageView picture = (ImageView) row.findViewById(R.id.iv_house_img);
		// A drawable the adapter would not set itself, used to detect a picture left over from
		// reuse.
		ColorDrawable earlier = new ColorDrawable(0xff0000ff);
		picture.setImageDrawable(earlier);
		// Passing the row back as convertView recycles it; the adapter must replace the earlier
		// picture rather than leave it in place.
		list.getAdapter().getView(1, row, list);
		assertNotSame(earlier, picture.getDrawable());
	}
}
