/*
 * The banner makes one center-cropped ImageView per ADVERTISE and has the shared ImageLoader fill
 * it from that advert's advertising URL. The list is kept as passed, and getCount reads its
 * current size. Pages are keyed by their own view and removed in destroyItem.
 */
package com.galsavio.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsavio.protocol.ADVERTISE;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The map tab's advert banner: one image page per advert.
 */
public class SmallMapHeaderPagerAdapter extends PagerAdapter {
	private Context context;
	private List<ADVERTISE> list;

	public SmallMapHeaderPagerAdapter(Context context, List<ADVERTISE> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(list.get(position).advertising, img);
		container.addView(img);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
