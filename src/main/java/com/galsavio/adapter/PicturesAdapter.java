/*
 * Grid over the shared Bimp.tempSelectBitmap: positions below its size show picture thumbnails,
 * and the next position shows the upload icon. getCount caps at PublicWay.num; with num 9, 3 picks
 * give 4 cells and 9 picks give 9 cells with no add cell. update resyncs Bimp.max and redraws.
 */
package com.galsavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ZalteZa.photo.util.Bimp;
import com.ZalteZa.photo.util.PublicWay;
import com.galsavio.tufang.R;

/**
 * The grid of picked pictures (Bimp) with the add cell at position size() while fewer than
 * PublicWay.num are picked.
 */
public class PicturesAdapter extends BaseAdapter {
	private Context context;

	public PicturesAdapter(Context context) {
		this.context = context;
	}

	public void update() {
		Bimp.max = Bimp.tempSelectBitmap.size();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return Math.min(Bimp.tempSelectBitmap.size() + 1, PublicWay.num);
	}

	@Override
	public Object getItem(int position) {
		// null marks the add cell, so callers can tell it apart from a picture.
		return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView == null ? new ImageView(context) : (ImageView) convertView;
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Both branches set an image, so a reused cell never keeps the previous picture.
		if (position < Bimp.tempSelectBitmap.size()) {
			view.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
		} else {
			view.setImageResource(R.drawable.renta_icon_upload);
		}
		return view;
	}
}
