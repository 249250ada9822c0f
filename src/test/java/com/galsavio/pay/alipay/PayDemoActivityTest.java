/*
 * Tests an Alipay recharge against the test server, which is started before each test. A signed-up
 * user picks the one-year option in RechargeActivity, waits for the total to read ¥540.00元,
 * chooses Alipay and charges. The started intent is replayed into PayDemoActivity, which must
 * finish with a 支付失败 toast. Afterwards the wallet must still report 0 surplus days.
 */
package com.galsavio.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galsavio.TestServer;
import com.galsavio.activity.RechargeActivity;
import com.galsavio.tufang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayDemoActivityTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	@Test
	public void alipayRechargeCreatesTheOrderAndEndsUnpaid() {
		String session = TestServer.signUp(RuntimeEnvironment.getApplication(), "13977120005", 1);
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class,
				new Intent().putExtra("charge_type", 2)).setup().get();
		final TextView oneYear = (TextView) recharge.findViewById(R.id.rb_one_year);
		// The option's text arrives from the server, so the test waits for it before clicking.
		TestServer.waitFor(() -> oneYear.getText().length() > 0);
		oneYear.performClick();
		final TextView sum = (TextView) recharge.findViewById(R.id.tv_sum_money);
		TestServer.waitFor(() -> sum.getText().toString().equals("¥540.00元"));
		recharge.findViewById(R.id.cb_alipay).performClick();
		recharge.findViewById(R.id.btn_charge).performClick();

		// The charge button must hand the order to PayDemoActivity with a one-year subject.
		Intent toAlipay = shadowOf(recharge).getNextStartedActivity();
		assertEquals(PayDemoActivity.class.getName(), toAlipay.getComponent().getClassName());
		assertEquals("委托代办服务1年", toAlipay.getStringExtra("subject"));
		assertEquals(2, toAlipay.getIntExtra("stype", 0));
		final PayDemoActivity pay = Robolectric.buildActivity(PayDemoActivity.class, toAlipay).setup().get();
		// The payment screen finishes by itself once the payment attempt ends.
		TestServer.waitFor(() -> pay.isFinishing());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// The wallet query confirms that the failed payment added no days.
		assertEquals("0", TestServer.post("web/tufun/wallet/getSurplusDays", session).optJSONObject("data").optString("surplusDayDeletegion"));
	}
}
