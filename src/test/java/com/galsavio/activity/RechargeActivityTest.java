/*
 * Drives the recharge screen against the local test server. One test checks that a WeChat refresh
 * broadcast makes the app register its app id, and that the six package buttons get their labels.
 * It then checks that the total follows first the chosen package and then the typed month count,
 * and that paying sends a signed PayReq while the account stays unpaid. The other test checks that
 * a package tapped before the list arrives, followed by an emptied month field, leaves nothing to
 * pay.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavio.TestServer;
import com.galsavio.tufang.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	@Test
	public void wechatRechargePricesPackagesAndMonthsAndHandsTheOrderToWechatUnpaid() {
		String session = TestServer.signUp(RuntimeEnvironment.getApplication(), "13977120002", 2);
		// Clears the recorded app id so the assertion below can pass only if handling the
		// broadcast registers it again.
		WXAPIFactory.registeredAppId = null;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// Runs the queued main-looper work so the broadcast receiver has finished before the id is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.registeredAppId);
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class,
				new Intent().putExtra("charge_type", 1)).setup().get();
		final TextView twoYears = (TextView) recharge.findViewById(R.id.rb_two_year);
		// Waits until the price list has arrived, judged by the two-year button having a label,
		// before the six labels are compared.
		TestServer.waitFor(() -> twoYears.getText().length() > 0);
		int[] buttons = {R.id.rb_one_moonth, R.id.rb_two_moonth, R.id.rb_three_moonth, R.id.rb_six_moonth, R.id.rb_one_year, R.id.rb_two_year};
		String[] names = {"1个月", "2个月", "3个月", "6个月", "1年", "2年"};
		for (int i = 0; i < 6; i++) {
			assertEquals(names[i], ((TextView) recharge.findViewById(buttons[i])).getText().toString());
		}

		final TextView sum = (TextView) recharge.findViewById(R.id.tv_sum_money);
		recharge.findViewById(R.id.rb_three_moonth).performClick();
		// The three-month package prices at ¥85.00.
		TestServer.waitFor(() -> sum.getText().toString().equals("¥85.00元"));
		((EditText) recharge.findViewById(R.id.et_charge_moonth)).setText("4");
		// A typed month count replaces the package total: 4 months shows ¥120.00 even though the
		// three-month package is still selected.
		TestServer.waitFor(() -> sum.getText().toString().equals("¥120.00元"));

		// Resets the captured request so the wait below sees only the request sent by this tap.
		WXAPIFactory.lastReq = null;
		recharge.findViewById(R.id.btn_charge).performClick();
		TestServer.waitFor(() -> WXAPIFactory.lastReq != null);
		PayReq req = (PayReq) WXAPIFactory.lastReq;
		assertFalse(req.prepayId.isEmpty() || req.sign.isEmpty());
		assertEquals("正常调起支付", ShadowToast.getTextOfLatestToast());
		// WeChat never answers, so the order stays unpaid.
		assertEquals("0", TestServer.post("web/tufun/wallet/getSurplusDays", session).optJSONObject("data").optString("surplusDayHousing"));
	}

	@Test
	public void aPackageTappedBeforeTheListCameAndAnEmptiedMonthFieldLeaveNoPriceToPay() {
		TestServer.signUp(RuntimeEnvironment.getApplication(), "13977121021", 2);
		// Only create() runs, not setup(), so the two-year tap below happens at once, before the
		// package list has been filled.
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class,
				new Intent().putExtra("charge_type", 1)).create().get();
		recharge.findViewById(R.id.rb_two_year).performClick();
		final TextView sum = (TextView) recharge.findViewById(R.id.tv_sum_money);
		EditText months = (EditText) recharge.findViewById(R.id.et_charge_moonth);
		months.setText("4");
		// Four typed months still price at ¥120.00, although the early package tap had nothing to
		// select.
		TestServer.waitFor(() -> sum.getText().toString().equals("¥120.00元"));
		months.setText("");
		// With the month field emptied, the charge tap must refuse with the choose-a-price toast
		// rather than reuse the earlier ¥120.00 total.
		recharge.findViewById(R.id.btn_charge).performClick();
		assertEquals("请选择充值价格", ShadowToast.getTextOfLatestToast());
	}
}
