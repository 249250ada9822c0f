package com.galsavio.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * WeChat share helper: a bitmap as JPEG bytes for a message thumb (WeChat takes up to 32 KB).
 */
public class Util {

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
