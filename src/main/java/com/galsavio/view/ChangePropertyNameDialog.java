/*
 * Inflates dialog_change_property_name and routes both buttons to one click handler keyed on view
 * id. The base changeBuidingName has an empty body, so the typed text reaches other code only
 * through a subclass that overrides it.
 */
package com.galsavio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galsavio.tufang.R;

/**
 * Dialog asking for the building (楼盘) name; 确定 hands it to changeBuidingName and closes.
 */
public class ChangePropertyNameDialog extends Dialog implements View.OnClickListener {
	private EditText et_property_name;

	public ChangePropertyNameDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_property_name);
		et_property_name = (EditText) findViewById(R.id.et_property_name);
		findViewById(R.id.property_commit_btn).setOnClickListener(this);
		findViewById(R.id.property_cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.property_commit_btn) {
			// Runs before dismiss, and the text may be empty.
			changeBuidingName(et_property_name.getText().toString());
		}
		// Reached by both buttons, so cancel closes without a callback.
		dismiss();
	}

	public void changeBuidingName(String buidingName) {
	}
}
