/*
 * Resets a password through ForgetPwdActivity against the server replacement, which is started
 * before each test. An ordinary user is signed up, a code is requested and a wrong code is
 * rejected. After a second code is requested, the correct code changes the password, LoginActivity
 * is opened and the server accepts a login with the new password.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.galsavio.TestServer;
import com.galsavio.model.ChangePasswordModel;
import com.galsavio.tufang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	@Test
	public void resetWithTheSmsCodeThenLogInWithTheNewPassword() {
		// Role 1 is the ordinary user; the password starts as "123456".
		TestServer.signUp(RuntimeEnvironment.getApplication(), "13910100031", 1);
		ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		// The model's private field is read so the test can see when a code session has arrived.
		final ChangePasswordModel model = ReflectionHelpers.getField(a, "changePasswordModel");
		((TextView) a.findViewById(R.id.et_registered)).setText("13910100031");
		((TextView) a.findViewById(R.id.et_set_pwd)).setText("abcdef");
		((TextView) a.findViewById(R.id.et_reset_pwd)).setText("abcdef");
		a.findViewById(R.id.tv_identify).performClick();
		// Requesting a code is asynchronous; the code session is set only once the reply arrives.
		TestServer.waitFor(() -> model.codeSession != null);
		String code = TestServer.server.lastCode("13910100031");
		((TextView) a.findViewById(R.id.et_identify)).setText(code.equals("000000") ? "000001" : "000000");
		a.findViewById(R.id.btn_submit).performClick();
		TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// A new code after a failed reset only starts the countdown.
		final String first = model.codeSession;
		a.findViewById(R.id.tv_identify).performClick();
		// A second request must replace the code session without a new toast and without leaving
		// the screen.
		TestServer.waitFor(() -> !first.equals(model.codeSession));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).peekNextStartedActivity());
		((TextView) a.findViewById(R.id.et_identify)).setText(TestServer.server.lastCode("13910100031"));
		a.findViewById(R.id.btn_submit).performClick();
		// Success is detected by the next started activity, which is checked to be LoginActivity
		// below.
		TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A direct login with the new password "abcdef" must return status code 200.
		assertEquals(200, TestServer.post("web/galsavio/user/login", null, "userName", "13910100031", "password", "abcdef")
				.optJSONObject("status").optInt("code"));
	}
}
