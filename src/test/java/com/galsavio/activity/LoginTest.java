/*
 * Tests login and logout against the server replacement, started before each test. account() signs
 * up through the server and then clears the stored cookie and role so the app starts logged out.
 * login() types the credentials and taps login without waiting. The tests cover a successful agent
 * login reaching a main screen with the member views, a wrong password leaving everything
 * unchanged, and location upload running from login until logout.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.galsavio.TestServer;
import com.galsavio.event.OnChangeCityEvent;
import com.galsavio.fragment.SmallMapFragmentTest;
import com.galsavio.tufang.R;
import com.galsavio.utils.LocationUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The same "userinfo" preferences the app stores its session cookie and role in.
	 */
	private SharedPreferences userinfo;

	@Before
	public void setUp() {
		TestServer.start();
		userinfo = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/** A registered, logged-out account with password 123456. */
	private void account(String phone, int role) {
		// signUp stores cookie and role as the app would; removing them right after leaves a
		// registered but logged-out account.
		TestServer.signUp(RuntimeEnvironment.getApplication(), phone, role);
		userinfo.edit().remove("cookie").remove("role").commit();
	}

	private LoginActivity login(String phone, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) a.findViewById(R.id.login_phone)).setText(phone);
		((TextView) a.findViewById(R.id.tv_pwd)).setText(password);
		// Returns right after the tap; callers wait for the asynchronous reply themselves.
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	@Test
	public void loginStoresTheSessionAndMainOffersTheHub() {
		account("13910100011", 2);
		LoginActivity a = login("13910100011", "123456");
		// The cookie appears only once the login reply has been handled.
		TestServer.waitFor(() -> userinfo.contains("cookie"));
		assertEquals(2, userinfo.getInt("role", 0));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra("isReload", 0));
		assertTrue(a.isFinishing());
		// The stored session must be accepted by the server, which answers with status code 200.
		assertEquals(200, TestServer.post("web/galsavio/user/getInfo", userinfo.getString("cookie", null))
				.optJSONObject("status").optInt("code"));

		// Main is rebuilt from the very intent login started, isReload included.
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		final View smallMap = SmallMapFragmentTest.tab(restarted, 0).getView();
		// Zoom 15 on the small map is used as the sign that the rebuilt main screen has finished
		// its start-up.
		TestServer.waitFor(() -> ((MapView) smallMap.findViewById(R.id.bMapView)).getMap().getMapStatus().zoom == 15);
		// Posting straight to the default EventBus stands in for picking 北京 in the city list.
		EventBus.getDefault().post(new OnChangeCityEvent("北京", "131"));
		// Tabs 0 and 3 each show the member view instead of the login prompt and must follow the
		// city change.
		for (int tab : new int[] {0, 3}) {
			View v = SmallMapFragmentTest.tab(restarted, tab).getView();
			assertEquals(View.VISIBLE, v.findViewById(R.id.loc_vip).getVisibility());
			assertEquals(View.GONE, v.findViewById(R.id.loc_login).getVisibility());
			assertEquals("北京", ((TextView) v.findViewById(R.id.loc_city_name)).getText().toString());
			final MapView map = (MapView) v.findViewById(tab == 0 ? R.id.bMapView : R.id.agent_map);
			// Each map must recentre to a target latitude above 39 after the city change.
			TestServer.waitFor(() -> map.getMap().getMapStatus().target.latitude > 39);
		}
	}

	@Test
	public void wrongPasswordKeepsTheScreen() {
		account("13910100012", 1);
		// The password is one character longer than the registered "123456".
		LoginActivity a = login("13910100012", "1234567");
		TestServer.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(userinfo.contains("cookie"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void locationUploadStartsAtLoginAndStopsAtLogout() throws Exception {
		account("13910100013", 2);
		// The stored last location (30.5, 104.0) differs from the one set in LocationUtils (45.25,
		// 125.75). The wait below can only pass once the LocationUtils position has been uploaded.
		RuntimeEnvironment.getApplication().getSharedPreferences("userLocation", Context.MODE_PRIVATE).edit()
				.putFloat("lat", 30.5f).putFloat("lng", 104.0f).commit();
		LocationUtils.getInstance().setLocation(45.25, 125.75);
		login("13910100013", "123456");
		TestServer.waitFor(() -> {
			JSONArray agents = TestServer.post("web/galsavio/user/getDelegationLlng", null, "lat", "45.25", "lng", "125.75")
					.optJSONArray("data");
			// Exactly one agent must be near the point, and its buildingName field must hold this
			// account's phone.
			return agents.length() == 1 && "13910100013".equals(agents.getJSONObject(0).optString("buildingName"));
		});
		assertTrue((Boolean) ReflectionHelpers.getField(LocationUtils.getInstance(), "isRunning"));

		MemberActivity m = Robolectric.buildActivity(MemberActivity.class).setup().get();
		// MemberActivity loads the role asynchronously; exit is tapped only once it reads 2.
		TestServer.waitFor(() -> (Integer) ReflectionHelpers.getField(m, "role") == 2);
		m.findViewById(R.id.btn_exit).performClick();
		TestServer.waitFor(() -> !userinfo.contains("cookie"));
		// Logout must clear the running flag, and the upload thread must end within 5 seconds.
		assertFalse((Boolean) ReflectionHelpers.getField(LocationUtils.getInstance(), "isRunning"));
		Thread upload = ReflectionHelpers.getField(LocationUtils.getInstance(), "uploadThread");
		upload.join(5000);
		assertFalse(upload.isAlive());
	}
}
