/*
 * Dialog for editing an email address, with the field starting at the email passed to the
 * three-argument constructor. Commit checks the text against a pattern and cancel dismisses. A
 * matching address goes to changUserEmail, and one that fails shows a short toast and leaves the
 * dialog open.
 */
package com.galsavio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavio.tufang.R;

public class ChangeUserEmailDialog extends Dialog implements View.OnClickListener{
	private LayoutInflater layoutInflater;
	private EditText et_email;
	private TextView commit;
	private TextView cancel;
	private String email;
	public ChangeUserEmailDialog(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
	}

	public ChangeUserEmailDialog(Context context, int theme, String email) {
		super(context, theme);
		layoutInflater = LayoutInflater.from(context);
		this.email = email;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutInflater.inflate(R.layout.dialog_change_user_email, null));
		et_email = (EditText) findViewById(R.id.et_email);
		commit = (TextView) findViewById(R.id.email_commit_btn);
		cancel = (TextView) findViewById(R.id.email_cancle_btn);
		commit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		et_email.setText(email);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.email_commit_btn:
			String email = et_email.getText().toString();
			// The pattern needs word characters, dots, plus or minus before the @, then a domain
			// label and at least one dot-separated label. A domain without a dot therefore fails.
			if (email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
				changUserEmail(email);
			} else {
				Toast.makeText(getContext(), "请输入正确的邮箱格式", Toast.LENGTH_SHORT).show();
			}
			// Commit does not dismiss, even on success; only cancel closes the dialog.
			break;
		case R.id.email_cancle_btn:
			dismiss();
			break;

		default:
			break;
		}

	}
	public void changUserEmail(String email) {
		email = et_email.getText().toString();
	}

}
