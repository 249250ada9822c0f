// Stand-in for the Baidu map SDK (a renderer, which cannot be had here): a plain View holding a BaiduMap; drags move it, taps click it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private float downX, downY, lastX, lastY, tapX = -1, tapY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showScaleControl(boolean show) {
	}

	public void showZoomControls(boolean show) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
			downY = e.getY();
		} else {
			map.moveBy(e.getX() - lastX, e.getY() - lastY);
		}
		lastX = e.getX();
		lastY = e.getY();
		if (map.touchListener != null)
			map.touchListener.onTouch(e);
		if (e.getAction() == MotionEvent.ACTION_UP && Math.hypot(lastX - downX, lastY - downY) < 10) {
			tapX = lastX;
			tapY = lastY;
			performClick();
		}
		return true;
	}

	/** Clicks the map at the last tap, or at its centre when called directly. */
	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		map.click(tapX < 0 ? getWidth() / 2f : tapX, tapX < 0 ? getHeight() / 2f : tapY);
		tapX = -1;
		return handled;
	}
}
