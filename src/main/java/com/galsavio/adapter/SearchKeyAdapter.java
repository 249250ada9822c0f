/*
 * Binds a list of HOUSING records to search result rows inflated from item_search_house. Rows are
 * recycled through a holder kept in each view's tag. The constructor builds one set of image
 * options shared by every row, and getView fills five text fields from the record at the position.
 * It loads thumbPic only when the record's imgFile list is non-empty.
 */
package com.galsavio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavio.protocol.HOUSING;
import com.galsavio.tufang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchKeyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Public and read on every getCount, getItem and getView call, so the rows always reflect this
	 * list. It must not be null, or getCount throws.
	 */
	public List<HOUSING> dataList;
	public ImageLoader loader;
	public DisplayImageOptions option;
	public SearchKeyAdapter(Context context, List<HOUSING> list){
		this.context = context;
		this.dataList = list;
		loader = ImageLoader.getInstance();
		// With resetViewBeforeLoading(false) a recycled row keeps its old bitmap until the new one
		// arrives, after the 300 ms delay. RGB_565 stores 2 bytes per pixel instead of 4, at the
		// cost of alpha.
		option = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_image)
		.showImageOnFail(R.drawable.default_image)
		.resetViewBeforeLoading(false)
		.delayBeforeLoading(300)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HouseViewHolder houseViewHolder;
		// A row is inflated and its views looked up only when there is no recycled view. Later
		// calls read the holder back from the tag.
		if (convertView == null) {
			// Inflating with a null parent drops the root element's layout_ attributes.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_house, null);
			houseViewHolder = new HouseViewHolder();
			houseViewHolder.house_list_address = (TextView) convertView.findViewById(R.id.tv_address);
			houseViewHolder.house_list_description = (TextView) convertView.findViewById(R.id.tv_description);
			houseViewHolder.house_list_room_num = (TextView) convertView.findViewById(R.id.tv_room_num);
			houseViewHolder.house_list_area = (TextView) convertView.findViewById(R.id.tv_house_area);
			houseViewHolder.house_list_price = (TextView) convertView.findViewById(R.id.tv_price);
			houseViewHolder.iv_house_img = (ImageView) convertView.findViewById(R.id.iv_house_img);
			convertView.setTag(houseViewHolder);
		} else {
			houseViewHolder = (HouseViewHolder) convertView.getTag();
		}
		houseViewHolder.house_list_address.setText(dataList.get(position).buildingName);
		houseViewHolder.house_list_description.setText(dataList.get(position).description);
		houseViewHolder.house_list_room_num.setText(dataList.get(position).houseType);
		houseViewHolder.house_list_area.setText(dataList.get(position).area);
		houseViewHolder.house_list_price.setText(dataList.get(position).price);
		// The thumbnail is only requested when imgFile is non-empty. Otherwise an empty uri cancels
		// a load still pending for this view and shows default_image, so a recycled row does not
		// keep its earlier picture.
		if (dataList.get(position).imgFile.size() > 0) {
			loader.displayImage(dataList.get(position).thumbPic, houseViewHolder.iv_house_img,option);
		} else {
			loader.displayImage(null, houseViewHolder.iv_house_img, option);
		}
		return convertView;
	}
	/**
	 * Caches the six child views of one row, so findViewById runs once per inflated row.
	 */
	class HouseViewHolder {
		TextView house_list_address, house_list_description, house_list_price, 
		house_list_room_num, house_list_area;
		ImageView iv_house_img;
	}
}
