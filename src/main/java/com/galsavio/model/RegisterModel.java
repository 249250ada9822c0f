/*
 * Runs two-step phone registration against one endpoint, with the action parameter telling the
 * steps apart. getCodeRegister asks for a code and, on success, stores the session id from the
 * reply body in codeSession. register must then send a session back as the PHPSESSID cookie along
 * with the code, so the calls run in that order. Both steps set flag and currentStatus before
 * sending, so a listener can tell which step answered. Failures show the server message as a toast
 * and skip listeners.
 */
package com.galsavio.model;

import android.content.Context;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.ErrorCodeConst;
import com.galsavio.protocol.ProtocolConst;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration: a code request (flag false, currentStatus 1) then the registration itself (flag
 * true, currentStatus 0), both on REGISTER.
 */
public class RegisterModel extends BaseModel {
	/**
	 * getString throws JSONException when data has no PHPSESSID; the callback catches and prints
	 * it, and listeners are not told.
	 */
	public String codeSession;
	public boolean flag;
	/**
	 * Starts with the same value getCodeRegister sets.
	 */
	public int currentStatus = 1;

	public RegisterModel(Context context) {
		super(context);
	}

	public void getCodeRegister(String phone) {
		String url = ProtocolConst.REGISTER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RegisterModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						codeSession = jo.optJSONObject("data").getString("PHPSESSID");
						RegisterModel.this.OnMessageResponse(url, jo, status);
					} else {
						ToastView toast = new ToastView(mContext,
								getRespondStatus(jo).message);
						toast.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Set when the request goes out, not when it answers, so a second call made before the
		// first reply overwrites them.
		flag = false;
		currentStatus = 1;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("action", "getCodeRegister");
		// No cookie on this request: the session arrives in the reply body instead.
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	/**
	 * The codeSession parameter shadows the field, so the cookie sent is whatever the caller
	 * passes, not the stored field.
	 */
	public void register(String phone, String password, String identifyCode, int userType, String codeSession) {
		String url = ProtocolConst.REGISTER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				RegisterModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						RegisterModel.this.OnMessageResponse(url, jo, status);
					} else {
						ToastView toast = new ToastView(mContext,
								getRespondStatus(jo).message);
						toast.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		flag = true;
		currentStatus = 0;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("password", password);
		params.put("identifyCode", identifyCode);
		params.put("type", userType);
		params.put("action", "register");
		// Without this cookie the server cannot tie the code to the earlier request.
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", codeSession);
		aq.ajax(cb);
	}
}
