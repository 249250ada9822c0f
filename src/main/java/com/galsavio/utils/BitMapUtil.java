/*
 * Shrinks a bitmap larger than 1080 by 1920 so it fits inside that box with its aspect ratio kept,
 * and recycles the original. Null or recycled input returns null, and a bitmap already within
 * bounds comes back unchanged.
 */
package com.galsavio.utils;

import android.graphics.Bitmap;

public class BitMapUtil {
	private static final int DEFAULT_WIDTH = 1080;
	private static final int DEFAULT_HEIGHT = 1920;

	public static Bitmap changeBitmapSize(Bitmap oldBitmap) {
		if (oldBitmap != null && !oldBitmap.isRecycled()) {
			int bmpWidth = oldBitmap.getWidth();
			int bmpHeight = oldBitmap.getHeight();
			if (bmpWidth > DEFAULT_WIDTH || bmpHeight > DEFAULT_HEIGHT) {
				float scaleWidth, scaleHeight = 0;
				float imageScale = (float)bmpWidth / bmpHeight;
				// 0.5625 is 1080/1920, so a wider image is limited by width: for example,
				// 2160x1920 scales by 0.5 to 1080x960.
				float screenScale = 0.5625f;
				if (imageScale > screenScale) {
					scaleWidth = (float)DEFAULT_WIDTH / bmpWidth;
					scaleHeight = scaleWidth;
				} else {
					scaleHeight = (float)DEFAULT_HEIGHT / bmpHeight;
					scaleWidth = scaleHeight;
				}
				int newHeight = (int)(bmpHeight * scaleHeight);
				int newWidth = (int)(bmpWidth * scaleWidth);
				Bitmap newBitmap = Bitmap.createScaledBitmap(oldBitmap, newWidth, newHeight, true);
				if (oldBitmap != null && !oldBitmap.isRecycled()) {
					// After this the caller's old reference is unusable; only the returned bitmap
					// is valid.
					oldBitmap.recycle();
				}
				oldBitmap = newBitmap;
			}
		}else {
			oldBitmap = null;
		}

		return oldBitmap;
	}

}
