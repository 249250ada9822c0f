/*
 * Checks, through ChangePasswordModel, how the shared model base handles replies. Listeners run on
 * the main looper and only for a success code, while a failing reply or an unreachable server ends
 * in a toast. setUp starts the test server and registers a listener that asserts the thread and
 * records each URL in heard.
 */
package com.ZalteZa.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.androidquery.callback.AjaxStatus;
import com.galsavio.TestServer;
import com.galsavio.model.ChangePasswordModel;
import com.galsavio.protocol.ProtocolConst;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseModelTest {

	private Activity activity;
	private ChangePasswordModel model;
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() {
		TestServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		model = new ChangePasswordModel(activity);
		model.addResponseListener(new BusinessResponse() {
			public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
				// Fails the test if a reply reaches listeners off the main thread.
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				heard.add(url);
			}
		});
	}

	@Test
	public void okReplyReachesListenerWithFullUrlAndOthersOnlyToast() {
		// With the wrong old password the server's 原密码错误 message appears as a toast and no
		// listener is called; with 123456 the listener hears the reply.
		String session = TestServer.signUp(activity, "13600000301", 1);
		model.changePassword("654321", "abcdef", session);
		TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(heard.isEmpty());
		model.changePassword("123456", "abcdef", session);
		TestServer.waitFor(() -> !heard.isEmpty());
		// The URL heard is the base address plus the path, so callers matching a request must use
		// endsWith.
		assertEquals(TestServer.server.baseUrl() + ProtocolConst.CHANGE_PASSWORD, heard.get(0));
	}

	@Test
	public void deadServerToastsAndDoesNotCrash() throws Exception {
		// Port 0 gets a free port, and closing the socket leaves that port with nothing listening,
		// so the request is refused.
		ServerSocket socket = new ServerSocket(0);
		// WEB_URL is a mutable static, so every later request in this run goes to the dead port.
		ProtocolConst.WEB_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/TuFun/";
		socket.close();
		model.getCodeForgetPassword("13600000302");
		TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
		// A connection failure shows this fixed message and never reaches listeners.
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(heard.isEmpty());
	}
}
