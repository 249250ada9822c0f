/*
 * Tests the password change screen. A wrong old password is rejected with a toast. The right one
 * changes the password and returns to the hub, after which the server accepts the new password at
 * login.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PwdManageTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	/**
	 * Fills in the old password, the new password and the same new password again as confirmation,
	 * then submits.
	 */
	private void change(PwdManageActivity a, String old, String pwd) {
		((TextView) a.findViewById(R.id.old_psw)).setText(old);
		((TextView) a.findViewById(R.id.new_psw)).setText(pwd);
		((TextView) a.findViewById(R.id.reset_pswagin)).setText(pwd);
		a.findViewById(R.id.btn_change_psw).performClick();
	}

	@Test
	public void changeNeedsTheOldPasswordAndReturnsToTheHub() {
		TestServer.signUp(RuntimeEnvironment.getApplication(), "13910100041", 1);
		PwdManageActivity a = Robolectric.buildActivity(PwdManageActivity.class).setup().get();
		// The first attempt uses a wrong old password and must end in the 原密码错误 toast.
		change(a, "000000", "abcdef");
		TestServer.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The test expects 123456 to be the account's password after signUp.
		change(a, "123456", "abcdef");
		TestServer.waitFor(() -> a.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MemberActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Logging in with the new password returns status code 200.
		assertEquals(200, TestServer.post("web/galsavio/user/login", null, "userName", "13910100041", "password", "abcdef")
				.optJSONObject("status").optInt("code"));
	}
}
