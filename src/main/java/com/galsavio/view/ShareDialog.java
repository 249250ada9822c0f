/*
 * Shows a bottom-anchored share dialog. onCreate sets the inflated layout as content and connects
 * two share layouts and a cancel view to onClick. onClick then calls shareToWx with scene 1 or 2,
 * or dismisses the dialog.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsavio.tufang.R;

/**
 * 分享弹出窗口
 * 
 */
public class ShareDialog extends Dialog implements
		View.OnClickListener {
	private LinearLayout shareLayout,timeLayout;
	private TextView shareCancel;
	private LayoutInflater layoutInflater;
	private static int type;

	private View dialogView;
	
	public ShareDialog(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
		dialogView = layoutInflater.inflate(R.layout.dialog_share, null);
	}

	/**
	 * Anchors the window at the bottom with the transparentFrameWindowStyle animations and allows
	 * cancelling by an outside touch.
	 */
	public ShareDialog(Context context, int theme) {
		super(context, theme);
		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(com.galsavio.tufang.R.style.transparentFrameWindowStyle);

		dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_share, null);
		// No fraction is applied here: the minimum width is the full visible frame width, so a
		// 1080 px frame stays 1080 px.
		dialogView.setMinimumWidth(displayRectangle.width());
		dialogView.setMinimumHeight(LayoutParams.WRAP_CONTENT);
		
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(dialogView);
		// The views exist only once setContentView has run, so they are looked up here rather than
		// in the constructor.
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		timeLayout = (LinearLayout) findViewById(R.id.share_layout_time);
		shareCancel = (TextView) findViewById(R.id.share_cancel);
		shareLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		shareCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// share_layout passes scene 1 and share_layout_time passes scene 2; other ids are ignored.
		case R.id.share_layout:
			shareToWx(1);
			break;
		case R.id.share_layout_time:
			shareToWx(2);
			break;
		case R.id.share_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	public void shareToWx(int scene){
		
	}

}
