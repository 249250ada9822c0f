/*
 * Hands a URL to the shared ImageLoader singleton, which TuFangAPP.onCreate initialises before any
 * screen uses this view.
 */
package com.ZalteZa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An ImageView that loads a remote image.
 */
public class WebImageView extends ImageView {

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWithURL(Context context, String url) {
		ImageLoader.getInstance().displayImage(url, this);
	}
}
