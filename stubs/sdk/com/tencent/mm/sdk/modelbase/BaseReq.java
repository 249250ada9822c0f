// Stand-in for the WeChat SDK (a sign-in, share and billing service, which cannot be had here): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
