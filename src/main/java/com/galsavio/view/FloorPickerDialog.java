/*
 * Centered dialog, 80% of display width, with fields for the user's floor and the building's top
 * floor. onCreate sets the layout, finds the views and wires the buttons, then sizes the window.
 * The positive button hands both fields' raw text to selectFloor and leaves the dialog open, and
 * the negative button dismisses it. selectFloor is an empty public method a subclass can override.
 */
package com.galsavio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavio.tufang.R;

import java.util.Calendar;

public class FloorPickerDialog extends Dialog implements View.OnClickListener{
	private Context mContext;
	private PickerDialogButtonListener mListener;
	private TextView positiveBtn;
	private TextView negativeBtn;
	private EditText etCurrentFloor;
	private EditText etMaxFloor;
	/**
	 * Set and read only through the accessors below; onClick passes the fields' text and does not
	 * write these.
	 */
	private int currentFloor;
	private int maxFloor;
	private Calendar calendar;
	public int getCurrentFloor() {
		return currentFloor;
	}
	public int getMaxFloor() {
		return maxFloor;
	}
	public void setCurrentFloor(int currentFloor) {
		this.currentFloor = currentFloor;
	}
	public void setMaxFloor(int maxFloor) {
		this.maxFloor = maxFloor;
	}


	private String text;
	private int time;

	public FloorPickerDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	public FloorPickerDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public FloorPickerDialog (Context context, int theme, PickerDialogButtonListener listener) {
		super(context, theme);
		this.mContext = context;
		this.mListener = listener;
	}

	public FloorPickerDialog (Context context, int theme, PickerDialogButtonListener listener, int time) {
		super(context, theme);
		this.mContext = context;
		this.mListener = listener;
		this.time = time;

	}

	private void initDialog () {
		Window dialogWindow = getWindow();
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// For example, a display 1080 pixels wide gives a dialog 864 pixels wide; the height
		// follows the content.
		lp.width = (int) (display.getWidth() * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById searches it.
		setContentView(R.layout.layout_floor_picker);
		initView();
		initDialog();
		// A touch outside the dialog also cancels it, besides the negative button.
		setCanceledOnTouchOutside(true);
	}

	private void initView () {
		positiveBtn = (TextView) findViewById(R.id.dialog_btn_positive);
		negativeBtn = (TextView) findViewById(R.id.dialog_btn_negative);
		etCurrentFloor = (EditText) findViewById(R.id.et_your_floor);
		etMaxFloor = (EditText) findViewById(R.id.et_max_floor);
		// Called last, once both buttons have been found.
		setClickListener();
	}
	private void setClickListener () {
		positiveBtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_positive:
			String currentFloor = etCurrentFloor.getText().toString();
			String maxFloor = etMaxFloor.getText().toString();
			// The strings are passed unparsed, so they may be empty or non-numeric.
			selectFloor(currentFloor, maxFloor);
			break;

		case R.id.dialog_btn_negative:
			dismiss();
			break;

		default:
			break;
		}


	}

	public interface PickerDialogButtonListener {
		void onClick(View v);
	}

	public void selectFloor(String currentFloor, String maxFloor) {
	}

}
