/*
 * Logs a user in and out, and keeps the session in the "userinfo" preferences that other models
 * read when they are built. A successful login stores the session id and role, starts location
 * uploads through LocationUtils and only then notifies listeners. A successful logout removes both
 * keys. A failure shows the server's message as a toast and changes nothing.
 */
package com.galsavio.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.ErrorCodeConst;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.utils.LocationUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in and out; the session id and role live in the "userinfo" preferences.
 */
public class LoginModel extends BaseModel {
	public SharedPreferences shared;

	public LoginModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	public void login(String userName, String password, String lat, String lng) {
		final String url = ProtocolConst.LOGIN;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				LoginModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						JSONObject data = jo.optJSONObject("data");
						// getString throws when PHPSESSID is missing. Such a reply stores nothing,
						// starts no uploads and reaches no listener. A missing role is stored as
						// 0. commit writes synchronously, so both values are saved before the
						// AgentModel below is built.
						shared.edit().putString("cookie", data.getString("PHPSESSID"))
								.putInt("role", data.optInt("role")).commit();
						// Built after the new session is stored, so the upload carries it.
						final AgentModel agentModel = new AgentModel(mContext);
						LocationUtils.getInstance().startUploadLocation(new LocationUtils.OnLocationUpdateListener() {
							@Override
							public void onLocationUpdate(double lat, double lng) {
								// Every location update is posted through the AgentModel created
								// above.
								agentModel.updateLlng(lat, lng);
							}
						});
						LoginModel.this.OnMessageResponse(url, jo, status);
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
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", userName);
		params.put("password", password);
		params.put("lat", lat);
		params.put("lng", lng);
		// Login sends no cookie, because the session arrives in the reply.
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	public void logout(String cookie) {
		final String url = ProtocolConst.LOGOUT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				LoginModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						// Both keys are removed only after the server confirms the logout. On
						// failure the stored session stays in place.
						shared.edit().remove("cookie").remove("role").commit();
						LoginModel.this.OnMessageResponse(url, jo, status);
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
		Map<String, Object> params = new HashMap<String, Object>();
		// The session sent here is the value the caller passes, not one read from the preferences.
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}
}
