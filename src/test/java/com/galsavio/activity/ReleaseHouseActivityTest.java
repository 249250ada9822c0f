/*
 * Checks the entry screen for publishing. An account with no paid time gets the recharge toast and
 * no new screen. After a month is paid, the sell button opens ReleaseHouseDetailActivity with
 * release_type 2 and edit_house 4.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galsavio.TestServer;
import com.galsavio.tufang.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReleaseHouseActivityTest {

	/**
	 * The server is started once for the whole class.
	 */
	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Test
	public void unpaidAccountIsToldToRechargeAndPaidOneOpensTheForm() throws Exception {
		String session = TestServer.signUp(RuntimeEnvironment.getApplication(), "13911000001", 1);
		ReleaseHouseActivity release = Robolectric.buildActivity(ReleaseHouseActivity.class).setup().get();
		// Polls until a full second has passed, so the rental tap comes well after setup rather
		// than straight away.
		long until = System.currentTimeMillis() + 1000;
		TestServer.waitFor(() -> System.currentTimeMillis() > until);
		release.findViewById(R.id.iv_rental).performClick();
		assertEquals("您的余额不足，请充值", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(release).getNextStartedActivity());

		TestServer.payMonth(session);
		final ReleaseHouseActivity again = Robolectric.buildActivity(ReleaseHouseActivity.class).setup().get();
		// Taps again on each poll until an activity starts, because a tap made before the screen
		// knows of the payment only shows the toast.
		TestServer.waitFor(() -> {
			again.findViewById(R.id.iv_sell).performClick();
			return shadowOf(again).peekNextStartedActivity() != null;
		});
		Intent form = shadowOf(again).getNextStartedActivity();
		assertEquals(ReleaseHouseDetailActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(2, form.getIntExtra("release_type", 0));
		assertEquals(4, form.getIntExtra("edit_house", 0));
	}
}
