package com.ZalteZa.model;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener that a model hands its replies to.
 */
public interface BusinessResponse {

	void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException;
}
