/*
 * Publishes and edits house listings through ReleaseHouseDetailActivity. pick puts picture files
 * into Bimp's shared selection, choose taps a row in a category picker once the categories have
 * loaded, and form opens the screen with the extras the entry screen sends. The tests check that a
 * paid rental appears in the manager list with its fields and pictures, that a listing without
 * pictures is refused, and that an own listing edited from its details keeps unchanged fields. A
 * further test checks that publishing again after a balance refusal stores a fresh thumbnail.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.photo.util.Bimp;
import com.ZalteZa.photo.util.ImageItem;
import com.external.maxwin.view.XListView;
import com.galsavio.TestServer;
import com.galsavio.model.FileUploadModel;
import com.galsavio.protocol.HOUSING;
import com.galsavio.tufang.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;

import org.junit.Before;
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
public class ReleaseHouseDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Before
	public void setUp() {
		// Reports external storage as mounted and empties Bimp's static selection, which otherwise
		// carries pictures over from an earlier test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bimp.tempSelectBitmap.clear();
	}

	/** Puts a small picture file in Bimp as the album does. */
	static void pick(String name) throws Exception {
		// The copy goes into the app's cache dir; REPLACE_EXISTING lets a test pick the same name
		// again without failing.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		Files.copy(ReleaseHouseDetailActivityTest.class.getResourceAsStream("/tufang-ad1.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ImageItem item = new ImageItem();
		item.setImagePath(file.getPath());
		Bimp.tempSelectBitmap.add(item);
	}

	/** Opens the picker behind field and taps the row, once the categories have come. */
	static void choose(final Activity activity, final int field, final int row) {
		TestServer.waitFor(() -> {
			activity.findViewById(field).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			ListView list = (ListView) dialog.findViewById(R.id.lv_house_type);
			// An empty list means the categories have not arrived yet, so the dialog is dismissed
			// and the next poll opens a fresh one.
			if (list.getAdapter().getCount() == 0) {
				dialog.dismiss();
				return false;
			}
			// Builds the row's view from the adapter and clicks its text view, which is where the
			// picker takes the choice.
			list.getAdapter().getView(row, null, list).findViewById(R.id.tv_house).performClick();
			return true;
		});
	}

	/** The form with the extras ReleaseHouseActivity sends for 出租 (1) or 出售 (2). */
	static ReleaseHouseDetailActivity form(int releaseType) {
		// edit_house 4 matches what ReleaseHouseActivity sends for a new listing, so the form
		// starts empty.
		Intent extras = new Intent(RuntimeEnvironment.getApplication(), ReleaseHouseDetailActivity.class)
				.putExtra("release_type", releaseType).putExtra("edit_house", 4);
		return Robolectric.buildActivity(ReleaseHouseDetailActivity.class, extras).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void publishesARentalWithPicturesAndItShowsInTheManagerList() throws Exception {
		// A paid month keeps the publish from being refused for balance.
		TestServer.payMonth(TestServer.signUp(RuntimeEnvironment.getApplication(), "13911000002", 1));
		final ReleaseHouseDetailActivity form = form(1);
		type(form, R.id.et_building_name, "锦江新苑");
		type(form, R.id.et_mianji, "76");
		type(form, R.id.et_price, "3500");
		type(form, R.id.et_description, "近地铁");
		// Rows 0, 1 and 2 of the category, layout and decoration pickers become 住宅, 2居 and 精装 in
		// the saved listing.
		choose(form, R.id.et_cate, 0);
		choose(form, R.id.et_house_type, 1);
		choose(form, R.id.et_renovation, 2);
		// The floor dialog takes the own floor and the top floor, saved together as 5/18层.
		form.findViewById(R.id.et_floor).performClick();
		Dialog floor = ShadowDialog.getLatestDialog();
		((EditText) floor.findViewById(R.id.et_your_floor)).setText("5");
		((EditText) floor.findViewById(R.id.et_max_floor)).setText("18");
		floor.findViewById(R.id.dialog_btn_positive).performClick();
		pick("house1");
		pick("house2");

		form.findViewById(R.id.top_setting).performClick();
		// The form finishes only once the server has accepted the listing.
		TestServer.waitFor(() -> form.isFinishing());
		// A successful publish empties the shared picture selection.
		assertEquals(0, Bimp.tempSelectBitmap.size());
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(NormalManageHouseActivity.class.getName(), next.getComponent().getClassName());
		NormalManageHouseActivity manage = Robolectric.buildActivity(NormalManageHouseActivity.class, next).setup().get();
		final XListView list = (XListView) manage.findViewById(R.id.lv_manage_house);
		// More than two entries means the list header and footer plus at least one listing;
		// position 1 is the first listing.
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		HOUSING house = (HOUSING) list.getAdapter().getItem(1);
		assertEquals("锦江新苑", house.buildingName);
		assertEquals("住宅 2居 精装 5/18层 76㎡ 3500元/月 近地铁", house.housingType + " " + house.houseType + " " + house.fitment
				+ " " + house.floor + " " + house.area + " " + house.price + " " + house.description);
		assertEquals(2, house.imgFile.size());
		assertEquals("2", ((TextView) manage.findViewById(R.id.tv_issue_count)).getText().toString());
	}

	@Test
	public void newListingWithoutPicturesIsRefused() throws Exception {
		// No payment is made here: the missing-picture toast comes straight from the tap, before
		// anything is sent.
		TestServer.signUp(RuntimeEnvironment.getApplication(), "13911000003", 2);
		ReleaseHouseDetailActivity form = form(2);
		type(form, R.id.et_building_name, "无图小区");
		form.findViewById(R.id.top_setting).performClick();
		assertEquals("无图无真相,亲", ShadowToast.getTextOfLatestToast());
		// The refused form stays open for correction.
		assertFalse(form.isFinishing());
	}

	@Test
	public void ownListingIsEditedFromItsDetails() throws Exception {
		String session = HouseSeed.agent("13911000004");
		// Seeds a rental of housingType 6 at 3000 for a new agent account.
		int id = HouseSeed.house(session, "type", "1", "housingType", "6", "price", "3000");
		// MYHOSUE 1 opens the details as the user's own listing, whose top button leads to
		// editing.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), HouseDetailsActivity.class).putExtra("id", id).putExtra("MYHOSUE", 1);
		HouseDetailsActivity details = Robolectric.buildActivity(HouseDetailsActivity.class, open).setup().get();
		final TextView phone = (TextView) details.findViewById(R.id.user_phone);
		// The owner's phone appearing shows the details have loaded, so the edit intent carries
		// the listing's data.
		TestServer.waitFor(() -> phone.getText().length() > 0);
		details.findViewById(R.id.top_setting_img).performClick();

		Intent edit = shadowOf(details).getNextStartedActivity();
		final ReleaseHouseDetailActivity form = Robolectric.buildActivity(ReleaseHouseDetailActivity.class, edit).setup().get();
		assertEquals("3000", ((TextView) form.findViewById(R.id.et_price)).getText().toString());
		// housingType 6 shows as 写字楼 in the prefilled form.
		assertEquals("写字楼", ((TextView) form.findViewById(R.id.et_cate)).getText().toString());
		type(form, R.id.et_price, "3200");
		choose(form, R.id.et_house_type, 0);
		form.findViewById(R.id.top_setting).performClick();
		TestServer.waitFor(() -> form.isFinishing());
		// Editing returns to ManageHouseActivity, while a new listing goes to
		// NormalManageHouseActivity.
		assertEquals(ManageHouseActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		JSONObject house = TestServer.post("web/tufun/housing/getHousingById", null, "id", "" + id).optJSONObject("data");
		// Price and layout changed; the category and the seeded floor 8/30 are kept.
		assertEquals("写字楼 1居 8/30层 3200元/月", house.optString("housingType") + " " + house.optString("houseType") + " "
				+ house.optString("floor") + " " + house.optString("price"));
	}

	@Test
	public void publishingAgainAfterARefusalSendsTheNewThumbnail() throws Exception {
		String session = TestServer.signUp(RuntimeEnvironment.getApplication(), "13923240002", 2);
		final ReleaseHouseDetailActivity form = form(2);
		type(form, R.id.et_building_name, "翠竹苑");
		type(form, R.id.et_price, "150");
		pick("house3");
		form.findViewById(R.id.top_setting).performClick();
		// The refusal comes after the picture has been uploaded, so fileUploadModel already holds
		// its thumbnail path.
		TestServer.waitFor(() -> "您的余额不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
		// Reads the private field by reflection to keep the thumbnail of the refused attempt.
		String refused = ((FileUploadModel) ReflectionHelpers.getField(form, "fileUploadModel")).picThumbs.get(0);
		TestServer.payMonth(session);
		form.findViewById(R.id.top_setting).performClick();
		TestServer.waitFor(() -> form.isFinishing());
		JSONObject house = TestServer.post("web/tufun/housing/getHousingManagerList", session).optJSONArray("data").optJSONObject(0);
		assertEquals("翠竹苑", house.optString("buildingName"));
		// The second publish uploads again, so the stored thumbnail differs from the refused one
		// but still lies under /upload/thumb/.
		assertNotEquals(refused, house.optString("thumbPic"));
		assertTrue(house.optString("thumbPic").contains("/upload/thumb/"));
	}
}
