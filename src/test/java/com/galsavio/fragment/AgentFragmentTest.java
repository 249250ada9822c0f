/*
 * Tests the agent map tab of MainActivity, pager page 3, against the test server, reusing the
 * start, tab, marker, tap and drag helpers from SmallMapFragmentTest. Agents are signed up and
 * placed with updateLlng, and their user ids are read back from getInfo and used to find their
 * markers. Tapping a marker opens an info window whose call and text buttons start dial and SMS
 * intents. Further tests check three things: the buttons do nothing until the tapped agent's card
 * has loaded, an agent is found by dragging the map from a distant starting location, and a
 * detached and reattached tab still follows a city change event.
 */
package com.galsavio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.galsavio.TestServer;
import com.galsavio.activity.MainActivity;
import com.galsavio.event.OnChangeCityEvent;
import com.galsavio.tufang.R;

import de.greenrobot.event.EventBus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgentFragmentTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Test
	public void agentsNearMeOpenACardToCallOrText() {
		Context app = RuntimeEnvironment.getApplication();
		String agent = TestServer.signUp(app, "13900061060", 2);
		TestServer.post("web/galsavio/user/editInfo", agent, "nickName", "王经纪");
		TestServer.post("web/galsavio/user/updateLlng", agent, "lat", "30.6512", "lng", "104.0731");
		// getInfo on the agent's own session returns its userId. The marker helper matches that id
		// against the marker_index extra of each marker.
		final int id = TestServer.post("web/galsavio/user/getInfo", agent).optJSONObject("data").optInt("userId");
		// start resets the default EventBus and waits for the first map tab to settle; clicking
		// framelayout_four then switches the pager to the agent tab.
		MainActivity main = SmallMapFragmentTest.start();
		main.findViewById(R.id.framelayout_four).performClick();
		View tab = SmallMapFragmentTest.tab(main, 3).getView();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.loc_vip).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.loc_login).getVisibility());
		MapView mapView = (MapView) tab.findViewById(R.id.agent_map);
		final BaiduMap map = mapView.getMap();
		TestServer.waitFor(() -> SmallMapFragmentTest.marker(map, id) != null);
		assertEquals(R.drawable.weituodaiban_icon_dingwei, SmallMapFragmentTest.marker(map, id).icon.resourceId);

		SmallMapFragmentTest.tap(mapView, SmallMapFragmentTest.marker(map, id));
		// The card's text arrives after the tap, so the wait requires both an open info window and
		// the agent's nickname followed by the bracketed phone number.
		TestServer.waitFor(() -> map.infoWindow != null
				&& "王经纪(13900061060)".equals(((TextView) map.infoWindow.view.findViewById(R.id.tv_user_info)).getText().toString()));
		map.infoWindow.view.findViewById(R.id.iv_call).performClick();
		// getNextStartedActivity takes each started intent off the queue, so the SMS check below
		// reads its own intent and not the dial one.
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900061060", dial.getDataString());
		map.infoWindow.view.findViewById(R.id.iv_sms).performClick();
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900061060", sms.getDataString());
	}

	@Test
	public void callAndTextWaitForTheTappedAgentsCard() {
		Context app = RuntimeEnvironment.getApplication();
		// An array lets the loop store ids that the waiting lambdas, which may only capture
		// effectively final variables, read later.
		final int[] ids = new int[2];
		// Two nearby points; the agents get phones 13900061070 and 13900061071 from the loop
		// index.
		String[][] at = {{"30.654", "104.070"}, {"30.648", "104.076"}};
		for (int i = 0; i < 2; i++) {
			String agent = TestServer.signUp(app, "1390006107" + i, 2);
			TestServer.post("web/galsavio/user/updateLlng", agent, "lat", at[i][0], "lng", at[i][1]);
			ids[i] = TestServer.post("web/galsavio/user/getInfo", agent).optJSONObject("data").optInt("userId");
		}
		MainActivity main = SmallMapFragmentTest.start();
		main.findViewById(R.id.framelayout_four).performClick();
		MapView mapView = (MapView) SmallMapFragmentTest.tab(main, 3).getView().findViewById(R.id.agent_map);
		final BaiduMap map = mapView.getMap();
		// Only the second agent's marker is awaited before both agents are tapped.
		TestServer.waitFor(() -> SmallMapFragmentTest.marker(map, ids[1]) != null);
		for (int i = 0; i < 2; i++) {
			SmallMapFragmentTest.tap(mapView, SmallMapFragmentTest.marker(map, ids[i]));
			// Both buttons are pressed straight after the tap, before the card has its text. The
			// null intent check proves that neither button starts anything while the card is still
			// loading.
			map.infoWindow.view.findViewById(R.id.iv_call).performClick();
			map.infoWindow.view.findViewById(R.id.iv_sms).performClick();
			assertNull(shadowOf(main).getNextStartedActivity());
			final String phone = "(1390006107" + i + ")";
			// Each pass waits until the card ends with this agent's phone, so after the loop the
			// window shows the second agent.
			TestServer.waitFor(() -> ((TextView) map.infoWindow.view.findViewById(R.id.tv_user_info)).getText().toString().endsWith(phone));
		}
		map.infoWindow.view.findViewById(R.id.iv_call).performClick();
		// Once the card has loaded, the call button dials the last tapped agent, 13900061071, and
		// not the first.
		assertEquals("tel:13900061071", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void anAgentFoundByDraggingFromAPlaceWithNoneOpensItsCard() {
		String agent = TestServer.signUp(RuntimeEnvironment.getApplication(), "13900061080", 2);
		TestServer.post("web/galsavio/user/updateLlng", agent, "lat", "30.6700", "lng", "104.0900");
		final int id = TestServer.post("web/galsavio/user/getInfo", agent).optJSONObject("data").optInt("userId");
		// The start location 31.24,121.49 lies far from the agent at 30.6700,104.0900, so the
		// agent is not near the first view. The finally block clears the property so later tests
		// see the default location.
		System.setProperty("baidu.location", "31.24,121.49");
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.framelayout_four).performClick();
			MapView mapView = (MapView) SmallMapFragmentTest.tab(main, 3).getView().findViewById(R.id.agent_map);
			final BaiduMap map = mapView.getMap();
			// Zoom 15 is the same readiness sign that start uses for the main map tab.
			TestServer.waitFor(() -> map.getMapStatus().zoom == 15);
			// Dragging the agent's projected screen point to the map's centre brings the agent's
			// area into view, after which its marker must appear.
			SmallMapFragmentTest.drag(mapView, map.getProjection().toScreenLocation(new LatLng(30.6700, 104.0900)),
					new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
			TestServer.waitFor(() -> SmallMapFragmentTest.marker(map, id) != null);
			SmallMapFragmentTest.tap(mapView, SmallMapFragmentTest.marker(map, id));
			TestServer.waitFor(() -> ((TextView) map.infoWindow.view.findViewById(R.id.tv_user_info)).getText().toString().endsWith("(13900061080)"));
		} finally {
			System.clearProperty("baidu.location");
		}
	}

	@Test
	public void aRebuiltAgentTabStillFollowsTheCity() {
		MainActivity main = SmallMapFragmentTest.start();
		Fragment agent = SmallMapFragmentTest.tab(main, 3);
		FragmentManager fm = main.getSupportFragmentManager();
		// Detaching and reattaching with commitNow destroys and recreates the fragment's view at
		// once, so the city label checked below belongs to the rebuilt view.
		fm.beginTransaction().detach(agent).commitNow();
		fm.beginTransaction().attach(agent).commitNow();
		// The event goes to the default bus that start recreated, and the rebuilt view must still
		// receive it.
		EventBus.getDefault().post(new OnChangeCityEvent("上海", "289"));
		assertEquals("上海", ((TextView) agent.getView().findViewById(R.id.loc_city_name)).getText().toString());
	}
}
