/*
 * Handles IWXAPI callbacks on behalf of the Activity given as context. The constructor creates the
 * API object and passes it that Activity's intent, and results come back through onReq and onResp.
 * onResp maps the response code to one of four string resources and shows it in a long toast.
 */
package com.galsavio.tufang.wxapi;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.galsavio.tufang.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity  implements IWXAPIEventHandler{

	private Context context;
	// 填写从微信开放平台申请得到的appid
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public IWXAPI api;

	/**
	 * 生成交易标识：type 为空时只用当前时间戳，否则为 type 加时间戳
	 * @param type
	 * @return
	 */
	public String buildTransaction(final String type) {
		// For example, type "img" gives "img" followed by the current millisecond count, and a
		// null type gives the count alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	public WXEntryActivity(Context context) {
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		this.context = context;
		// The context must be an Activity or this cast fails. It is stored first because onResp,
		// reached through this handler, uses it for the toast.
		api.handleIntent(((Activity) context).getIntent(), this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		System.out.println("is error quest........" + baseReq.getType());
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		System.out.println("is error ........"+resp.errCode);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		Toast.makeText(context, result, Toast.LENGTH_LONG).show();
	}
}
