/*
 * Walks the registration flow across screens. RegisteredActivity picks the kind of account, agents
 * pass through the notice screen, and RegistereDetailActivity takes the phone, SMS code, password
 * twice and agreement. detail opens the form, requestCode asks for a code and reads it back from
 * the test server, register fills and submits, and roleOf logs in to read the stored role. The
 * tests cover a user reaching login with the number filled in, an agent getting role 2, and each
 * validation toast.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galsavio.TestServer;
import com.galsavio.tufang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	/** Follows RegisteredActivity's button (through 注册须知 for agents) to the detail screen. */
	private RegistereDetailActivity detail(int button) {
		Activity a = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
		a.findViewById(button).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// Only the agent button goes through RegistereNeedKnow; its confirm button starts the
		// detail screen, so next is replaced by that intent.
		if (button == R.id.iv_jingjiren) {
			assertEquals(RegistereNeedKnow.class.getName(), next.getComponent().getClassName());
			a = Robolectric.buildActivity(RegistereNeedKnow.class, next).setup().get();
			a.findViewById(R.id.btn_sure).performClick();
			next = shadowOf(a).getNextStartedActivity();
		}
		// Building from the captured intent keeps whatever extras the earlier screen set for the
		// form.
		return Robolectric.buildActivity(RegistereDetailActivity.class, next).setup().get();
	}

	private void fill(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Asks for a code and waits for the countdown; returns the code the server made. */
	private String requestCode(RegistereDetailActivity a, String phone) {
		fill(a, R.id.register_name, phone);
		final Button get = (Button) a.findViewById(R.id.get_verification);
		get.performClick();
		// The countdown text shows the server accepted the request, so the code exists before
		// lastCode reads it.
		TestServer.waitFor(() -> get.getText().toString().endsWith("秒后重发"));
		return TestServer.server.lastCode(phone);
	}

	private void register(RegistereDetailActivity a, String code, String pwd, String again, boolean agree) {
		fill(a, R.id.et_verification, code);
		fill(a, R.id.register_password, pwd);
		fill(a, R.id.register_sure_pass, again);
		((CheckBox) a.findViewById(R.id.cb_agreement)).setChecked(agree);
		a.findViewById(R.id.register_button).performClick();
	}

	private int roleOf(String phone) {
		// Logs in with 123456, the password every successful registration here uses; the role is 1
		// for an ordinary user and 2 for an agent.
		return TestServer.post("web/galsavio/user/login", null, "userName", phone, "password", "123456")
				.optJSONObject("data").optInt("role");
	}

	@Test
	public void ordinaryUserRegistersAndLandsOnLoginWithTheNumber() {
		RegistereDetailActivity a = detail(R.id.iv_normol);
		// Opening the agreement link must start AgreementActivity with the user agreement title
		// and a text mentioning SMS codes.
		a.findViewById(R.id.tv_agreement).performClick();
		Intent agreement = shadowOf(a).getNextStartedActivity();
		AgreementActivity terms = Robolectric.buildActivity(AgreementActivity.class, agreement).setup().get();
		assertEquals("用户协议", ((TextView) terms.findViewById(R.id.top_view_text)).getText().toString());
		assertTrue(((TextView) terms.findViewById(R.id.tv_agreement_text)).getText().toString().contains("短信验证码"));

		register(a, requestCode(a, "13910100001"), "123456", "123456", true);
		// A successful registration starts the login screen, so waiting for a started activity
		// waits for the server's reply.
		TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// The login screen receives the new number through the intent and shows it in the phone
		// field.
		assertEquals("13910100001", ((TextView) l.findViewById(R.id.login_phone)).getText().toString());
		assertEquals(1, roleOf("13910100001"));
	}

	@Test
	public void agentRegistersThroughTheNotice() {
		RegistereDetailActivity a = detail(R.id.iv_jingjiren);
		register(a, requestCode(a, "13910100002"), "123456", "123456", true);
		TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(2, roleOf("13910100002"));
	}

	@Test
	public void rulesStopBadInput() {
		RegistereDetailActivity a = detail(R.id.iv_normol);
		// Seven digits fail the local phone check before any request is made.
		fill(a, R.id.register_name, "1234567");
		a.findViewById(R.id.get_verification).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		String code = requestCode(a, "13910100003");
		// The next three attempts each fail a local check with its own toast, so the code stays
		// unused and valid between them.
		register(a, code, "123456", "654321", true);
		assertEquals("两次密码不一致，请重新设置密码", ShadowToast.getTextOfLatestToast());
		register(a, code, "12345", "12345", true);
		assertEquals("请设置6位以上的密码", ShadowToast.getTextOfLatestToast());
		register(a, code, "123456", "123456", false);
		assertEquals("请先同意《图房用户注册协议》", ShadowToast.getTextOfLatestToast());
		// Picks a code that surely differs from the real one: 000001 if the server sent 000000,
		// otherwise 000000.
		register(a, code.equals("000000") ? "000001" : "000000", "123456", "123456", true);
		TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected code must not lead to any other screen.
		assertNull(shadowOf(a).getNextStartedActivity());

		// Signing the number up first makes the form's code request fail the already-registered
		// check on the server.
		TestServer.signUp(a, "13910100004", 1);
		fill(a, R.id.register_name, "13910100004");
		a.findViewById(R.id.get_verification).performClick();
		TestServer.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
	}
}
