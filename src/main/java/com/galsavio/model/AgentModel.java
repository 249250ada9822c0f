/*
 * Fetches agent location data from the server and sends this device's coordinates back. Each call
 * builds an asynchronous request through the inherited query object and handles the JSON reply in
 * an anonymous callback. Every request carries the session cookie read at construction as
 * PHPSESSID. Each reply goes to the inherited callback first. The two fetches then store their
 * results in agents, agentMap or agent for listeners notified through OnMessageResponse to read.
 */
package com.galsavio.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.ErrorCodeConst;
import com.galsavio.protocol.AGENT;
import com.galsavio.protocol.LOCATIONMAP;
import com.galsavio.protocol.ProtocolConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentModel extends BaseModel{
	private SharedPreferences shared;
	/**
	 * Both collections are replaced together on a non-empty reply. agentMap is keyed by each
	 * entry's id, so a duplicate id leaves two list entries but only the later one in the map.
	 */
	public List<LOCATIONMAP> agents = new ArrayList<LOCATIONMAP>();
	public Map<Integer,LOCATIONMAP> agentMap = new HashMap<Integer,LOCATIONMAP>();
	public AGENT agent;

	private String cookie;
	
	public AgentModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Read once here, with a default of "1"; requests from this instance keep this value even
		// if the stored cookie changes later.
		cookie = shared.getString("cookie", "1");

	}
	
	public void getDelegationLlng(String lat, String lng){
		final String url = ProtocolConst.GET_DELEGATION_LLNG;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				AgentModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						JSONArray jsonArray = jo.optJSONArray("data");
						// A missing or empty array leaves the previous results untouched rather
						// than clearing them.
						if (jsonArray != null && jsonArray.length() > 0) {
							agents.clear();
							agentMap.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								LOCATIONMAP locationmap = LOCATIONMAP.fromJson(jsonArray.getJSONObject(i));
								agents.add(locationmap);
								agentMap.put((locationmap.id),locationmap);
							}
						}
					}
					// Listeners are notified whatever the status code, unlike the other two
					// requests. A JSONException while reading an entry skips this call and can
					// leave the collections partly refilled.
					AgentModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lat", lat);
		params.put("lng", lng);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}
	
	public void getDelegationById(int id){
		final String url = ProtocolConst.GET_DELEGATION_BY_ID;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				AgentModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						agent = AGENT.fromJson(jo.optJSONObject("data"));
						// Only a success code updates agent and notifies listeners; a failure
						// changes nothing and notifies no one.
						AgentModel.this.OnMessageResponse(url, jo, status);
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}
	
	public void updateLlng(double lat, double lng){
		final String url = ProtocolConst.UPDATE_LLNG;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				AgentModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						AgentModel.this.OnMessageResponse(url, jo, status);
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lat", lat);
		params.put("lng", lng);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}
}
