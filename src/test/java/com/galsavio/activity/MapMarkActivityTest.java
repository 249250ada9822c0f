/*
 * Exercises the map picker opened from the small-map form. A tap on the map looks up an address, a
 * keyword search offers places in a dialog, and confirming sends the chosen place back to the
 * form. ShadowLooper.idleMainLooper runs the callbacks the picker posts to the main thread, before
 * each check reads the result. A second test taps without any account or stored location and
 * expects the shown place to stay as it was.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.galsavio.TestServer;
import com.galsavio.tufang.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapMarkActivityTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Test
	public void tappedThenSearchedPlaceGoesBackToTheSmallMapForm() {
		TestServer.signUp(RuntimeEnvironment.getApplication(), "13911000008", 1);
		// Stores a location in the "userLocation" preferences before the picker is built; commit
		// writes it at once, so it is present when the activity is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("userLocation", Context.MODE_PRIVATE).edit()
				.putFloat("lat", 30.6574f).putFloat("lng", 104.0659f).commit();
		ReleaseMapActivity form = Robolectric.buildActivity(ReleaseMapActivity.class).setup().get();
		form.findViewById(R.id.rl_map_mark).performClick();
		// The picker is built from the intent the form started, so its result can later be fed
		// back to the form against that same intent.
		Intent pick = shadowOf(form).getNextStartedActivity();
		final MapMarkActivity mark = Robolectric.buildActivity(MapMarkActivity.class, pick).setup().get();
		TextView place = (TextView) mark.findViewById(R.id.release_loc);

		MapView map = (MapView) mark.findViewById(R.id.release_map);
		// Taps 60 pixels right of the map's centre; a down and an up at the same point make a
		// single tap.
		float x = map.getWidth() / 2f + 60, y = map.getHeight() / 2f;
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		assertEquals("成都市青羊区人民南路一段86号", place.getText().toString());

		((EditText) mark.findViewById(R.id.top_view_edit)).setText("春熙");
		mark.findViewById(R.id.top_setting_wukuang).performClick();
		ShadowLooper.idleMainLooper();
		Dialog found = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) found.findViewById(R.id.lv_house_type);
		// Tapping the name in the first search result picks that place and must replace the shown
		// text.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_house).performClick();
		assertEquals("锦江区 春熙路", place.getText().toString());

		mark.findViewById(R.id.release_ok).performClick();
		// release_ok does not finish the picker at once, so the test waits before reading the
		// result.
		TestServer.waitFor(() -> mark.isFinishing());
		Intent result = shadowOf(mark).getResultIntent();
		// The form receives result code 233 with the region and coordinates; the coordinates are
		// compared within 1e-4.
		assertEquals(233, shadowOf(mark).getResultCode());
		assertEquals("75", result.getStringExtra("localRegoin"));
		assertEquals(30.6544f, result.getFloatExtra("lat", 0), 1e-4);
		assertEquals(104.0784f, result.getFloatExtra("lng", 0), 1e-4);
		// Handing the result back to the form must show the chosen place in tv_map.
		shadowOf(form).receiveResult(pick, 233, result);
		assertEquals("锦江区 春熙路", ((TextView) form.findViewById(R.id.tv_map)).getText().toString());
	}

	@Test
	public void aTapWhereNoAddressIsFoundKeepsTheShownPlace() {
		// Unlike the first test, no account or stored location is set up here.
		MapMarkActivity mark = Robolectric.buildActivity(MapMarkActivity.class).setup().get();
		MapView map = (MapView) mark.findViewById(R.id.release_map);
		float x = map.getWidth() / 2f + 60, y = map.getHeight() / 2f;
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		// The tap finds no address, so the text stays at the initial "成都".
		assertEquals("成都", ((TextView) mark.findViewById(R.id.release_loc)).getText().toString());
	}
}
