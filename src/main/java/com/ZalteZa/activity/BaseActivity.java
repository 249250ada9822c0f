/*
 * Common parent of the app's screens; onCreate only passes the saved state on to Activity.
 */
package com.ZalteZa.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
