/*
 * Full-screen image pager with a row of dot indicators, one dot per image. onCreate takes either a
 * nonzero smallMapId or a list of URLs in the houseImg extra. A nonzero smallMapId starts a
 * SmallMapModel request whose reply reaches OnMessageResponse, while the URL list is bound right
 * away. Both paths build the dots and a BigPicturePagerAdapter the same way, and onPageSelected
 * recolors the dots as pages change.
 */
package com.galsavio.utils;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.photo.zoom.ViewPagerFixed;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.adapter.BigPicturePagerAdapter;
import com.galsavio.model.SmallMapModel;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryImageUtil extends BaseActivity implements BusinessResponse, ViewPager.OnPageChangeListener, View.OnClickListener{

	private ViewPagerFixed pager;
	/**
	 * Dots are kept in page order, so index i matches pager page i.
	 */
	private List<ImageView> pointsList;
	private LinearLayout pagerPoints;
	private BigPicturePagerAdapter bigPicturePagerAdapter;
	private int smallMapId;
	private SmallMapModel smallMapModel;
	private List<String> imgUrlList = new ArrayList<String>();
	private List<String> houseImgUrlList = new ArrayList<String>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		pointsList = new ArrayList<ImageView>();

		smallMapId = getIntent().getIntExtra("smallMapId", 0);
		// This replaces the empty list above with the intent's list; it is read only when
		// smallMapId is 0.
		houseImgUrlList = getIntent().getStringArrayListExtra("houseImg");

		pager = (ViewPagerFixed) findViewById(R.id.vp_gallary);
		pagerPoints = (LinearLayout) findViewById(R.id.ll_points);

		// The listener is registered before any adapter is set, so page changes from either
		// loading path reach onPageSelected.
		pager.addOnPageChangeListener(this);

		smallMapModel = new SmallMapModel(this);
		smallMapModel.addResponseListener(this);
		// A smallMapId of 0, the default when the extra is absent, selects the houseImg list
		// instead of a request.
		if (smallMapId != 0) {
			smallMapModel.getSmallImg(smallMapId);
		} else {
			for (int i = 0; i < houseImgUrlList.size(); i++) {
				ImageView point = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 0, 5, 0);
				point.setLayoutParams(lp);
				point.setPadding(5, 5, 5, 5);
				// The first dot starts orange because the pager opens on page 0.
				if (i == 0) {
					point.setBackgroundResource(R.drawable.point_oringe);
				} else {
					point.setBackgroundResource(R.drawable.point_white);
				}
				pointsList.add(point);
				pagerPoints.addView(point);
			}

			bigPicturePagerAdapter = new BigPicturePagerAdapter(this);
			bigPicturePagerAdapter.bindData(houseImgUrlList);
			pager.setAdapter(bigPicturePagerAdapter);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < pointsList.size(); i++) {
			pointsList.get(i).setBackgroundResource(R.drawable.point_white);
		}
		// All dots are reset to white first, so exactly one is orange; position must be below
		// pointsList.size().
		pointsList.get(position).setBackgroundResource(R.drawable.point_oringe);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only replies whose URL ends with the small-image endpoint are handled; others are
		// ignored.
		if(url.endsWith(ProtocolConst.GET_SMALL_IMG)){
			// With no thumbnails, no dots are added and the adapter below is bound to an empty
			// list.
			if (smallMapModel.mapthumbs.size() >0) {
				for (int i = 0; i < smallMapModel.mapthumbs.size(); i++) {
					imgUrlList.add(smallMapModel.mapthumbs.get(i).picPath);
				}
				for (int i = 0; i < imgUrlList.size(); i++) {
					ImageView point = new ImageView(this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(5, 0, 5, 0);
					point.setLayoutParams(lp);
					point.setPadding(5, 5, 5, 5);
					if (i == 0) {
						point.setBackgroundResource(R.drawable.point_oringe);
					} else {
						point.setBackgroundResource(R.drawable.point_white);
					}
					pointsList.add(point);
					pagerPoints.addView(point);
				}
			}
			// The adapter is set outside the size check, so the pager gets a new adapter even when
			// the reply had no images.
			bigPicturePagerAdapter = new BigPicturePagerAdapter(this);
			bigPicturePagerAdapter.bindData(imgUrlList);
			pager.setAdapter(bigPicturePagerAdapter);
		}

	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
	}

}
