package com.ZalteZa.model;

import android.content.Context;

import com.ZalteZa.view.ToastView;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.protocol.STATUS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the models: sends requests through AQuery and hands replies to its listeners on the UI
 * thread.
 */
public class BaseModel implements BusinessResponse {

	protected Context mContext;
	protected AQuery aq;
	private List<BusinessResponse> businessResponseList = new ArrayList<BusinessResponse>();

	public BaseModel(Context context) {
		mContext = context;
		aq = new AQuery(context);
	}

	public void addResponseListener(BusinessResponse listener) {
		if (!businessResponseList.contains(listener)) {
			businessResponseList.add(listener);
		}
	}

	/**
	 * Common handling of every reply: no usable reply (server down, not JSON) tells the user.
	 */
	public void callback(String url, JSONObject jo, AjaxStatus status) {
		if (jo == null) {
			new ToastView(mContext, "网络连接失败，请稍后再试").show();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		for (BusinessResponse listener : businessResponseList) {
			listener.OnMessageResponse(url, jo, status);
		}
	}

	public STATUS getRespondStatus(JSONObject jo) throws JSONException {
		return STATUS.fromJson(jo.optJSONObject("status"));
	}
}
