package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galsavio.TestServer;
import com.galsavio.tufang.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReleaseHouseEditTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Test
	public void ownListingIsEditedFromItsDetails() throws Exception {
		String session = HouseSeed.agent("13911000004");
		int id = HouseSeed.house(session, "type", "1", "housingType", "6", "price", "3000");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), HouseDetailsActivity.class).putExtra("id", id).putExtra("MYHOSUE", 1);
		HouseDetailsActivity details = Robolectric.buildActivity(HouseDetailsActivity.class, open).setup().get();
		final TextView phone = (TextView) details.findViewById(R.id.user_phone);
		TestServer.waitFor(() -> phone.getText().length() > 0);
		details.findViewById(R.id.top_setting_img).performClick();

		Intent edit = shadowOf(details).getNextStartedActivity();
		final ReleaseHouseDetailActivity form = Robolectric.buildActivity(ReleaseHouseDetailActivity.class, edit).setup().get();
		assertEquals("3000", ((TextView) form.findViewById(R.id.et_price)).getText().toString());
		assertEquals("写字楼", ((TextView) form.findViewById(R.id.et_cate)).getText().toString());
		ReleaseHouseDetailActivityTest.type(form, R.id.et_price, "3200");
		ReleaseHouseDetailActivityTest.choose(form, R.id.et_house_type, 0);
		form.findViewById(R.id.top_setting).performClick();
		TestServer.waitFor(() -> form.isFinishing());
		assertEquals(ManageHouseActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		JSONObject house = TestServer.post("web/tufun/housing/getHousingById", null, "id", "" + id).optJSONObject("data");
		assertEquals("写字楼 1居 8/30层 3200元/月", house.optString("housingType") + " " + house.optString("houseType") + " "
				+ house.optString("floor") + " " + house.optString("price"));
	}
}
