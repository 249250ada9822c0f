/*
 * Shows the dialog_entrust layout in the given theme; its btn_close button dismisses it, and no
 * other view is wired.
 */
package com.galsavio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galsavio.tufang.R;

/**
 * Explains the 委托期 (entrust period) of the wallet; closed by its button.
 */
public class EntrustDialog extends Dialog {

	public EntrustDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_entrust);
		// Looked up after setContentView, since before it the button does not exist in the dialog.
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
