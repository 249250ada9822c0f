/*
 * Dialog with two check boxes that act as a single choice. Checking either one unchecks the other,
 * records "男" or "女" in sex and passes it to chooseSex. chooseSex is an empty public method a
 * subclass can override.
 */
package com.galsavio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galsavio.tufang.R;

public class ChangeUserSexDialog extends Dialog implements CompoundButton.OnCheckedChangeListener{
	private LayoutInflater layoutInflater;
	private CheckBox man;
	private CheckBox woman;
	private String sex;
	public ChangeUserSexDialog(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
	}

	public ChangeUserSexDialog(Context context, int theme) {
		super(context, theme);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutInflater.inflate(R.layout.dialog_change_user_sex, null));
		man = (CheckBox) findViewById(R.id.iv_man);
		woman = (CheckBox) findViewById(R.id.iv_woman);
		man.setOnCheckedChangeListener(this);
		woman.setOnCheckedChangeListener(this);
	}

	public void chooseSex(String sex) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.iv_man:
			if (isChecked) {
				sex = "男";
				// Unchecking the other box calls this listener again with isChecked false. The if
				// ignores that call, so the two boxes do not trigger each other in a loop.
				woman.setChecked(false);
				chooseSex(sex);
			}
			// Unchecking the checked box leaves sex at its last value and does not call chooseSex.
			break;
		case R.id.iv_woman:
			if (isChecked) {
				sex = "女";
				man.setChecked(false);
				chooseSex(sex);
			}
			break;
		default:
			break;
		}
	}
}
