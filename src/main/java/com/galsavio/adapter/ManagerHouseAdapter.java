package com.galsavio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavio.protocol.HOUSING;
import com.galsavio.tufang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Editable house list with a checkbox per row. Ticks are written to HOUSING.isChecked.
 */
public class ManagerHouseAdapter extends BaseAdapter{

	private boolean isEditable;
	private Context context;
	public ImageLoader loader;
	public List<HOUSING> dataList;
	public DisplayImageOptions option;
	
	
	public ManagerHouseAdapter(Context context, List<HOUSING> dataList) {
		super();

		this.context = context;
		this.dataList = dataList;
		
		loader = ImageLoader.getInstance();
		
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		HouseViewHolder houseViewHolder;
		
		// The holder is kept as the tag so lookups happen once per inflated row.
		if(convertView == null) {
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_manage_house, null);
			houseViewHolder = new HouseViewHolder();
			
			houseViewHolder.house_list_address = (TextView)convertView.findViewById(R.id.tv_address);
			houseViewHolder.house_list_description = (TextView)convertView.findViewById(R.id.tv_description);
			houseViewHolder.house_list_room_num = (TextView)convertView.findViewById(R.id.tv_room_num);
			houseViewHolder.house_list_area = (TextView)convertView.findViewById(R.id.tv_house_area);
			houseViewHolder.house_list_price = (TextView)convertView.findViewById(R.id.tv_price);
			houseViewHolder.cb_manage_house = (CheckBox)convertView.findViewById(R.id.cb_manage_house);
			houseViewHolder.iv_house_img = (ImageView)convertView.findViewById(R.id.iv_house_img);
			
			convertView.setTag(houseViewHolder);
			
		}else {
			
			houseViewHolder = (HouseViewHolder) convertView.getTag();
			
		}
		
		// In edit mode a tap anywhere on the row toggles its checkbox. Outside edit mode the box
		// is INVISIBLE, so it still keeps its space in the layout, and the row drops the toggle so
		// that a tap reaches the list's item click again.
		if(isEditable) {
			
			houseViewHolder.cb_manage_house.setVisibility(View.VISIBLE);
			
			final HouseViewHolder holder = houseViewHolder;
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(holder.cb_manage_house.isChecked()) {
						
						holder.cb_manage_house.setChecked(false);
					
					}else {
						
						holder.cb_manage_house.setChecked(true);
						
					}
					
				}
			});
			
		}else {
			
			houseViewHolder.cb_manage_house.setVisibility(View.INVISIBLE);
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
			
		}
		
		// The box shows the item's isChecked. The listener of the row bound before is removed
		// first, so that setting the box does not write onto that row's house.
		houseViewHolder.cb_manage_house.setOnCheckedChangeListener(null);
		if(dataList.get(position).isChecked) {
			
			houseViewHolder.cb_manage_house.setChecked(true);
			
		}else {
			
			houseViewHolder.cb_manage_house.setChecked(false);
			
		}
		
		houseViewHolder.house_list_address.setText(dataList.get(position).buildingName);
	
		houseViewHolder.house_list_description.setText(dataList.get(position).description);
		houseViewHolder.house_list_room_num.setText(dataList.get(position).houseType);
		houseViewHolder.house_list_area.setText(dataList.get(position).area);
		houseViewHolder.house_list_price.setText(dataList.get(position).price);
		
		if(dataList.get(position).imgFile.size() > 0) {
			
			loader.displayImage(dataList.get(position).thumbPic, houseViewHolder.iv_house_img, option);
			
		}else {
			
			// An empty uri cancels a load still pending for this view and shows default_image.
			loader.displayImage(null, houseViewHolder.iv_house_img, option);
			
		}
		
		//绑定checkBox的监听事件
		houseViewHolder.cb_manage_house.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// The listener captures this row's position, so the tick is stored on the item
				// shown here.
				if(isChecked) {
					
					dataList.get(position).isChecked = true;
					
				}else{
					
					dataList.get(position).isChecked = false;
					
				}
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * Invalidating makes the list rebind every visible row, so every box shows its item's new tick.
	 */
	public void selectAll(boolean isSelectAll) {
		
		for (HOUSING housing : dataList) {
			housing.isChecked = isSelectAll;
		}
		
		notifyDataSetInvalidated();
	}
	
	/**
	 * Same rebind. Leaving edit mode hides the boxes but keeps each item's isChecked.
	 */
	public void setEditable(boolean editable) {
		
		this.isEditable = editable;
		
		notifyDataSetInvalidated();
	}
	
	
	class HouseViewHolder {
		
		TextView house_list_address, house_list_description, house_list_room_num, 
			house_list_area, house_list_price;
		
		CheckBox cb_manage_house;
		ImageView iv_house_img;
		
	}

}
