package com.galsavio.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsavio.tufang.R;

/**
 * List shown inside a dialog. Row count and text come from ItemSelectListener, and getItem always
 * returns null.
 */
public class HouseAdapter extends BaseAdapter {
	 
	private ItemSelectListener listener;
	
	public Context context;
	private Dialog dialog;
	
	public HouseAdapter(Context context, ItemSelectListener listener,
			Dialog dialog) {
		super();
		this.context = context;
		this.listener = listener;
		this.dialog = dialog;
		
	}

	@Override
	public int getCount() {
		return listener.getCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The last row has its own layout, so it is a view type of its own and is never handed another
	 * row's view, nor its view to another row.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == getCount() - 1 ? 1 : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		if (convertView == null) {
			// Only the last row inflates item_house_least. A recycled view comes from a row of the
			// same view type, so it already has the right layout.
			if (position != getCount() - 1) {
				
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_house, null);
		

				holder = new ViewHolder();
				holder.list_item_house = (TextView) convertView
						.findViewById(R.id.tv_house);

			}else{

				convertView = LayoutInflater.from(context).inflate(R.layout.item_house_least, null);
				holder = new ViewHolder();
				holder.list_item_house = (TextView)convertView.findViewById(R.id.tv_house);
			}
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.list_item_house.setText(listener.getText(position));


		
		// A new listener is set on each bind so it reports the current position. After reporting,
		// the dialog is closed.
		holder.list_item_house.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				listener.getText(position);

				listener.onItemSelected(position);
				
				dialog.dismiss();

			}
		});

		

		return convertView;

	}
	
	class ViewHolder {
		public TextView list_item_house;
	}

	/**
	 * Supplies rows by index, from 0 to getCount() - 1.
	 */
	public static interface ItemSelectListener {
		public int getCount();

		public String getText(int index);

		public void onItemSelected(int index);
	}

}
