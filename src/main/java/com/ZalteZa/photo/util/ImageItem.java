/*
 * Holds a picture's file path plus a thumbnail that is decoded lazily and cached. getBitmap first
 * reads only the image bounds, then decodes with a sample size of the longer side divided by 256,
 * never below 1.
 */
package com.ZalteZa.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One picked picture: its file path and, once loaded, a small bitmap of it.
 */
public class ImageItem {
	private String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			// Example: a 4000×3000 file gives 4000/256 = 15; anything under 512 pixels on its
			// longer side gives 1.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 256);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		}
		return bitmap;
	}
}
