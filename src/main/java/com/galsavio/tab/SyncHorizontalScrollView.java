/*
 * Toggles two arrow images from the scroll offset. The left arrow shows while content lies off the
 * left edge, and the right arrow shows while the inner view extends past the right edge. The check
 * runs on setup, on every layout and on every scroll, and it does nothing until setSomeParam
 * supplies the inner view.
 */
package com.galsavio.tab;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * The category tab strip: shows the left/right arrow while the strip can scroll further that way.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
	private View mView;
	private ImageView leftImage, rightImage;

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSomeParam(View view, ImageView leftImage, ImageView rightImage, Activity activity) {
		this.mView = view;
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		showAndHideArrow(getScrollX());
	}

	private void showAndHideArrow(int l) {
		if (mView != null) {
			leftImage.setVisibility(l > 0 ? View.VISIBLE : View.GONE);
			// Example: with content 800 wide, strip 300 wide and offset 500, 800 > 800 is false,
			// so the right arrow hides at the end; at offset 499 it shows.
			rightImage.setVisibility(mView.getWidth() > l + getWidth() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Layout supplies the real widths; before the first layout getWidth is 0.
		showAndHideArrow(getScrollX());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showAndHideArrow(l);
	}
}
