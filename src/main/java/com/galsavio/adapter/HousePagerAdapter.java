/*
 * Pages through image URLs, creating one ImageView per URL in the constructor and starting its
 * load there, so each page's view lives as long as the adapter. smallMapId sets what a click does.
 * With -1, set by the first constructor, a click opens the gallery with the URL list. With -2, the
 * image scales to its bounds and clicks do nothing. Any other value opens the gallery for that map
 * id.
 */
package com.galsavio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsavio.tufang.R;
import com.galsavio.utils.GalleryImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class HousePagerAdapter extends PagerAdapter {

	private ImageLoader loader;
	private Context context;
	private List<ImageView> imgList;
	private DisplayImageOptions options;
	private ArrayList<String> imgUrlList;
	private int smallMapId = -1;

	public HousePagerAdapter(Context context, ArrayList<String> imgUrlList) {
		imgList = new ArrayList<ImageView>();
		this.imgUrlList = imgUrlList;
		this.context = context;
		// 创建ImageLoader的实例
		loader = ImageLoader.getInstance();

		// Images skip the memory cache and are cached only on disc, scaled exactly to the view;
		// missing or failed loads show pictures_no.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pictures_no)
				.showImageOnFail(R.drawable.pictures_no)
				.resetViewBeforeLoading(false).cacheInMemory(false)
				.delayBeforeLoading(300)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		;

		for (int x = 0; x < imgUrlList.size(); x++) {
			ImageView img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// An exception while starting a load is printed and the view is still added, so the
			// page count matches the number of URLs.
			try {
				loader.displayImage(imgUrlList.get(x), img, options);
			}catch (Exception e) {
				e.printStackTrace();
			}
			imgList.add(img);
		}
	}

	/**
	 * Unlike the first constructor, this one does not keep the URL list; only the map id is stored
	 * for the click handler.
	 */
	public HousePagerAdapter(Context context, List<String> imgUrlList, int smallMapId) {
		this.context = context;
		this.smallMapId = smallMapId;
		imgList = new ArrayList<ImageView>();
		// 创建ImageLoader的实例
		loader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pictures_no)
				.showImageOnFail(R.drawable.pictures_no)
				.resetViewBeforeLoading(false).cacheInMemory(false)
				.delayBeforeLoading(300)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		;

		for (int x = 0; x < imgUrlList.size(); x++) {
			ImageView img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			try {
				loader.displayImage(imgUrlList.get(x), img, options);
			}catch (Exception e) {
				e.printStackTrace();
			}
			imgList.add(img);
		}
		
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so an identity check
		// matches a page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The cached view for this position is attached rather than a new one. destroyItem
		// detaches the same instance, so a page has to be destroyed before it is instantiated
		// again, or addView would find the view still has a parent.
		ImageView img = imgList.get(position);
		//小地图的情况
		if(smallMapId == -2) {
			img.setAdjustViewBounds(true);
		}
		container.addView(img);

		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(smallMapId != -1 && smallMapId != -2) {
					
					//用于小地图的浏览
					Intent intent = new Intent(context, GalleryImageUtil.class);
					intent.putExtra("smallMapId", smallMapId);
					context.startActivity(intent);
					
				}else if(smallMapId != -2){
					
					//用于浏览房屋图片的浏览
					Intent intent = new Intent(context, GalleryImageUtil.class);
					intent.putStringArrayListExtra("houseImg", imgUrlList);
					context.startActivity(intent);
					
				}
					
				
			}
		});

		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		ImageView img = imgList.get(position);
		container.removeView(img);
	}

	

}
