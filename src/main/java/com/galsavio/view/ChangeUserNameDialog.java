/*
 * Keeps the name, title and hint from the constructor and applies them in onCreate, once the
 * layout exists. Commit passes the text to changUserName without closing the dialog. Only cancel
 * dismisses, so an override of changUserName has to close the dialog itself.
 */
package com.galsavio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavio.tufang.R;

/**
 * Dialog for editing a name, with the given title and hint, prefilled with the current name.
 */
public class ChangeUserNameDialog extends Dialog implements View.OnClickListener {
	private LayoutInflater layoutInflater;
	private EditText et_name;
	private String name;
	private String title;
	private String hint;

	public ChangeUserNameDialog(Context context, int theme, String name, String title, String hint) {
		super(context, theme);
		layoutInflater = LayoutInflater.from(context);
		this.name = name;
		this.title = title;
		this.hint = hint;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated from the stored inflater and attached to no parent.
		setContentView(layoutInflater.inflate(R.layout.dialog_change_user_name, null));
		et_name = (EditText) findViewById(R.id.et_name);
		((TextView) findViewById(R.id.name_title)).setText(title);
		findViewById(R.id.name_commit_btn).setOnClickListener(this);
		findViewById(R.id.name_cancel_btn).setOnClickListener(this);
		et_name.setHint(hint);
		// Set after the hint, which therefore shows only when name is empty or null.
		et_name.setText(name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.name_commit_btn:
			// No dismiss here, and the text is not checked, so it may be empty.
			changUserName(et_name.getText().toString());
			break;
		case R.id.name_cancel_btn:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Called with the entered name on commit; the caller shows it and dismisses.
	 */
	public void changUserName(String nickName) {
	}
}
