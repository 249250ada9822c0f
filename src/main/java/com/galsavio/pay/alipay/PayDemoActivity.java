/*
 * Reads price, name, subject, type and stype from the launching intent's extras, shows subject and
 * price, and asks PayModel for an order right away. When the model reports CREATE_ORDER success,
 * the order string goes to Alipay's PayTask on a worker thread. The result is then shown on the UI
 * thread and the activity closes. A failed order reply only toasts inside the model, so the screen
 * stays open until the user presses back.
 */
package com.galsavio.pay.alipay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.alipay.sdk.app.PayTask;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.model.PayModel;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alipay checkout: creates the order on the server, hands it to Alipay, shows the outcome and
 * finishes.
 */
public class PayDemoActivity extends BaseActivity implements BusinessResponse {
	private PayModel payModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_demo);
		// getExtras is null when the intent carries no extras, and the reads below would then
		// throw, so the launcher must supply them.
		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.top_view_text)).setText("支付宝支付");
		findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_subject)).setText(bundle.getString("subject"));
		((TextView) findViewById(R.id.tv_price)).setText("¥" + bundle.getString("price") + "元");
		payModel = new PayModel(this);
		payModel.addResponseListener(this);
		payModel.createOrder(bundle.getString("price"), bundle.getString("name"), bundle.getString("subject"),
				bundle.getString("type"), bundle.getInt("stype"));
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// endsWith is used because the model reports the full URL, base address included.
		if (url.endsWith(ProtocolConst.CREATE_ORDER)) {
			// PayTask.pay blocks until Alipay answers, so it runs off the UI thread.
			new Thread() {
				@Override
				public void run() {
					// The second argument asks PayTask to show its own loading indicator.
					final String result = new PayTask(PayDemoActivity.this).pay(payModel.orderInfo, true);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only a result containing resultStatus={9000} counts as success;
							// every other result shows failure.
							Toast.makeText(PayDemoActivity.this, result.contains("resultStatus={9000}") ? "支付成功" : "支付失败", Toast.LENGTH_SHORT).show();
							// Finishes in both cases, so a failed payment cannot be retried from
							// this screen.
							finish();
						}
					});
				}
			}.start();
		}
	}
}
