/*
 * Holds one static bitmap list, shared by all code that uses this class.
 */
package com.galsavio.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class SmallMapBitmap {

	public SmallMapBitmap() {
		super();
	}
	public static ArrayList<Bitmap> smallMapBitmap = new ArrayList<Bitmap>();


}
