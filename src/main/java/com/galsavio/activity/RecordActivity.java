/*
 * Fetches charge records through ChargeModel. Each GET_CHARGE_RECORD reply rebuilds llRecord from
 * chargeModel.records: a month header (timeZH), then one row per detail with type, time and
 * amount. 清空 calls deleteAll, and its DELETE_ALL reply triggers a fresh fetch, so the screen
 * always redraws from a new fetch. tvEmpty shows only when records is empty.
 */
package com.galsavio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.model.ChargeModel;
import com.galsavio.protocol.DATERECORD;
import com.galsavio.protocol.DATERECORDDETAIL;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付记录: the paid orders grouped by month, with 清空 to clear them all.
 */
public class RecordActivity extends BaseActivity implements BusinessResponse {
	private ChargeModel chargeModel;
	private LinearLayout llRecord;
	private TextView tvEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		((TextView) findViewById(R.id.top_view_text)).setText("支付记录");
		findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.top_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is removed from the screen here; rows change only once the DELETE_ALL
				// reply starts a new fetch.
				chargeModel.deleteAll();
			}
		});
		llRecord = (LinearLayout) findViewById(R.id.ll_record);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		chargeModel = new ChargeModel(this);
		chargeModel.addResponseListener(this);
		chargeModel.getChargeRecord();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (url.endsWith(ProtocolConst.DELETE_ALL)) {
			chargeModel.getChargeRecord();
		} else if (url.endsWith(ProtocolConst.GET_CHARGE_RECORD)) {
			// Cleared first, so a repeated reply replaces the rows instead of appending
			// duplicates.
			llRecord.removeAllViews();
			for (DATERECORD record : chargeModel.records) {
				TextView month = (TextView) getLayoutInflater().inflate(R.layout.item_record_month, llRecord, false);
				month.setText(record.timeZH);
				llRecord.addView(month);
				for (DATERECORDDETAIL detail : record.daterecordDetails) {
					View item = getLayoutInflater().inflate(R.layout.item_record, llRecord, false);
					((TextView) item.findViewById(R.id.tv_charge_type)).setText(detail.chargeType);
					((TextView) item.findViewById(R.id.tv_time)).setText(detail.time);
					((TextView) item.findViewById(R.id.tv_money)).setText("¥" + detail.money + "元");
					llRecord.addView(item);
				}
			}
			// Checked after the loop, so an empty result shows only the empty notice.
			tvEmpty.setVisibility(chargeModel.records.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
