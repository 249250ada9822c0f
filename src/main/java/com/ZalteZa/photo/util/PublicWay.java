/*
 * Process-wide static fields: num set to 9 and an activity list.
 */
package com.ZalteZa.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {

	public static int num = 9;
	public static List<Activity> activityList = new ArrayList<Activity>();

}
