/*
 * Shows the dialog_manager layout in the given theme; its btn_close button dismisses it, and no
 * other view is wired.
 */
package com.galsavio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galsavio.tufang.R;

/**
 * Explains the 管理期 (manager period) of the wallet; closed by its button.
 */
public class ManagerDialog extends Dialog {

	public ManagerDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_manager);
		// Looked up after setContentView, since before it the button does not exist in the dialog.
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
