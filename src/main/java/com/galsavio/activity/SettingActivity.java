/*
 * Binds a checkbox to the boolean "api" in the default SharedPreferences, false when unset. Each
 * toggle is written at once; back only finishes the screen.
 */
package com.galsavio.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.galsavio.tufang.R;

/**
 * 设置: opened from the member hub's top bar. Holds the voice-search mode "api" that SearchActivity
 * reads from the default preferences.
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		((TextView) findViewById(R.id.top_view_text)).setText("设置");
		findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		CheckBox api = (CheckBox) findViewById(R.id.cb_voice_api);
		// The stored value is applied before the listener is attached, so this initial setChecked
		// causes no write.
		api.setChecked(preferences.getBoolean("api", false));
		api.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, so a screen opened right after reads the new value.
				preferences.edit().putBoolean("api", isChecked).commit();
			}
		});
	}
}
