// Stand-in for the Umeng update agent (an update service, which cannot be had here): finds no update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
