// Stand-in for the WeChat SDK (a sign-in, share and billing service, which cannot be had here): WeChat's answer with its error code.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
