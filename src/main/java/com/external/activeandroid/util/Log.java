/*
 * Forwards info-level messages unchanged to android.util.Log.
 */
package com.external.activeandroid.util;

/**
 * Logging helper.
 */
public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
