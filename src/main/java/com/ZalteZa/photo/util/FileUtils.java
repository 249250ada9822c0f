/*
 * Writes a bitmap as a full-quality PNG to SDPATH plus name plus ".png" on external storage,
 * creating the folder first. A write failure is printed and otherwise ignored.
 */
package com.ZalteZa.photo.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves camera shots as PNG files in the app's temporary picture folder.
 */
public class FileUtils {
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/TuFun/";

	public static void saveBitmap(Bitmap bm, String name) {
		new File(SDPATH).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(SDPATH + name + ".png");
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
