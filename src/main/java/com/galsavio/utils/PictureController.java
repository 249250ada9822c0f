/*
 * Starts camera, gallery and crop activities from the wrapped activity, whose onActivityResult
 * must call back in: getFileUriCrop after request 1, getIntentUriCrop after 2 and
 * getResultFromCrop after 3. The camera writes to tempFile on external storage. The crop returns a
 * 250×250 bitmap in the result extras, which getResultFromCrop writes to headFile, whose path
 * getImgUrls returns.
 */
package com.galsavio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Avatar from camera (request 1) or gallery (2), cropped square (3) and saved to a file; a
 * cancelled step yields nothing.
 */
public class PictureController {
	private Activity activity;
	private File tempFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
	private File headFile = new File(Environment.getExternalStorageDirectory(), "head_photo.jpg");

	public PictureController(Context context) {
		// The context must be an Activity; any other type raises ClassCastException.
		activity = (Activity) context;
	}

	public void startCamera() {
		// Deleted first so that, if the camera is cancelled, getFileUriCrop's exists check fails
		// instead of cropping an old photo.
		tempFile.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		activity.startActivityForResult(intent, 1);
	}

	public void startGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 2);
	}

	public void getIntentUriCrop(Intent data) {
		if (data != null && data.getData() != null) {
			crop(data.getData());
		}
	}

	public void getFileUriCrop() {
		if (tempFile.exists()) {
			crop(Uri.fromFile(tempFile));
		}
	}

	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		// return-data puts the cropped bitmap in the result's data extra, which getResultFromCrop
		// reads.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 3);
	}

	public Bitmap getResultFromCrop(Intent data) {
		Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
		if (bitmap != null) {
			try {
				// Overwrites the previous head photo; on a write error the bitmap is still
				// returned.
				FileOutputStream out = new FileOutputStream(headFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public List<String> getImgUrls() {
		List<String> urls = new ArrayList<String>();
		// The path is listed whether or not a crop has been saved yet.
		urls.add(headFile.getPath());
		return urls;
	}
}
