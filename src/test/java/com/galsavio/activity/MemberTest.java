/*
 * Tests the member hub in three ways. It checks which screen each entry opens for a role-2 account
 * compared with a role-1 account. It checks that logout clears the saved session locally and ends
 * it on the server. It checks that a destroyed hub ignores profile events.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.galsavio.TestServer;
import com.galsavio.event.OnHeadPicEvent;
import com.galsavio.tufang.R;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {

	private Context app;
	private SharedPreferences userinfo;

	@Before
	public void setUp() {
		// The server is started before each test, and the preferences are taken from that test's
		// application.
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		userinfo = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/** Opens the hub for a new account named name and waits for getInfo. */
	private MemberActivity hub(String phone, int role, String name) {
		String session = TestServer.signUp(app, phone, role);
		TestServer.post("web/galsavio/user/editInfo", session, "nickName", name);
		// Removing the local nickName means the wait below passes only after the hub's own profile
		// load has written it back.
		userinfo.edit().remove("nickName").commit();
		MemberActivity m = Robolectric.buildActivity(MemberActivity.class).setup().get();
		TestServer.waitFor(() -> userinfo.contains("nickName"));
		return m;
	}

	/**
	 * Taps the entry and returns the class name of the activity it started. The intent is removed
	 * from the queue, so several calls can follow one another.
	 */
	private String opens(MemberActivity m, int entry) {
		m.findViewById(entry).performClick();
		return shadowOf(m).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void entriesFollowTheRole() {
		MemberActivity m = hub("13910100021", 2, "老李");
		assertEquals("老李", ((TextView) m.findViewById(R.id.tv_nickname)).getText().toString());
		// For a role-2 account the manage entry opens ManageHouseActivity; the role-1 account
		// below gets NormalManageHouseActivity instead.
		assertEquals(ManageHouseActivity.class.getName(), opens(m, R.id.ll_manage_house));
		assertEquals(PersonDataActivity.class.getName(), opens(m, R.id.ll_person_data));
		assertEquals(MyWalletActivity.class.getName(), opens(m, R.id.ll_my_wallet));
		assertEquals(ReleaseHouseActivity.class.getName(), opens(m, R.id.ll_release_house));
		assertEquals(ReleaseMapActivity.class.getName(), opens(m, R.id.ll_release_map));
		assertEquals(DeleteMapActivity.class.getName(), opens(m, R.id.ll_manage_map));
		assertEquals(PwdManageActivity.class.getName(), opens(m, R.id.ll_manage_pwd));

		MemberActivity ordinary = hub("13910100022", 1, "小张");
		assertEquals(NormalManageHouseActivity.class.getName(), opens(ordinary, R.id.ll_manage_house));
	}

	@Test
	public void logoutEndsTheSession() {
		MemberActivity m = hub("13910100023", 1, "小赵");
		// The cookie is read before logging out, so the old session can be checked against the
		// server afterwards.
		String session = userinfo.getString("cookie", null);
		m.findViewById(R.id.btn_exit).performClick();
		TestServer.waitFor(() -> m.isFinishing());
		// Logout must remove cookie, role and nickName from the saved user info.
		assertFalse(userinfo.contains("cookie") || userinfo.contains("role") || userinfo.contains("nickName"));
		assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// The server answers a request made with the old session with status code 302.
		assertEquals(302, TestServer.post("web/galsavio/user/getInfo", session).optJSONObject("status").optInt("code"));
	}

	@Test
	public void aClosedHubTakesNoMoreProfileEvents() {
		// setup followed by destroy runs the whole lifecycle, so the hub is already gone when the
		// event is posted.
		Robolectric.buildActivity(MemberActivity.class).setup().destroy();
		EventBus.getDefault().post(new OnHeadPicEvent("", "小周"));
		// The event carries a nickname; since none is stored afterwards, the destroyed hub did not
		// save it.
		assertFalse(userinfo.contains("nickName"));
	}
}
