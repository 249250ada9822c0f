/*
 * Shows a paged list of housing items for one category and type, taken from the fragment
 * arguments, filtered by the region saved in the "userLocation" preferences. Every request goes
 * through HouseModel, which calls back OnMessageResponse. That callback appends the model's latest
 * page to the list, rebuilds the adapter and closes the refresh and load indicators. onRefresh
 * starts again from page 1 and onLoadMore asks for the next page. The isPullToRefresh flag they
 * set tells the callback whether to jump to the newly added rows. Tapping a row opens the detail
 * screen for that item's id.
 */
package com.galsavio.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.galsavio.activity.HouseDetailsActivity;
import com.galsavio.adapter.AllHouseAdapter;
import com.galsavio.model.HouseModel;
import com.galsavio.protocol.HOUSING;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseFragment extends Fragment implements BusinessResponse,View.OnClickListener,XListView.IXListViewListener{
	private static String region;
	private HouseModel houseModel;
	private List<HOUSING> list = new ArrayList<HOUSING>();

	private XListView house_list;
	private AllHouseAdapter allHouseAdapter;
	private int type;
	private int catId;
	private int mCurrentPage = 1;
	private boolean isPullToRefresh = true;
	private SharedPreferences shared;
	private int extraPages = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_renthouse, null);
		house_list = (XListView) view.findViewById(R.id.house_list);
		house_list.setPullRefreshEnable(true);
		house_list.setPullLoadEnable(true);
		house_list.setXListViewListener(this, 0);
		house_list.setRefreshTime();
		houseModel = new HouseModel(getActivity());
		houseModel.addResponseListener(this);
		shared = getActivity().getSharedPreferences("userLocation", Context.MODE_PRIVATE);
		region = shared.getString("region", "75");
		//接收数据
		type = getArguments().getInt("HOUSE_TYPE");
		catId = getArguments().getInt("category_id");
		// The list field outlives the view, so a rebuilt view would otherwise keep the old rows.
		list.clear();
		// isPullToRefresh starts true, so this first page does not trigger the scroll jump in the
		// callback.
		houseModel.getHousingList(1,catId,type,region);
		itemOnclick();
		return view;
	}

	
	private void itemOnclick(){
		house_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override  
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list's pull-refresh header sits at position 0, so row position 1 maps to
				// list index 0.
				int houseId = list.get(position - 1).id;
				Intent intent = new Intent(getActivity(), HouseDetailsActivity.class);
				intent.putExtra("id", houseId);
				startActivity(intent);
			}
		});
	}


	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(ProtocolConst.GET_HOUSING_LIST)) {
			// houseModel.list holds only the newest page, so pages build up here; a refresh clears
			// the list before asking for page 1.
			list.addAll(houseModel.list);
			house_list.stopRefresh();
			house_list.setRefreshTime();
			house_list.stopLoadMore();
			// A fresh adapter puts the list back at the top, which is why load-more sets the
			// selection below.
			allHouseAdapter = new AllHouseAdapter(getActivity(), list);
			house_list.setAdapter(allHouseAdapter);
			house_list.setPullLoadEnable(true);
			// A page of fewer than 5 items, such as 3, turns load-more off until the next response
			// turns it back on.
			if (houseModel.list.size() < 5) {
				house_list.setPullLoadEnable(false);
			}
			// extraPages counts the pages loaded after the first. Jumping to row extraPages*5 shows the
			// start of the new page: after page 2 arrives, extraPages=1 and row 5 is shown.
			if (!isPullToRefresh) {
				extraPages++;
				house_list.setSelection(extraPages * 5);
			}

		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	@Override
	public void onRefresh(int id) {
		// Clearing first means the page-1 response rebuilds the list from empty.
		list.clear();
		houseModel.getHousingList(1,catId,type,region);
		isPullToRefresh = true;
		extraPages = 0;
	}


	@Override
	public void onLoadMore(int id) {
		// Page extraPages+2 follows the pages already shown: extraPages=0 asks for page 2. extraPages
		// only grows when a response arrives, so a second load-more sent before then asks for the
		// same page.
		mCurrentPage = extraPages+2;
		houseModel.getHousingList(mCurrentPage,catId,type,region);
		// The flag is set after the request because the response only arrives later, through the
		// callback.
		isPullToRefresh = false;
	}

}
