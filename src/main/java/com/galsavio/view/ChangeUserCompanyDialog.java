/*
 * Dialog with one text field and commit and cancel buttons; the field is prefilled with the
 * companyName given to the three-argument constructor. Commit passes the field's text to
 * changeUserCompany and then dismisses, while cancel only dismisses.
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

public class ChangeUserCompanyDialog extends Dialog implements View.OnClickListener{
	private LayoutInflater layoutInflater;
	private EditText company;
	private TextView commit;
	private TextView cancel;
	private String companyName;
	/**
	 * This constructor leaves companyName null, so onCreate sets no preset company name.
	 */
	public ChangeUserCompanyDialog(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
	}

	public ChangeUserCompanyDialog(Context context, int theme, String companyName) {
		super(context, theme);
		layoutInflater = LayoutInflater.from(context);
		this.companyName = companyName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutInflater.inflate(R.layout.dialog_change_user_company, null));
		company = (EditText) findViewById(R.id.et_company);
		commit = (TextView) findViewById(R.id.company_commit_btn);
		cancel = (TextView) findViewById(R.id.company_cancel_btn);
		commit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		company.setText(companyName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.company_commit_btn:
			// changeUserCompany is public, so a subclass can override it to receive the text
			// before the dialog closes.
			changeUserCompany(company.getText().toString());
			dismiss();
			break;
		case R.id.company_cancel_btn:
			dismiss();
			break;

		default:
			break;
		}

	}

	public void changeUserCompany(String company) {
		company = this.company.getText().toString();
	}
}
