/*
 * Clips all drawing to a circle centred in the view, with radius half the shorter side (100×80
 * gives 40). The path is rebuilt on every draw, so size changes apply.
 */
package com.ZalteZa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A WebImageView drawn as a circle.
 */
public class RoundedWebImageView extends WebImageView {

	private Path path = new Path();

	public RoundedWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
