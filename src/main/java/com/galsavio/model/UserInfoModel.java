/*
 * Fetches and updates the signed-in user's profile and name, each request carrying a session as
 * the PHPSESSID cookie. getInfo and editInfo both replace user with the USER parsed from the
 * reply's data, so after an edit the field holds the server's copy. getUserName stores only
 * nickName. On a success code the field is written before OnMessageResponse reaches listeners, and
 * other codes show the server message as a toast. getInfo and editInfo take the cookie from the
 * caller, while getUserName reads it from the userinfo preferences.
 */
package com.galsavio.model;

import android.content.Context;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.ErrorCodeConst;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.protocol.USER;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and edits the logged-in user's profile.
 */
public class UserInfoModel extends BaseModel {
	/**
	 * Shared by getInfo and editInfo, so whichever reply arrives last wins.
	 */
	public USER user;
	/**
	 * Set only by getUserName; editInfo leaves it unchanged even when a new nickName is sent.
	 */
	public String nickName;

	public UserInfoModel(Context context) {
		super(context);
	}

	/**
	 * Sends an empty parameter map, so the session cookie alone identifies the user.
	 */
	public void getInfo(String cookie) {
		String url = ProtocolConst.GET_INFO;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				UserInfoModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						user = USER.fromJson(jo.optJSONObject("data"));
						UserInfoModel.this.OnMessageResponse(url, jo, status);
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
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	/**
	 * cookie is not sent as a form field, only in the cookie header.
	 */
	public void editInfo(String nickName, int sex, String cookie, String headPic, String thumbPic,
			String companyName, String email) {
		String url = ProtocolConst.EDIT_INFO;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				UserInfoModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						user = USER.fromJson(jo.optJSONObject("data"));
						UserInfoModel.this.OnMessageResponse(url, jo, status);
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
		params.put("nickName", nickName);
		// sex travels as an int, the other fields as strings.
		params.put("sex", sex);
		params.put("headPic", headPic);
		params.put("thumbPic", thumbPic);
		params.put("companyName", companyName);
		params.put("email", email);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	public void getUserName() {
		String url = ProtocolConst.GET_USER_NAME;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				UserInfoModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						// getString throws JSONException when nickName is missing; the catch
						// prints it and listeners are not told.
						nickName = jo.optJSONObject("data").getString("nickName");
						UserInfoModel.this.OnMessageResponse(url, jo, status);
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
		// Read on every call, so a cookie saved after construction is used; with none stored, an
		// empty value is sent.
		String cookie = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("cookie", "");
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}
}
