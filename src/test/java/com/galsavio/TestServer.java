package com.galsavio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.androidquery.callback.AbstractAjaxCallback;
import com.galsavio.protocol.ProtocolConst;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import tufang.server.TuFangServer;

/**
 * Starts the server replacement once on a free port of 127.0.0.1 and points the app at it.
 */
public final class TestServer {

	public static TuFangServer server;

	/**
	 * Call in @Before. Robolectric creates TuFangAPP, which reads tufang.web.url, before the first
	 * @Before runs, so the address is also set here. Screens of earlier tests are dropped from EventBus.
	 */
	public static TuFangServer start() {
		if (server == null) {
			server = TuFangServer.start(0);
		}
		System.setProperty("tufang.web.url", server.baseUrl());
		ProtocolConst.WEB_URL = server.baseUrl();
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		return server;
	}

	/** Runs the main looper until the condition holds; requests run on AQuery's own threads. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until no request is left on AQuery's threads, so no reply outlives the test. */
	public static void settle() {
		final ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(AbstractAjaxCallback.class, "fetchExe");
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return pool == null || pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
		});
	}

	/** Posts a form to the replacement as the app does; pairs are name, value, name, value... */
	public static JSONObject post(String path, String session, String... pairs) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
			c.setDoOutput(true);
			if (session != null) {
				c.setRequestProperty("Cookie", "PHPSESSID=" + session);
			}
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < pairs.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Registers phone (role 1 ordinary, 2 agent) with password "123456", logs in and stores the session as LoginModel does. */
	public static String signUp(Context context, String phone, int role) {
		String codeSession = post("web/galsavio/user/register", null, "phone", phone, "action", "getCodeRegister")
				.optJSONObject("data").optString("PHPSESSID");
		post("web/galsavio/user/register", codeSession, "phone", phone, "password", "123456",
				"identifyCode", server.lastCode(phone), "type", "" + role, "action", "register");
		String session = post("web/galsavio/user/login", null, "userName", phone, "password", "123456",
				"lat", "30.66", "lng", "104.06").optJSONObject("data").optString("PHPSESSID");
		context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("cookie", session).putInt("role", role).commit();
		return session;
	}

	/** Plays the payment provider: quotes and orders one month of 经纪人服务 and reports it paid. */
	public static String payMonth(String session) {
		post("web/tufun/wallet/getSumMoney", session, "monthNum", "1", "type", "1");
		String order = post("web/tufun/pay/createWxOrder", session, "type", "1").optJSONObject("data").optString("prepayid");
		try {
			new URL(server.baseUrl() + "web/tufun/pay/weixReturnUrl?out_trade_no=" + order).openStream().close();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return session;
	}
}
