package com.ZalteZa.photo.util;

import java.util.ArrayList;

/**
 * The pictures picked for the screen being filled in, shared by the album, the preview and the grid.
 */
public class Bimp {
	public static int max = 0;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
