/*
 * Runs a full WeChat recharge against the test server. The wallet opens the recharge screen and a
 * one-month plan is charged. The payment request handed to the WeChat SDK is captured, and the
 * server's payment callback is then called directly with that request's prepayId. The test expects
 * the wallet to show 30 days once the result comes back, and the publish screen to then allow
 * publishing.
 */
package com.galsavio.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galsavio.TestServer;
import com.galsavio.model.HouseModel;
import com.galsavio.tufang.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyWalletPaymentTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	/** Plays WeChat's server: posts its payment notice for the order. */
	static void weixNotice(String order) throws Exception {
		// setDoOutput makes HttpURLConnection send the body as a POST.
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.server.baseUrl() + "web/tufun/pay/weixReturnUrl").openConnection();
		c.setDoOutput(true);
		// The body holds only the trade number and a SUCCESS result code, each wrapped in CDATA
		// and encoded as UTF-8.
		c.getOutputStream().write(("<xml><out_trade_no><![CDATA[" + order + "]]></out_trade_no><result_code><![CDATA[SUCCESS]]></result_code></xml>").getBytes("UTF-8"));
		// Reading the response makes the request complete, and closing the stream frees the
		// connection.
		c.getInputStream().close();
	}

	@Test
	public void reportedWechatPaymentAddsDaysAndAllowsPublishing() throws Exception {
		TestServer.signUp(RuntimeEnvironment.getApplication(), "13977120004", 2);
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		wallet.findViewById(R.id.btn_recharge).performClick();
		Intent toRecharge = shadowOf(wallet).getNextStartedActivityForResult().intent;
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, toRecharge).setup().get();
		final TextView oneMonth = (TextView) recharge.findViewById(R.id.rb_one_moonth);
		// The plan label is filled once the plans load, so the click waits until it has text.
		TestServer.waitFor(() -> oneMonth.getText().length() > 0);
		oneMonth.performClick();
		final TextView sum = (TextView) recharge.findViewById(R.id.tv_sum_money);
		TestServer.waitFor(() -> sum.getText().length() > 0);
		// Clearing lastReq first means the wait below passes only on the request sent by this
		// charge.
		WXAPIFactory.lastReq = null;
		recharge.findViewById(R.id.btn_charge).performClick();
		TestServer.waitFor(() -> WXAPIFactory.lastReq != null);

		// The prepayId is sent as out_trade_no, so the server has to match the notice by that
		// value.
		weixNotice(((PayReq) WXAPIFactory.lastReq).prepayId);
		recharge.findViewById(R.id.top_view_back).performClick();
		// Hands the recharge screen's result intent to the wallet with result code 999.
		shadowOf(wallet).receiveResult(toRecharge, 999, shadowOf(recharge).getResultIntent());
		final TextView days = (TextView) wallet.findViewById(R.id.tv_manager_days);
		TestServer.waitFor(() -> days.getText().toString().equals("30天"));

		ReleaseHouseActivity release = Robolectric.buildActivity(ReleaseHouseActivity.class).setup().get();
		// houseModel is a field of the activity read by reflection; waiting for isIssueHouse shows
		// that the paid days allow publishing.
		final HouseModel houseModel = ReflectionHelpers.getField(release, "houseModel");
		TestServer.waitFor(() -> houseModel.isIssueHouse);
	}
}
