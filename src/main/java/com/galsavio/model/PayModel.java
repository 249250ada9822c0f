/*
 * Sends recharge-order requests with a session cookie and keeps the server's answer in a public
 * field before telling registered listeners. Each method builds a callback, a parameter map and an
 * ajax call. On a success code the callback parses data into wxpay or orderInfo and only then
 * calls OnMessageResponse, so listeners should read the field from inside that call. On any other
 * code the server's message is shown as a toast and listeners hear nothing.
 */
package com.galsavio.model;

import android.content.Context;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.ErrorCodeConst;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.protocol.WXPAY;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates recharge orders on the server: a WeChat pay request or an Alipay order string.
 */
public class PayModel extends BaseModel {
	/**
	 * Written only on a successful createWxOrder reply, so it keeps its earlier value until a
	 * later success replaces it.
	 */
	public WXPAY wxpay;
	/**
	 * Taken from data.orderInfo with optString, so it is an empty string when the key is absent.
	 */
	public String orderInfo;
	private String cookie;

	public PayModel(Context context) {
		super(context);
		// Read once, at construction, so a cookie stored later is not seen by this instance; with
		// none stored, "1" is sent.
		cookie = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("cookie", "1");
	}

	public void createWxOrder(String money, String subject, String payWay, int chargeType) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base class sees every reply before the success check below.
				PayModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						wxpay = WXPAY.fromJson(jo.optJSONObject("data"));
						// The field is already set when listeners run.
						PayModel.this.OnMessageResponse(url, jo, status);
					} else {
						new ToastView(mContext, getRespondStatus(jo).message).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("money", money);
		params.put("body", subject);
		params.put("payWay", payWay);
		params.put("type", chargeType);
		// The session goes as the PHPSESSID cookie; chargeType travels as an int while the other
		// values are strings.
		cb.url(ProtocolConst.CREATE_WX_ORDER).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	public void createOrder(String price, String name, String subject, String type, int stype) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PayModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						orderInfo = jo.optJSONObject("data").optString("orderInfo");
						PayModel.this.OnMessageResponse(url, jo, status);
					} else {
						new ToastView(mContext, getRespondStatus(jo).message).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("price", price);
		params.put("name", name);
		params.put("subject", subject);
		params.put("type", type);
		params.put("stype", stype);
		// Same cookie as createWxOrder, on a different endpoint with different parameter names.
		cb.url(ProtocolConst.CREATE_ORDER).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}
}
