/*
 * Shows a bottom-anchored photo-choice dialog with three text options. onCreate sets the inflated
 * layout as content, finds the take, album and cancel views and routes their clicks to onClick,
 * which calls takePhoto, calls uploadPhoto or dismisses the dialog.
 */
package com.galsavio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.galsavio.tufang.R;

/**
 * 用户头像选择弹出窗口
 * 
 */
public class SelectImageDialog extends Dialog implements
		View.OnClickListener {
	private TextView photo_take, photo_ablum, photo_cancel;
	private LayoutInflater layoutInflater;

	private View dialogView;
	
	public SelectImageDialog(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
		dialogView = layoutInflater.inflate(R.layout.dialog_userimage, null);
	}

	/**
	 * Unlike the one-argument constructor, this one anchors the window to the bottom, applies the
	 * transparentFrameWindowStyle animations, sizes the view and allows cancelling by an outside
	 * touch.
	 */
	public SelectImageDialog(Context context, int theme) {
		super(context, theme);
		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(com.galsavio.tufang.R.style.transparentFrameWindowStyle);

		dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_userimage, null);
		// The minimum width is 80% of the visible display frame, e.g. 1000 px gives 800 px.
		dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.8f));
		dialogView.setMinimumHeight(LayoutParams.WRAP_CONTENT);
		
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(dialogView);
		
		photo_cancel = (TextView) findViewById(R.id.photo_cancel);
		photo_take = (TextView) findViewById(R.id.photo_take);
		photo_ablum = (TextView) findViewById(R.id.photo_ablum);
		// Listeners can only be attached after setContentView, because the views come from that
		// layout.
		photo_ablum.setOnClickListener(this);
		photo_take.setOnClickListener(this);
		photo_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by id; any other id does nothing.
		switch (v.getId()) {
		case R.id.photo_take:
			takePhoto();
			break;
		case R.id.photo_ablum:
			uploadPhoto();
			break;
		case R.id.photo_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
	/**
	 * 拍照上传
	 */
	public void takePhoto(){
		
	}
	/**
	 * 相册上传
	 */
	public void uploadPhoto(){
		
	}

}
