/*
 * Drives the settings screen under Robolectric against the test server, which is started again
 * before each test. The first test follows the member hub's 设置 label to SettingActivity by
 * replaying the intent the hub started, then checks that the back arrow finishes that screen. The
 * second test switches on the voice checkbox in settings, opens a search screen and taps its
 * magnifier twice, and expects exactly one 请说话 toast in total.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galsavio.TestServer;
import com.galsavio.tufang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	@Test
	public void theHubsSettingOpensTheSettingsScreenAndBackClosesIt() {
		// Registers a user through the test server before the hub is built.
		TestServer.signUp(RuntimeEnvironment.getApplication(), "13910100051", 1);
		MemberActivity m = Robolectric.buildActivity(MemberActivity.class).setup().get();
		TextView setting = (TextView) m.findViewById(R.id.top_setting);
		assertEquals("设置", setting.getText().toString());
		setting.performClick();
		// getNextStartedActivity returns the intent the click launched, so the settings screen is
		// built from what the hub actually sent rather than a hand-made intent.
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		assertEquals("设置", ((TextView) s.findViewById(R.id.top_view_text)).getText().toString());
		s.findViewById(R.id.top_view_back).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void withTheVoiceSwitchOnASecondTapOnTheMagnifierEndsTheSpeech() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((CheckBox) s.findViewById(R.id.cb_voice_api)).performClick();
		// The search screen is built after the checkbox click in another activity, so the voice
		// setting has to outlast the settings screen for the magnifier to react to it.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("SEARCH_TYPE", 1)).setup().get();
		search.findViewById(R.id.top_search_img).performClick();
		search.findViewById(R.id.top_search_img).performClick();
		// Two taps but one toast: the first tap shows 请说话 and the second adds none.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("请说话", ShadowToast.getTextOfLatestToast());
	}
}
