/*
 * Tests the listing detail screen against the server replacement. Listings come from agents with a
 * paid month made by HouseSeed, and details() opens a listing by id and waits until its lister's
 * name has loaded. The first test publishes through the app's own HouseModel with two generated
 * pictures, then checks the fields, the picture counter, the gallery, the call, text and taxi
 * intents. The other two check WeChat sharing and its hiding on an own listing, and the complaint
 * flow.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavio.TestServer;
import com.galsavio.model.HouseModel;
import com.galsavio.tufang.R;
import com.galsavio.utils.GalleryImageUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HouseDetailsActivityTest {

	@BeforeClass
	public static void start() {
		TestServer.start();
	}

	/**
	 * The detail screen fills in after a server reply; a non-empty owner name is taken as the sign
	 * that loading has finished.
	 */
	private static HouseDetailsActivity details(int id) {
		HouseDetailsActivity screen = Robolectric.buildActivity(HouseDetailsActivity.class, new Intent().putExtra("id", id)).setup().get();
		final TextView owner = (TextView) screen.findViewById(R.id.user_name);
		TestServer.waitFor(() -> owner.getText().length() > 0);
		return screen;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheListingItsListerAndPicturesAndLeadsToCallTextAndTaxi() throws Exception {
		// Each test signs up its own phone number as an agent.
		String session = HouseSeed.agent("13948370005");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> pictures = new ArrayList<String>();
		// Two 40x30 PNG files in the cache directory; their two paths later give the "1/2" counter
		// and a two-entry gallery.
		for (int i = 0; i < 2; i++) {
			File file = new File(host.getCacheDir(), "house" + i + ".png");
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
			pictures.add(file.getPath());
		}
		// A one-element array lets the lambda record that the publish reply arrived.
		final boolean[] issued = {false};
		HouseModel model = new HouseModel(host);
		model.addResponseListener((url, jo, status) -> issued[0] = true);
		// The assertions on the detail screen below check how these values come back, for example
		// price "150" shown as "150万元" and floors "12" of "30" as "12/30层".
		model.issueHousing("翡翠城", 2, "96", "75", 2, 4, 4, "30", "12", "150", "天府三街", pictures, "采光好",
				TestServer.server.baseUrl() + "static/tufang-ad1.png");
		TestServer.waitFor(() -> issued[0]);
		// The agent has published only this one listing, so the first entry of page 1 of the
		// managed list is it.
		int id = TestServer.post("web/tufun/housing/getHousingManagerList", session, "pageNum", "1").optJSONArray("data").optJSONObject(0).optInt("id");

		HouseDetailsActivity screen = details(id);
		assertEquals("翡翠城", text(screen, R.id.top_view_text));
		// All fields are joined with | into one string, so a single failure shows every field at
		// once.
		assertEquals("150万元|96㎡|3居|精装|12/30层|成都|天府三街|采光好|1", text(screen, R.id.et_house_price) + "|" + text(screen, R.id.et_house_mianji) + "|"
				+ text(screen, R.id.et_house_jushi) + "|" + text(screen, R.id.et_house_zhuangxiu) + "|" + text(screen, R.id.et_house_loucen) + "|"
				+ text(screen, R.id.et_house_quyu) + "|" + text(screen, R.id.tv_house_dizhi) + "|" + text(screen, R.id.et_house_description) + "|"
				+ text(screen, R.id.tv_renshu));
		assertEquals("(经纪人)13948370005", text(screen, R.id.user_isdelegation) + text(screen, R.id.user_phone));
		// The counter starts at "1/2" and follows the pager: setCurrentItem(1) gives "2/2".
		assertEquals("1/2", text(screen, R.id.img_num));
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_house_imgs);
		pager.setCurrentItem(1);
		assertEquals("2/2", text(screen, R.id.img_num));
		// Tapping a picture page opens the gallery with both picture paths.
		pager.getChildAt(0).performClick();
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		assertEquals(GalleryImageUtil.class.getName(), gallery.getComponent().getClassName());
		assertEquals(2, gallery.getStringArrayListExtra("houseImg").size());

		screen.findViewById(R.id.ll_call).performClick();
		// Call and text use the lister's phone as tel: and smsto: URIs.
		assertEquals("tel:13948370005", shadowOf(screen).getNextStartedActivity().getData().toString());
		screen.findViewById(R.id.ll_msg).performClick();
		assertEquals("smsto:13948370005", shadowOf(screen).getNextStartedActivity().getData().toString());
		screen.findViewById(R.id.take_didi).performClick();
		// DiDiActivity is built from the intent the detail screen started, and its WebView's last
		// loaded URL is checked.
		WebView taxi = (WebView) Robolectric.buildActivity(DiDiActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get()
				.findViewById(R.id.webview_didi);
		// The check pins the exact encoded toaddr value and the lat parameter that follows it.
		assertTrue(shadowOf(taxi).getLastLoadedUrl().contains("&toaddr=%E5%A4%A9%E5%BA%9C%E4%B8%89%E8%A1%97&lat="));
	}

	@Test
	public void sharingSendsTheListingLinkAndAThumbToAChatOrMoments() throws Exception {
		int id = HouseSeed.house(HouseSeed.agent("13948370006"), "buildingName", "东湖花园");
		HouseDetailsActivity screen = details(id);
		screen.findViewById(R.id.top_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.share_layout).performClick();
		// The last request handed to the WeChat API; a chat share uses WXSceneSession.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The shared link is the server base plus the sharing path, with the listing id and the
		// encoded titile value.
		assertEquals(TestServer.server.baseUrl() + "web/tufun/sharing?id=" + id + "&titile=%E4%B8%9C%E6%B9%96%E8%8A%B1%E5%9B%AD", req.message.mediaObject.webpageUrl);
		assertTrue(req.message.thumbData.length > 0);
		// Choosing a target dismisses the share dialog.
		assertFalse(share.isShowing());

		screen.findViewById(R.id.top_share).performClick();
		// Each share click opens a new dialog, so the latest one is used.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_layout_time).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);
		// With MYHOSUE set to 1, the share button is INVISIBLE, so it keeps its place in the
		// layout.
		HouseDetailsActivity own = Robolectric.buildActivity(HouseDetailsActivity.class,
				new Intent().putExtra("id", id).putExtra("MYHOSUE", 1)).setup().get();
		assertEquals(View.INVISIBLE, own.findViewById(R.id.top_share).getVisibility());
	}

	@Test
	public void aComplaintAboutTheListingIsSentAndClosesTheScreen() throws Exception {
		int id = HouseSeed.house(HouseSeed.agent("13948370007"), "buildingName", "金沙小区");
		HouseDetailsActivity screen = details(id);
		// The top setting icon opens ComplaintActivity with the listing id.
		screen.findViewById(R.id.top_setting_img).performClick();
		Intent toComplaint = shadowOf(screen).getNextStartedActivity();
		assertEquals(id, toComplaint.getIntExtra("id", 0));
		final ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class, toComplaint).setup().get();
		// Empty content only shows a toast and keeps the screen open.
		complaint.findViewById(R.id.btn_commit).performClick();
		assertEquals("请输入投诉内容", ShadowToast.getTextOfLatestToast());
		assertFalse(complaint.isFinishing());
		((EditText) complaint.findViewById(R.id.et_complaint)).setText("虚假房源，价格不实");
		complaint.findViewById(R.id.btn_commit).performClick();
		// The screen finishes only after the server reply, hence the wait.
		TestServer.waitFor(() -> complaint.isFinishing());
	}
}
