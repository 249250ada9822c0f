/*
 * Countdown that locks a button and shows the seconds left on each tick. When time runs out it
 * restores the button's label, clickability and background.
 */
package com.galsavio.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.galsavio.tufang.R;

public class TimeCountUtil extends CountDownTimer {
	private Button btn;
	private Activity mActivity;

	public TimeCountUtil(Activity activity,long millisInFuture, long countDownInterval, Button btn) {
		super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		mActivity =activity;
		this.btn = btn;
	}

	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false);
		// Integer division floors the remaining time, so 59500 ms shows 59. The span below then
		// colors the first two characters red.
		btn.setText(millisUntilFinished/1000+"秒后重发");
		Spannable span = new SpannableString(btn.getText().toString());
		span.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		btn.setText(span);
	}

	@SuppressLint("NewApi")
	@Override
	public void onFinish() {
		btn.setText("重新获取");
		btn.setClickable(true);
		// Only onFinish sets the background; onTick leaves it as it is.
		btn.setBackground(mActivity.getResources().getDrawable(R.drawable.resetpwd_icon_submit));
	}
}
