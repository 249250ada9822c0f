package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.galsavio.TestServer;
import com.galsavio.tufang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	@Test
	public void theHubsSettingOpensTheSettingsScreenAndBackClosesIt() {
		TestServer.signUp(RuntimeEnvironment.getApplication(), "13910100051", 1);
		MemberActivity m = Robolectric.buildActivity(MemberActivity.class).setup().get();
		TextView setting = (TextView) m.findViewById(R.id.top_setting);
		assertEquals("设置", setting.getText().toString());
		setting.performClick();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		assertEquals("设置", ((TextView) s.findViewById(R.id.top_view_text)).getText().toString());
		s.findViewById(R.id.top_view_back).performClick();
		assertTrue(s.isFinishing());
	}
}
