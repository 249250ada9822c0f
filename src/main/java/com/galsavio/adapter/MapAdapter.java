/*
 * Lists SMALLMAP entries for management. Each row shows a name, a mark, a thumbnail, an audit
 * status label and a checkbox whose state is written back to the entry's isChecked. setEditable
 * and selectAll change adapter-wide state and then invalidate the list so all rows rebind. Every
 * getView inflates a fresh item_manage_map row and ignores convertView.
 */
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

import com.galsavio.protocol.SMALLMAP;
import com.galsavio.tufang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MapAdapter extends BaseAdapter {

	/**
	 * When true, getView shows the checkboxes and makes a tap on the row toggle its box.
	 */
	private boolean isEditable;
	private Context context;
	public ImageLoader loader;
	public List<SMALLMAP> dataList;
	public DisplayImageOptions option;
	
	public MapAdapter(Context context, List<SMALLMAP> dataList) {
		super();

		this.context = context;
		this.dataList = dataList;
		
		loader = ImageLoader.getInstance();
		
		option = new DisplayImageOptions
			.Builder()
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

		// Because the row is new each time, labels, listeners and images never carry over from
		// another position, which is why the label and image branches below need no else case.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_manage_map, null);
		
		final MapViewHolder mapViewHolder = new MapViewHolder();
		
		/* 绑定控件 */
		mapViewHolder.map_name = (TextView)convertView.findViewById(R.id.tv_map_name);
		mapViewHolder.map_details = (TextView)convertView.findViewById(R.id.tv_map_details);
		mapViewHolder.imgFile = (ImageView)convertView.findViewById(R.id.map_img);
		mapViewHolder.cb_manage_map = (CheckBox)convertView.findViewById(R.id.cb_manage_map);
		mapViewHolder.auditing = (TextView)convertView.findViewById(R.id.tv_auditing);
		mapViewHolder.noPass = (TextView)convertView.findViewById(R.id.tv_not_pass);
		mapViewHolder.pass = (TextView)convertView.findViewById(R.id.tv_pass);
		
		//根据小地图的审核状态显示对应的标签
		if(dataList.get(position).auditing == 0) {
			
			mapViewHolder.auditing.setVisibility(View.VISIBLE);
			
		}else if(dataList.get(position).auditing == 1) {
			
			mapViewHolder.pass.setVisibility(View.VISIBLE);
			
		}else if(dataList.get(position).auditing == 2) {
			
			mapViewHolder.noPass.setVisibility(View.VISIBLE);
			
		}
		
		//根据该项的选中状态设置复选框（全选时每项都已选中）
		if(dataList.get(position).isChecked) {
			
			mapViewHolder.cb_manage_map.setChecked(true);
			
		}else{
			
			mapViewHolder.cb_manage_map.setChecked(false);
			
		}

		mapViewHolder.map_name.setText(dataList.get(position).buildingName);
		
		mapViewHolder.map_details.setText(dataList.get(position).mapMark);
		
		// With no image files the load is skipped and the view keeps what the layout gives it.
		if(dataList.get(position).imgFile.size() > 0) {
			
			loader.displayImage(dataList.get(position).thumbPic, mapViewHolder.imgFile, option);
			
		}
		
		// The listener captures position, so ticks go back to this row's entry; a row tap in edit
		// mode toggles the box and so reaches this listener too.
		mapViewHolder.cb_manage_map.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked) {
					
					dataList.get(position).isChecked = true;

				}else {
					
					dataList.get(position).isChecked = false;
					
				}
			}
		});
		if(isEditable) {
			
			mapViewHolder.cb_manage_map.setVisibility(View.VISIBLE);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(mapViewHolder.cb_manage_map.isChecked()) {
						
						mapViewHolder.cb_manage_map.setChecked(false);
					
					}else {
						
						mapViewHolder.cb_manage_map.setChecked(true);
						
					}
					
				}
			});
			
		}else {
			
			// INVISIBLE keeps the box's space, so the row layout does not shift between modes.
			mapViewHolder.cb_manage_map.setVisibility(View.INVISIBLE);
			
		}

		return convertView;
	}
	
	/**
	 * Rebinds all rows, so every box shows its item's new tick.
	 */
	public void selectAll(boolean isSelectAll) {
		
		for (SMALLMAP map : dataList) {
			map.isChecked = isSelectAll;
		}
		
		notifyDataSetInvalidated();
	}
	
	/**
	 * The new mode takes effect only as rows rebind, which the invalidate call triggers.
	 */
	public void setEditable(boolean editable) {
		
		this.isEditable = editable;
		
		notifyDataSetInvalidated();
	}
	
	class MapViewHolder {
		
		TextView map_name,map_details,auditing,noPass,pass;
		
		CheckBox cb_manage_map;
		
		ImageView imgFile;
		 
	}
	
}
