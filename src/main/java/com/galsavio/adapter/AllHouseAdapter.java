/*
 * Binds a list of HOUSING records to list rows, one item_all_house row per record, and reuses
 * recycled rows through a ViewHolder kept in the view's tag. Text fields are copied straight from
 * each record. The thumbnail loads asynchronously through the shared ImageLoader, using one set of
 * display options built in the constructor.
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

public class AllHouseAdapter extends BaseAdapter {

	private Context context;

	public List<HOUSING> list;
	private ImageLoader loader;
	private DisplayImageOptions option;

	public AllHouseAdapter(Context context, List<HOUSING> list) {
		super();
		this.context = context;
		this.list = list;
		loader = ImageLoader.getInstance();
		// Missing or failed images show default_image. Results are cached in memory and on disc
		// and decoded as RGB_565, which takes 2 bytes a pixel instead of 4. A recycled view keeps
		// its old picture until the new load, delayed 300 ms, replaces it.
		option = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.resetViewBeforeLoading(false).delayBeforeLoading(300)
				.cacheOnDisc(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Copies the given records into the existing list instance, so anything else holding that list
	 * sees the new content; no notify call is made here.
	 */
	public void setList(List<HOUSING> list) {
		this.list.clear();
		this.list.addAll(list);
	}

	public List<HOUSING> getList() {

		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow a record when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row slot is inflated only once; a recycled view already carries its holder in the tag,
		// which skips the findViewById lookups on later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_all_house, null);
			viewHolder = new ViewHolder();
			viewHolder.buiding_name = (TextView) convertView
					.findViewById(R.id.buiding_name);
			viewHolder.house_description = (TextView) convertView
					.findViewById(R.id.house_description);
			viewHolder.house_type = (TextView) convertView
					.findViewById(R.id.house_type);
			viewHolder.house_mianji = (TextView) convertView
					.findViewById(R.id.house_mianji);
			viewHolder.house_price = (TextView) convertView
					.findViewById(R.id.house_price);
			viewHolder.house_img = (ImageView) convertView
					.findViewById(R.id.house_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.buiding_name.setText(list.get(position).buildingName);

		viewHolder.house_description.setText(list.get(position).description);

		viewHolder.house_type.setText(list.get(position).houseType);

		viewHolder.house_mianji.setText(list.get(position).area);

		viewHolder.house_price.setText(list.get(position).price);

		// 如果图片集合为空，则不加载图片，显示默认图片（空地址也取消该行未完成的加载）
		if (list.get(position).imgFile.size() > 0) {
			loader.displayImage(list.get(position).thumbPic,
					viewHolder.house_img, option);
		} else {
			loader.displayImage(null, viewHolder.house_img, option);
		}

		return convertView;
	}

	class ViewHolder {
		TextView buiding_name, house_description, house_type, house_mianji,
				house_price;
		ImageView house_img;

	}

}
