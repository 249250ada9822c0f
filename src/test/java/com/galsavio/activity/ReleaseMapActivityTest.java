/*
 * Publishes small maps through ReleaseMapActivity, reusing the picture helper from
 * ReleaseHouseDetailActivityTest. The first test fills the name through its dialog and the
 * location through a faked map-picker result. It then expects the map in DeleteMapActivity marked
 * as under review. The second test checks that a publish following an incomplete-form refusal
 * stores a new thumbnail rather than the earlier one.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ZalteZa.photo.util.Bimp;
import com.external.maxwin.view.XListView;
import com.galsavio.TestServer;
import com.galsavio.model.FileUploadModel;
import com.galsavio.protocol.SMALLMAP;
import com.galsavio.tufang.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReleaseMapActivityTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Test
	public void publishedSmallMapShowsPendingInMySmallMaps() throws Exception {
		// Same storage and picture reset as ReleaseHouseDetailActivityTest, done inline because
		// this class has no per-test setup.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bimp.tempSelectBitmap.clear();
		TestServer.signUp(RuntimeEnvironment.getApplication(), "13911000009", 1);
		final ReleaseMapActivity form = Robolectric.buildActivity(ReleaseMapActivity.class).setup().get();
		ReleaseHouseDetailActivityTest.pick("map1");
		form.findViewById(R.id.top_setting).performClick();
		// With only a picture, the form is refused as incomplete.
		TestServer.waitFor(() -> "请填写完整".equals(ShadowToast.getTextOfLatestToast()));
		form.findViewById(R.id.rl_house_name).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.et_property_name)).setText("望江楼小区");
		name.findViewById(R.id.property_commit_btn).performClick();
		// Committing the name closes the dialog and copies the name into the form.
		assertFalse(name.isShowing());
		assertEquals("望江楼小区", ((TextView) form.findViewById(R.id.tv_building_name)).getText().toString());
		form.findViewById(R.id.rl_map_mark).performClick();
		// Feeds back the map picker's result under request code 233 with region, address and
		// coordinates, as the marker screen returns them.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), 233, new Intent().putExtra("localRegoin", "75")
				.putExtra("address", "成都市锦江区春熙路").putExtra("lat", 30.6544f).putExtra("lng", 104.0784f));

		form.findViewById(R.id.top_setting).performClick();
		TestServer.waitFor(() -> form.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// The started screen is the user's own map list, opened below to check the new entry.
		Intent mine = shadowOf(form).getNextStartedActivity();
		DeleteMapActivity maps = Robolectric.buildActivity(DeleteMapActivity.class, mine).setup().get();
		final XListView list = (XListView) maps.findViewById(R.id.lv_manage_map);
		// Three adapter positions: header, the one map and footer, so the map sits at position 1.
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("望江楼小区 成都市锦江区春熙路", ((TextView) row.findViewById(R.id.tv_map_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_map_details)).getText());
		// A newly published map is shown as pending review through the auditing label.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_auditing).getVisibility());
		assertEquals(1, ((SMALLMAP) list.getAdapter().getItem(1)).imgFile.size());
	}

	@Test
	public void aMapPublishedAfterARefusalCarriesTheNewThumbnail() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bimp.tempSelectBitmap.clear();
		String session = TestServer.signUp(RuntimeEnvironment.getApplication(), "13923240003", 1);
		final ReleaseMapActivity form = Robolectric.buildActivity(ReleaseMapActivity.class).setup().get();
		ReleaseHouseDetailActivityTest.pick("map2");
		form.findViewById(R.id.top_setting).performClick();
		TestServer.waitFor(() -> "请填写完整".equals(ShadowToast.getTextOfLatestToast()));
		// The refused attempt already uploaded the picture; its first thumbnail is kept for
		// comparison.
		String refused = ((FileUploadModel) ReflectionHelpers.getField(form, "fileUploadModel")).picThumbs.get(0);
		((TextView) form.findViewById(R.id.tv_building_name)).setText("东湖小区");
		((TextView) form.findViewById(R.id.tv_map)).setText("东湖南门");
		form.findViewById(R.id.top_setting).performClick();
		TestServer.waitFor(() -> form.isFinishing());
		// The first entry of the manage list is the map just published.
		JSONObject map = TestServer.post("web/tufun/smallMap/getSmallMapManageList", session).optJSONArray("smallMap").optJSONObject(0);
		assertEquals("东湖小区", map.optString("buildingName"));
		assertNotEquals(refused, map.optString("thumbPic"));
	}
}
