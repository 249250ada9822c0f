/*
 * Sends password requests to the server and shows the server's message in a toast whenever the
 * reply carries a failure code. changePassword works on a session the caller passes in as a
 * cookie. The reset flow first calls getCodeForgetPassword for a phone number, which stores the
 * returned session id in codeSession. It then calls forgetPassword with the new password and the
 * received code. Both steps use the same endpoint and are told apart by their action parameter.
 * status and currentStatus are set as each request is sent, recording which request went out last.
 */
package com.galsavio.model;

import android.content.Context;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.ErrorCodeConst;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.protocol.STATUS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordModel extends BaseModel {
	
	public String codeSession;
	private String ation_codepassword = "getCodeForgetPassword";
	private String action_changepassword = "changePassword";
	/**
	 * Set to 1 by changePassword and 2 by forgetPassword, before the reply arrives.
	 */
	public int status;
	/**
	 * Starts at 1, drops to 0 when a code is requested, and returns to 1 when the reset itself is
	 * sent.
	 */
	public int currentStatus = 1;


	public ChangePasswordModel(Context context) {
		super(context);
	}
	
	public void changePassword(String oldPassword,String newPassword,String cookie){
		final String url = ProtocolConst.CHANGE_PASSWORD;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChangePasswordModel.this.callback(url, jo, status);
				try {
					// The success check reads the status object straight from the reply here,
					// while the failure branch takes its message from getRespondStatus.
					if (ErrorCodeConst.ResponseSucceed.equals(STATUS.fromJson(jo.optJSONObject("status")).code)) {
						ChangePasswordModel.this.OnMessageResponse(url, jo, status);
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
		status = 1;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("oldPassword",oldPassword);
		params.put("newPassword",newPassword);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}
	
	public void getCodeForgetPassword(String phone){
		String url = ProtocolConst.FORGET_PASSWORD;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChangePasswordModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						// getString throws if the data object lacks PHPSESSID; listeners are then
						// not notified and codeSession keeps its old value.
						codeSession = jo.optJSONObject("data").getString("PHPSESSID");
						ChangePasswordModel.this.OnMessageResponse(url, jo, status);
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
		currentStatus=0;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("action",ation_codepassword);
		// No cookie is attached here; the session id comes back in the reply instead.
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
	
	public void forgetPassword(String phone,String newPassword,String identifyCode,String cookie){
		String url = ProtocolConst.FORGET_PASSWORD;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ChangePasswordModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						ChangePasswordModel.this.OnMessageResponse(url, jo, status);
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
		status = 2;
		currentStatus = 1;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("action", action_changepassword);
		params.put("newPassword", newPassword);
		params.put("identifyCode", identifyCode);
		// The caller supplies the session cookie; codeSession holds the one returned by
		// getCodeForgetPassword.
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

}
