// Stand-in for the Alipay SDK (a billing service, which cannot be had here): every payment ends unpaid, cancelled by the user.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
