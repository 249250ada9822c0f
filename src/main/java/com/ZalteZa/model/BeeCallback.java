package com.ZalteZa.model;

import com.androidquery.callback.AjaxCallback;
import com.galsavio.protocol.ProtocolConst;

/**
 * The models' request callback: the relative path they give is sent to ProtocolConst.WEB_URL.
 */
public class BeeCallback<T> extends AjaxCallback<T> {

	@Override
	public AjaxCallback<T> url(String url) {
		return super.url(ProtocolConst.WEB_URL + url);
	}
}
