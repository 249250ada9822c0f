/*
 * Each page is a fresh ImageView filled by the shared ImageLoader from urls, with FIT_CENTER so
 * the whole picture shows. bindData swaps in the caller's list and refreshes the pager. Pages are
 * keyed by their own view and removed from the container in destroyItem.
 */
package com.galsavio.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen gallery: one whole picture per page.
 */
public class BigPicturePagerAdapter extends PagerAdapter {
	private Context context;
	private List<String> urls = new ArrayList<String>();

	public BigPicturePagerAdapter(Context context) {
		this.context = context;
	}

	public void bindData(List<String> urls) {
		// Keeps a reference to the caller's list; getCount reads its current size.
		this.urls = urls;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage(urls.get(position), img);
		container.addView(img);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
