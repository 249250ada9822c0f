/*
 * Status code strings for success, failure and login, plus the cookie name.
 */
package com.galsavio;

public class ErrorCodeConst {

	public final static String ResponseSucceed = "200";
	public final static String Fail = "300";
	public final static String NeedLogin = "302";
	public final static String cookie = "PHPSESSID";
}
