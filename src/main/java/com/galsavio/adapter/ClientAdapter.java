/*
 * Shows CITY entries sorted by headerLetter, with a letter header above the first row of each
 * letter, and serves them as a SectionIndexer for fast scrolling. bindData must run before the
 * other calls, since counts and rows read clientList. getSections must run before the two position
 * lookups, because it builds the maps they read.
 */
package com.galsavio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galsavio.protocol.CITY;
import com.galsavio.tufang.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClientAdapter extends ArrayAdapter<CITY> implements
		SectionIndexer {

	public List<CITY> clientList;

	private SparseIntArray positionOfSection; // 存储分类第一次出现的位置
	private SparseIntArray sectionOfPosition; // 存储每项内容的位置所在的分类
	private Context mContext;
	List<String> list;

	private static final String TAG = "ClientAdapter";

	/**
	 * 使用item_city.xml布局文件构造成适配器
	 * 
	 * @param context
	 */
	public ClientAdapter(Context context) {
		super(context, R.layout.item_city);
		mContext = context;

	}

	/**
	 * 获取客户端列表数量
	 */
	@Override
	public int getCount() {
		return clientList.size();
	}

	/**
	 * 数据绑定，按首字母升序排列
	 * 
	 * @param list
	 */
	public void bindData(List<CITY> list) {
		// The list is kept by reference and sorted in place, so the caller's list is reordered
		// too.
		clientList = list;
		Collections.sort(list, new Comparator<CITY>() {

			@Override
			public int compare(CITY lhs, CITY rhs) {
				return lhs.headerLetter.compareTo(rhs.headerLetter);
			}
		});
	}

	/**
	 * 获取索引位置
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取客户端信息
	 */
	@Override
	public CITY getItem(int position) {
		return clientList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClientHolder holder;
		final CITY client = clientList.get(position);
		if (convertView == null) {
			holder = new ClientHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_city, null);
			holder.cityName = (TextView) convertView
					.findViewById(R.id.tv_city_name);
			holder.header = (TextView) convertView.findViewById(R.id.tv_header);
			convertView.setTag(holder);
		} else {
			holder = (ClientHolder) convertView.getTag();
		}
		// A header shows on row 0 and on each row whose letter differs from the row above; in the
		// sorted list that is the first row of each letter group. An empty letter hides the
		// header.
		if (position == 0
				|| (client.headerLetter != null && !client.headerLetter
						.equals(clientList.get(position - 1).headerLetter))) {
			if (TextUtils.isEmpty(client.headerLetter)) {
				holder.header.setVisibility(View.GONE);
			} else {
				holder.header.setVisibility(View.VISIBLE);
				holder.header.setText(client.headerLetter);
			}
		} else {
			holder.header.setVisibility(View.GONE);
		}
		holder.cityName.setText(client.cityName);
		return convertView;
	}

	class ClientHolder {
		TextView cityName;
		TextView header;
	}

	@Override
	public int getPositionForSection(int section) {
		return positionOfSection.get(section);
	}

	@Override
	public Object[] getSections() {
		// Section 0 is the search header string at position 0, whatever row 0's letter is. From
		// row 1 on, a letter that differs from the last section's name opens a new section. E.g.
		// letters A, A, B give sections [search, A, B], with A starting at position 1, B at 2, and
		// row 0 in section 0.
		positionOfSection = new SparseIntArray();
		sectionOfPosition = new SparseIntArray();
		int count = getCount();
		list = new ArrayList<String>();
		list.add(getContext().getString(R.string.search_header));
		positionOfSection.put(0, 0);
		sectionOfPosition.put(0, 0);
		for (int i = 1; i < count; i++) {
			String letter = getItem(i).headerLetter;
			int section = list.size() - 1;
			if (list.get(section) != null && !list.get(section).equals(letter)) {
				list.add(letter);
				section++;
				positionOfSection.put(section, i);
			}
			sectionOfPosition.put(i, section);
		}
		return list.toArray(new String[list.size()]);
	}

	@Override
	public int getSectionForPosition(int position) {
		// SparseIntArray returns 0 for a missing key, so unmapped positions fall in section 0.
		return sectionOfPosition.get(position);
	}

}
