/*
 * Tests the small map tab, pager page 0 of MainActivity, against the test server, and also
 * provides the helpers that AgentFragmentTest reuses. Maps are issued under one owner account,
 * either as a multipart upload with pictures in region 75 or through TestServer.post for 上海.
 * Markers are found by the id stored in their extra info. Touches are simulated with down, move
 * and up events at points projected from map coordinates. setUp clears the userinfo preferences
 * before each test, while the owner's session is created once and kept in a static field. The
 * tests cover locating the city, loading markers after a drag or refresh, the marker dialog and
 * gallery, keyword search, city change, and stopping the advert pagers.
 */
package com.galsavio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.galsavio.TestServer;
import com.galsavio.activity.MainActivity;
import com.galsavio.activity.SearchActivity;
import com.galsavio.adapter.MainViewpagerAdapter;
import com.galsavio.event.OnChangeCityEvent;
import com.galsavio.tufang.R;
import com.galsavio.utils.GalleryImageUtil;
import com.galsavio.view.HouseDialog;
import com.galsavio.view.SmallMapDialog;
import com.ZalteZa.photo.zoom.ViewPagerFixed;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SmallMapFragmentTest {

	/**
	 * Session of the account that issues every map. It is static because JUnit creates a new test
	 * instance for each method, and the account should be signed up only once.
	 */
	private static String owner;

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Before
	public void setUp() {
		// The first test to run signs the owner up, and every later test reuses that session.
		if (owner == null) {
			owner = TestServer.signUp(RuntimeEnvironment.getApplication(), "13900061001", 1);
		}
		// The preferences are cleared after the sign up, so the app screens start without stored
		// user data. The owner session is used only for direct server requests.
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** Issues a small map in 成都 through the server's route, with some pictures; returns its id. */
	static int issueMap(String name, double lat, double lng, int pictures) throws Exception {
		// A raw connection is used because the upload needs multipart file parts; the PHPSESSID
		// cookie carries the owner's session.
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.server.baseUrl() + "web/tufun/smallMap/issueSmallMap").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", "PHPSESSID=" + owner);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Field names and values alternate and are read two at a time. Region 75 is the value the
		// first test expects to be stored once 成都 is located.
		String[] f = {"buildingName", name, "mapMark", name + "旁", "lat", "" + lat, "lng", "" + lng, "region", "75"};
		for (int i = 0; i < f.length; i += 2) {
			// Each part is a boundary line, a disposition header, a blank line, the value and a
			// CRLF. The boundary b0 matches the one declared in Content-Type.
			b.write(("--b0\r\nContent-Disposition: form-data; name=\"" + f[i] + "\"\r\n\r\n" + f[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		for (int i = 0; i < pictures; i++) {
			// Picture parts are named 0, 1 and so on, and each carries the bytes of
			// tufang-ad1.png.
			b.write(("--b0\r\nContent-Disposition: form-data; name=\"" + i + "\"; filename=\"" + i + ".png\"\r\n\r\n").getBytes("UTF-8"));
			// The \A delimiter reads the whole stream as one token. ISO-8859-1 maps each byte to
			// one char and back, so the image bytes pass through the string unchanged.
			b.write(new Scanner(SmallMapFragmentTest.class.getResourceAsStream("/tufang-ad1.png"), "ISO-8859-1").useDelimiter("\\A").next().getBytes("ISO-8859-1"));
			b.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary ends with two dashes.
		b.write("--b0--\r\n".getBytes("UTF-8"));
		c.getOutputStream().write(b.toByteArray());
		// Reading the response completes the request; the new map's id is at data.id.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getInt("id");
	}

	/** Opens the main window and waits until the map tab has its city, its adverts and its first markers. */
	public static MainActivity start() {
		// Clearing EventBus's defaultInstance makes getDefault build a fresh bus, so subscribers
		// left over from earlier tests' activities do not receive this test's events.
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View view = tab(main, 0).getView();
		// An adapter on the advert pager and a map zoom of 15 are the signs that locating and the
		// first load have finished.
		TestServer.waitFor(() -> ((ViewPager) view.findViewById(R.id.viewpager_life)).getAdapter() != null
				&& ((MapView) view.findViewById(R.id.bMapView)).getMap().getMapStatus().zoom == 15);
		return main;
	}

	public static Fragment tab(MainActivity main, int page) {
		return ((MainViewpagerAdapter) ((ViewPager) main.findViewById(R.id.ViewPager)).getAdapter()).getItem(page);
	}

	/** The marker last put on the map for that id, or null. */
	static Marker marker(BaiduMap map, int id) {
		// The loop runs over every overlay without breaking, so the last matching marker is
		// returned; no match gives null.
		Marker found = null;
		for (Marker m : map.overlays) {
			if (m.getExtraInfo().getInt("marker_index") == id) {
				found = m;
			}
		}
		return found;
	}

	/** A finger down at one point of the map and up at another. */
	static void drag(MapView v, Point from, Point to) {
		// Every event has time 0 and meta state 0. When from and to are the same point, the
		// sequence acts as a tap, which is how tap uses it.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to.x, to.y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to.x, to.y, 0));
	}

	static void tap(MapView v, Marker m) {
		// The marker's position is projected with the map's current projection, so the map should
		// be settled before this is called.
		Point p = v.getMap().getProjection().toScreenLocation(m.getPosition());
		drag(v, p, p);
	}

	@Test
	public void locatesResolvesTheCityAndLoadsAdvertsAndMarkers() throws Exception {
		final int id = issueMap("天府一号", 30.6591, 104.0671, 0);
		MainActivity main = start();
		View view = tab(main, 0).getView();
		BaiduMap map = ((MapView) view.findViewById(R.id.bMapView)).getMap();
		ViewPager adverts = (ViewPager) view.findViewById(R.id.viewpager_life);

		assertEquals("成都", ((TextView) view.findViewById(R.id.loc_city_name)).getText().toString());
		assertEquals("75", main.getSharedPreferences("userLocation", Context.MODE_PRIVATE).getString("region", null));
		assertEquals(2, adverts.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) view.findViewById(R.id.layout_life_viewpager)).getChildCount());
		assertEquals(R.drawable.weiditu_icon_dibiao, marker(map, id).icon.resourceId);
		assertEquals(30.6574, map.getMapStatus().target.latitude, 1e-6);
		assertEquals(View.VISIBLE, view.findViewById(R.id.loc_login).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.loc_vip).getVisibility());
	}

	@Test
	public void draggingFarOrPressingRefreshLoadsMoreMarkers() throws Exception {
		MainActivity main = start();
		View view = tab(main, 0).getView();
		MapView mapView = (MapView) view.findViewById(R.id.bMapView);
		final BaiduMap map = mapView.getMap();
		// The map is issued after start, so the first load cannot have included it.
		final int north = issueMap("北城花园", 30.9574, 104.0659, 0);
		Point here = map.getProjection().toScreenLocation(map.getMapStatus().target);
		Point there = map.getProjection().toScreenLocation(new LatLng(30.9574, 104.0659));
		// The finger moves from the centre down by the centre-to-north distance, which carries the
		// northern point to the centre. For example, with here.y 800 and there.y 500 the finger
		// ends at 1100, a 300 pixel drag that moves the point from 500 to 800.
		drag(mapView, here, new Point(here.x, 2 * here.y - there.y));
		TestServer.waitFor(() -> marker(map, north) != null);

		// This map is issued at the current centre after the drag's load, so only the refresh
		// button can bring it in; the null check below confirms nothing loaded it on its own.
		final int near = issueMap("北城二期", map.getMapStatus().target.latitude, 104.0700, 0);
		assertNull(marker(map, near));
		view.findViewById(R.id.iv_refresh).performClick();
		TestServer.waitFor(() -> marker(map, near) != null);
	}

	@Test
	public void tappingAMarkerShowsItsPicturesAndOpensTheGallery() throws Exception {
		final int id = issueMap("锦城大厦", 30.6543, 104.0612, 2);
		MainActivity main = start();
		MapView mapView = (MapView) tab(main, 0).getView().findViewById(R.id.bMapView);
		tap(mapView, marker(mapView.getMap(), id));

		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SmallMapDialog && dialog.isShowing());
		TestServer.waitFor(() -> "锦城大厦".equals(((TextView) dialog.findViewById(R.id.tv_building_name)).getText().toString()));
		final ViewPager pictures = (ViewPager) dialog.findViewById(R.id.vp_small_map);
		assertEquals(2, pictures.getAdapter().getCount());
		assertEquals("1/2", ((TextView) dialog.findViewById(R.id.img_num)).getText().toString());
		assertEquals(2, ((ViewPager) dialog.findViewById(R.id.vp_advertise)).getAdapter().getCount());

		// The picture pages get child views only after layout, so the test waits before clicking
		// the first one.
		TestServer.waitFor(() -> pictures.getChildCount() > 0);
		pictures.getChildAt(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(GalleryImageUtil.class.getName(), intent.getComponent().getClassName());
		GalleryImageUtil gallery = Robolectric.buildActivity(GalleryImageUtil.class, intent).setup().get();
		final ViewPagerFixed big = (ViewPagerFixed) gallery.findViewById(R.id.vp_gallary);
		TestServer.waitFor(() -> big.getAdapter() != null);
		assertEquals(2, big.getAdapter().getCount());
		// The gallery shows the same two pictures, with one indicator dot each.
		assertEquals(2, ((LinearLayout) gallery.findViewById(R.id.ll_points)).getChildCount());
	}

	/** Types the keyword into the search screen the map tab opens and presses 搜索. */
	private static void search(MainActivity main, View tab, String keyWord) {
		tab.findViewById(R.id.loc_search).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(555, intent.getIntExtra("SEARCH_TYPE", 0));
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		((TextView) search.findViewById(R.id.top_view_search)).setText(keyWord);
		// Pressing 搜索 must finish the search screen; the map tab's reaction is checked through
		// toasts, the map centre and markers.
		search.findViewById(R.id.top_setting_wukuang).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void keywordSearchCentresOnOneHitOffersSeveralAndSaysWhenNone() throws Exception {
		final int one = issueMap("翠竹苑", 30.6488, 104.0525, 0);
		final int first = issueMap("蓝湾星座一期", 30.6401, 104.0802, 0);
		final int second = issueMap("蓝湾星座二期", 30.6422, 104.0833, 0);
		MainActivity main = start();
		View tab = tab(main, 0).getView();
		final BaiduMap map = ((MapView) tab.findViewById(R.id.bMapView)).getMap();

		search(main, tab, "翠竹苑");
		TestServer.waitFor(() -> "搜索成功".equals(ShadowToast.getTextOfLatestToast()));
		// A single hit centres the map on that map's exact latitude and highlights its marker.
		assertEquals(30.6488, map.getMapStatus().target.latitude, 1e-6);
		assertEquals(R.drawable.weiditu_icon_dibiao_highlight, marker(map, one).icon.resourceId);

		search(main, tab, "没有这个楼盘");
		TestServer.waitFor(() -> "没有搜索结果".equals(ShadowToast.getTextOfLatestToast()));

		search(main, tab, "蓝湾星座");
		// Several hits open a HouseDialog listing both 蓝湾星座 maps; picking the second centres the
		// map on it.
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HouseDialog);
		ListView hits = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_house_type);
		assertEquals(2, hits.getAdapter().getCount());
		hits.getAdapter().getView(1, null, hits).findViewById(R.id.tv_house).performClick();
		assertEquals(30.6422, map.getMapStatus().target.latitude, 1e-6);
		assertNotNull(marker(map, second));
		// After a refresh the other hit's marker is gone while the chosen one keeps its
		// highlighted icon.
		tab.findViewById(R.id.iv_refresh).performClick();
		TestServer.waitFor(() -> marker(map, first) == null);
		assertEquals(R.drawable.weiditu_icon_dibiao_highlight, marker(map, second).icon.resourceId);

		// The searched keyword is kept in the search preferences under KEYWORD.
		assertTrue(main.getSharedPreferences("search", Context.MODE_PRIVATE).getStringSet("KEYWORD", null).contains("蓝湾星座"));
	}

	/** Issues a small map in 上海 (region 289); returns its id. */
	private static int shanghai(String name, double lat) {
		// A form post without pictures; all these maps share one longitude, so they differ only in
		// latitude.
		return TestServer.post("web/tufun/smallMap/issueSmallMap", owner, "buildingName", name, "lat", "" + lat, "lng", "121.4737",
				"region", "289").optJSONObject("data").optInt("id");
	}

	@Test
	public void aChosenCityDropsTheSearchHitAndRefreshOrDragLoadItsMaps() throws Exception {
		issueMap("九眼桥码头", 30.6350, 104.0850, 0);
		MainActivity main = start();
		View tab = tab(main, 0).getView();
		MapView mapView = (MapView) tab.findViewById(R.id.bMapView);
		final BaiduMap map = mapView.getMap();
		search(main, tab, "九眼桥码头");
		TestServer.waitFor(() -> "搜索成功".equals(ShadowToast.getTextOfLatestToast()));

		// Issued before the city change, so the load that the change starts must include it.
		final int bund = shanghai("外滩源", 31.2304);
		EventBus.getDefault().post(new OnChangeCityEvent("上海", "289"));
		TestServer.waitFor(() -> marker(map, bund) != null);
		final int near = shanghai("外滩源二期", 31.2404);
		tab.findViewById(R.id.iv_refresh).performClick();
		TestServer.waitFor(() -> marker(map, near) != null);
		final int north = shanghai("宝山新城", 31.5304);
		Point here = map.getProjection().toScreenLocation(map.getMapStatus().target);
		Point there = map.getProjection().toScreenLocation(new LatLng(31.5304, 121.4737));
		// The same north-bringing drag as in the earlier test, worked out from the 上海 centre.
		drag(mapView, here, new Point(here.x, 2 * here.y - there.y));
		TestServer.waitFor(() -> marker(map, north) != null);
	}

	@Test
	public void aRebuiltMapTabWorksAndClosingItOrAMapsDialogStopsTheAdverts() throws Exception {
		final int id = issueMap("玉林小区", 30.6552, 104.0633, 1);
		MainActivity main = start();
		Fragment tab = tab(main, 0);
		FragmentManager fm = main.getSupportFragmentManager();
		// Detaching and reattaching rebuilds the tab's view, so the views fetched below are the
		// new ones.
		fm.beginTransaction().detach(tab).commitNow();
		fm.beginTransaction().attach(tab).commitNow();
		final MapView mapView = (MapView) tab.getView().findViewById(R.id.bMapView);
		final ViewPager adverts = (ViewPager) tab.getView().findViewById(R.id.viewpager_life);
		TestServer.waitFor(() -> adverts.getAdapter() != null && marker(mapView.getMap(), id) != null);
		tap(mapView, marker(mapView.getMap(), id));
		Dialog dialog = ShadowDialog.getLatestDialog();
		final ViewPager dialogAdverts = (ViewPager) dialog.findViewById(R.id.vp_advertise);
		TestServer.waitFor(() -> dialogAdverts.getAdapter() != null);

		dialog.findViewById(R.id.iv_close).performClick();
		fm.beginTransaction().remove(tab).commitNow();
		// Advancing the main looper by four seconds runs the timers due in that window. Both
		// pagers still being at item 0 shows their automatic paging stopped after the dialog was
		// closed and the tab removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, adverts.getCurrentItem());
		assertEquals(0, dialogAdverts.getCurrentItem());
	}
}
