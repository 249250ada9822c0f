/*
 * Checks the payment record screen. A paid order is built through the server's quote, order and
 * payment-notice calls. The test expects it under a header for the current month, and expects the
 * top action to clear the whole list, after which the empty view shows.
 */
package com.galsavio.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsavio.TestServer;
import com.galsavio.tufang.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	@Test
	public void paidOrdersShowByMonthAndClearAllEmptiesThem() throws Exception {
		String session = TestServer.signUp(RuntimeEnvironment.getApplication(), "13977120003", 1);
		// A paid entrust order: quote, order, and the provider's payment notice.
		TestServer.post("web/tufun/wallet/getSumMoney", session, "id", "8", "type", "2");
		String order = TestServer.post("web/tufun/pay/createWxOrder", session, "money", "98.00", "body", "委托代办服务2个月",
				"payWay", "微信", "type", "2").optJSONObject("data").optString("prepayid");
		// Sends the provider's payment notice for this prepay id, which turns the order into a
		// paid record.
		MyWalletPaymentTest.weixNotice(order);

		RecordActivity records = Robolectric.buildActivity(RecordActivity.class).setup().get();
		final ViewGroup list = (ViewGroup) records.findViewById(R.id.ll_record);
		// Two children: the month header and the single order row.
		TestServer.waitFor(() -> list.getChildCount() == 2);
		// The header is formatted as yyyy年MM月 from the current date because the order was just
		// paid.
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date()), ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("委托代办服务", ((TextView) list.getChildAt(1).findViewById(R.id.tv_charge_type)).getText().toString());
		assertEquals("¥98.00元", ((TextView) list.getChildAt(1).findViewById(R.id.tv_money)).getText().toString());

		// The top action clears every record; the test waits for the empty view rather than
		// assuming the server answers at once.
		records.findViewById(R.id.top_setting).performClick();
		final View empty = records.findViewById(R.id.tv_empty);
		TestServer.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, list.getChildCount());
	}
}
