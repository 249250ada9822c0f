/*
 * Exercises the profile editor. Each row opens a dialog whose field is filled and committed. The
 * avatar is picked through the camera or the album and then cropped, and saving uploads everything
 * and finishes the screen. The checks read the profile back from the server and watch the hub
 * update its nickname. They also listen on EventBus to confirm that the avatar is only announced
 * once it has an uploaded http address.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galsavio.TestServer;
import com.galsavio.event.OnHeadPicEvent;
import com.galsavio.tufang.R;

import de.greenrobot.event.EventBus;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonDataTest {

	@Before
	public void setUp() {
		TestServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Taps a row, takes the dialog it opened and, unless field is 0, types the text into that
	 * field. The caller then acts on the returned dialog.
	 */
	private Dialog edit(Activity a, int row, int field, String text) {
		a.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		if (field != 0) {
			((TextView) d.findViewById(field)).setText(text);
		}
		return d;
	}

	@Test
	public void editsTheProfileWithANewAvatarAndTheHubFollows() throws Exception {
		String session = TestServer.signUp(RuntimeEnvironment.getApplication(), "13910100061", 2);
		// The hub is built before the editor so that it is alive to follow the saved nickname.
		MemberActivity hub = Robolectric.buildActivity(MemberActivity.class).setup().get();
		PersonDataActivity a = Robolectric.buildActivity(PersonDataActivity.class).setup().get();
		final TextView sex = (TextView) a.findViewById(R.id.user_sex);
		// Waits for the profile load to fill the sex label, so the edits come after the loaded
		// values are shown.
		TestServer.waitFor(() -> sex.getText().length() > 0);

		edit(a, R.id.user_nickname_layout, R.id.et_name, "小王").findViewById(R.id.name_commit_btn).performClick();
		((CheckBox) edit(a, R.id.user_sex_layout, 0, null).findViewById(R.id.iv_woman)).setChecked(true);
		edit(a, R.id.user_email_layout, R.id.et_email, "wang@tufang.cn").findViewById(R.id.email_commit_btn).performClick();
		edit(a, R.id.user_company_layout, R.id.et_company, "图房置业").findViewById(R.id.company_commit_btn).performClick();
		assertEquals("女", sex.getText().toString());

		// A cancelled camera shot starts no crop.
		edit(a, R.id.user_image_layout, 0, null).findViewById(R.id.photo_take).performClick();
		// Answers the camera's intent with RESULT_CANCELED and no data. The peek then confirms
		// that no crop activity was started, without taking anything from the queue.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(a).peekNextStartedActivity());

		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
		// Writes a 40 by 40 RGB PNG into the cache for the album step.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		edit(a, R.id.user_image_layout, 0, null).findViewById(R.id.photo_ablum).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The crop request must carry the picked file's Uri as its data.
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals(Uri.fromFile(png), crop.getData());
		// The crop result returns the decoded bitmap under the "data" extra.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeFile(png.getPath())));

		a.findViewById(R.id.btn_save).performClick();
		// Waits until the server holds an http head picture, which shows the upload has finished.
		TestServer.waitFor(() -> TestServer.post("web/galsavio/user/getInfo", session).optJSONObject("data").optString("headPic").startsWith("http"));
		JSONObject user = TestServer.post("web/galsavio/user/getInfo", session).optJSONObject("data");
		// After choosing woman, sex is stored as 0 on the server while the screen showed 女.
		assertEquals("小王 0 wang@tufang.cn 图房置业", user.optString("nickName") + " " + user.optInt("sex") + " "
				+ user.optString("email") + " " + user.optString("companyName"));
		TestServer.waitFor(() -> a.isFinishing());
		// The hub built earlier now shows the new nickname.
		assertEquals("小王", ((TextView) hub.findViewById(R.id.tv_nickname)).getText().toString());
	}

	/**
	 * Records the head picture of every OnHeadPicEvent; EventBus delivers events to the public
	 * onEvent method that matches the parameter type.
	 */
	public static class HeadPics {
		public final List<String> seen = new ArrayList<String>();

		public void onEvent(OnHeadPicEvent event) {
			seen.add(event.getHeadPic());
		}
	}

	@Test
	public void aNewAvatarIsSavedAndAnnouncedOnlyOnceItIsUploaded() throws Exception {
		TestServer.signUp(RuntimeEnvironment.getApplication(), "13910102161", 1);
		PersonDataActivity a = Robolectric.buildActivity(PersonDataActivity.class).setup().get();
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		edit(a, R.id.user_image_layout, 0, null).findViewById(R.id.photo_ablum).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(png.getPath())));
		HeadPics pics = new HeadPics();
		// Registered only after the picture is chosen, so it sees just the events caused by
		// saving.
		EventBus.getDefault().register(pics);
		a.findViewById(R.id.btn_save).performClick();
		TestServer.waitFor(() -> a.isFinishing());
		// The first announced head picture is already an http address, so no event carried a local
		// image before the upload.
		assertTrue(pics.seen.get(0).startsWith("http"));
		EventBus.getDefault().unregister(pics);
	}

	@Test
	public void takesAnEmailWithADottedNameAndDomain() {
		TestServer.signUp(RuntimeEnvironment.getApplication(), "13910100262", 1);
		PersonDataActivity a = Robolectric.buildActivity(PersonDataActivity.class).setup().get();
		final TextView sex = (TextView) a.findViewById(R.id.user_sex);
		TestServer.waitFor(() -> sex.getText().length() > 0);
		// An address with a dotted name and a multi-part domain must pass the email check and
		// appear in user_email.
		edit(a, R.id.user_email_layout, R.id.et_email, "zhang.san@mail.tufang.com.cn").findViewById(R.id.email_commit_btn).performClick();
		assertEquals("zhang.san@mail.tufang.com.cn", ((TextView) a.findViewById(R.id.user_email)).getText().toString());
	}
}
