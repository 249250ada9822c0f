/*
 * Shows an area-map dialog for smallMapId: onCreate sets the layout, requests that id's small-map
 * data from a SmallMapModel and looks up the views. OnMessageResponse then fills one ViewPager
 * with thumbnail image URLs and a current/total counter. It fills a second pager with advert
 * images and adds a row of dot indicators. A Handler turns the advert pager every 3 seconds and
 * shares pageIndex and pointsList with the dots, while the advert pager's page-change listener
 * recolours the dots. The close icon dismisses the dialog, which also ends the rotation.
 */
package com.galsavio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.adapter.HousePagerAdapter;
import com.galsavio.model.SmallMapModel;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区域图
 * 
 */
public class SmallMapDialog extends Dialog implements BusinessResponse,View.OnClickListener {
	
	private TextView tvBuildingName, tvImgNum;
	private ViewPager vpSmallMap, vpAdvertise;
	private ImageView ivClose;
	private List<String> imgUrlList = new ArrayList<String>();
	private List<String> advertisingList = new ArrayList<String>();
	private HousePagerAdapter housePagerAdapter ;
	private LayoutInflater layoutInflater;
	private SmallMapModel smallMapModel;
	private int smallMapId;
	private LinearLayout pagerPoints;
	private List<ImageView> pointsList = new ArrayList<ImageView>();
	/**
	 * The advert page the rotation is on; only the handler changes it.
	 */
	private int pageIndex;
	/**
	 * The message code the handler acts on; no other code is handled.
	 */
	private final int TIME = 1;
	
	// 广告轮播：每3秒切换到下一页，末页后回到第一页
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case TIME :
				// A closed dialog neither pages nor re-posts, so the rotation ends with it.
				if (!isShowing()) break;
				// Wraps after the last dot, e.g. with 3 dots the index runs 0, 1, 2, then 0. With
				// no dots, size() - 1 is -1, so every tick goes to item 0.
				if(pageIndex >= pointsList.size() - 1){
					pageIndex = 0;
					vpAdvertise.setCurrentItem(0);
				}else{
					pageIndex++;
					vpAdvertise.setCurrentItem(pageIndex);	
				}				
				
				// Re-posts itself, so after one start the rotation keeps going every 3000 ms while
				// the dialog shows.
				handler.sendEmptyMessageDelayed(TIME, 3000);
				break;
			}
		}
		
	};
	
	/**
	 * The theme is fixed; the id is kept for the request in onCreate and for the thumbnail
	 * adapter.
	 */
	public SmallMapDialog(Context context, int smallMapId) {
		super(context,R.style.SampleTheme_Light);
		layoutInflater = LayoutInflater.from(context);
		this.smallMapId = smallMapId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutInflater.inflate(R.layout.dialog_small_map, null));
		smallMapModel = new SmallMapModel(getContext());
		smallMapModel.addResponseListener(this);
		smallMapModel.getSmallImg(smallMapId);
		setCanceledOnTouchOutside(true);
		assignViews();
		
	}
	
	private void assignViews(){
		tvBuildingName = (TextView)findViewById(R.id.tv_building_name);
		ivClose = (ImageView)findViewById(R.id.iv_close);
		vpSmallMap = (ViewPager)findViewById(R.id.vp_small_map);
		vpAdvertise = (ViewPager)findViewById(R.id.vp_advertise);
		tvImgNum = (TextView)findViewById(R.id.img_num);
		pagerPoints = (LinearLayout)findViewById(R.id.ll_points);
		ivClose.setOnClickListener(this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if(url.endsWith(ProtocolConst.GET_SMALL_IMG)){
			// Everything below, including the adverts and the building name, is filled only when
			// at least one thumbnail came back.
			if(smallMapModel.mapthumbs.size() > 0){
				for(int i = 0 ; i < smallMapModel.mapthumbs.size() ; i++){
					imgUrlList.add(smallMapModel.mapthumbs.get(i).picPath);
				}
				housePagerAdapter = new HousePagerAdapter(getContext(),imgUrlList,smallMapId);
				vpSmallMap.setAdapter(housePagerAdapter);
				
				if(smallMapModel.advertiseList.size() > 0){
				
					for(int i = 0 ; i < smallMapModel.advertiseList.size() ; i++){
						advertisingList.add(smallMapModel.advertiseList.get(i).advertising);
					}	
					
					// Adds one dot per advert, with 5 px margins on each side; dot 0 starts orange
					// to match the first page and the rest start white.
					for(int i = 0 ; i < advertisingList.size() ; i++){
						ImageView pointView = new ImageView(getContext());
						LinearLayout.LayoutParams pointViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						pointViewParams.setMargins(5, 0, 5, 0);
						pointView.setLayoutParams(pointViewParams);
						pointView.setPadding(5, 5, 5, 5);
						
						if(i == 0){
							pointView.setBackgroundResource(R.drawable.point_oringe);
						}else{
							pointView.setBackgroundResource(R.drawable.point_white);
						}					
						pointsList.add(pointView);
						pagerPoints.addView(pointView);
					}
				}
				
				// The advert adapter is built even when there are no adverts, in which case its
				// list is empty; the first rotation tick is queued 3000 ms after the reply.
				housePagerAdapter = new HousePagerAdapter(getContext(),advertisingList,-2);
				handler.sendEmptyMessageDelayed(TIME, 3000);
				vpAdvertise.setAdapter(housePagerAdapter);
				String buildingName = smallMapModel.buildingName;
				tvBuildingName.setText(buildingName);
				
				
				
				
				if(imgUrlList.size() == 0){
					tvImgNum.setText("0"+"/"+"0");
				}else{
					// The counter starts at 1/total, e.g. 4 thumbnails show 1/4, and the listener
					// shows position + 1, so page 2 reads 3/4.
					String max = String.valueOf(imgUrlList.size());
					String current = 1+"";
					tvImgNum.setText(current+"/"+max);

					vpSmallMap.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							
							String max = String.valueOf(imgUrlList.size());
							String current = (position+1)+"";
							tvImgNum.setText(current+"/"+max);
							
						}
						
						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
							
						}
						
						@Override
						public void onPageScrollStateChanged(int state) {
							
						}
					});
					
				}
				
				vpAdvertise.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int position) {
					 	// All dots go white, then the selected one goes orange. position indexes
					 	// pointsList, which holds one dot per entry of advertisingList, the list
					 	// the advert adapter pages through.
					 	for(int i = 0 ; i < pointsList.size() ; i++){
					 		pointsList.get(i).setBackgroundResource(R.drawable.point_white);
					 	}
					 	pointsList.get(position).setBackgroundResource(R.drawable.point_oringe);
					}
					
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						
					}
					
					@Override
					public void onPageScrollStateChanged(int state) {
						
					}
				});
				
				
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// Only the close icon is handled; once the dialog is dismissed, the handler stops on its
		// next tick because it checks isShowing.
		switch(v.getId()){
			case R.id.iv_close:
				dismiss();
				break;
		}
		
	}
	

}
