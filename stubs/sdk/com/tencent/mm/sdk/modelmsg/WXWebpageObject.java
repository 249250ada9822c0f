// Stand-in for the WeChat SDK (a sign-in, share and billing service, which cannot be had here): a shared web page.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
