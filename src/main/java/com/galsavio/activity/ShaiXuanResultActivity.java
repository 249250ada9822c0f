/*
 * Runs a paged housing search with the filter ids received from ShaiXuanActivity and shows the
 * rows in a pull-to-refresh XListView. getData reads the extras and requests page 1, while
 * onRefresh and onLoadMore request further pages. OnMessageResponse appends each returned page to
 * datalist, rebuilds the adapter and, after a load-more, scrolls to the newest page.
 * isPullToRefresh and extraPages, shared by these three methods, track which kind of request is in
 * flight and how many extra pages have arrived.
 */
package com.galsavio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.galsavio.adapter.AllHouseAdapter;
import com.galsavio.model.HouseModel;
import com.galsavio.protocol.HOUSING;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShaiXuanResultActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse, XListView.IXListViewListener {
	private TextView topTxt, searchResultTxt;
	private ImageView backImg;

	/**
	 * Page requested by getData and onLoadMore; onRefresh asks for page 1 directly.
	 */
	private int mCurrentPage = 1;
	private AllHouseAdapter allHouseAdapter;
	/**
	 * Starts true so the first response, from getData, does not scroll the list.
	 */
	private boolean isPullToRefresh = true;
	private int extraPages = 0;
	private HouseModel houseModel;
	private XListView screenList;
	/**
	 * All rows received since the last refresh, in arrival order; the item click handler indexes
	 * it.
	 */
	public List<HOUSING> datalist = new ArrayList<HOUSING>();

	private int type, typeId, areaId, priceId, fitmentId, floorId;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		houseModel = new HouseModel(this);
		houseModel.addResponseListener(this);
		this.setContentView(R.layout.activity_screen);
		initView();
		getData();
	};

	public void getData() {
		// Each missing extra reads as 0.
		type = getIntent().getIntExtra("RELEASETYPE", 0);
		typeId = getIntent().getIntExtra("TYPEID", 0);
		priceId = getIntent().getIntExtra("PRICEID", 0);
		areaId = getIntent().getIntExtra("AREAID", 0);
		fitmentId = getIntent().getIntExtra("FITMENTID", 0);
		floorId = getIntent().getIntExtra("FLOORID", 0);
		houseModel.searchHousing(typeId, priceId, type, areaId, fitmentId,
				floorId, mCurrentPage);
	}

	private void initView() {
		topTxt = (TextView) findViewById(R.id.top_view_text);
		backImg = (ImageView) findViewById(R.id.top_view_back);
		searchResultTxt = (TextView) findViewById(R.id.tv_screen_result);
		backImg.setOnClickListener(this);
		topTxt.setText("筛选结果");
		topTxt.setVisibility(View.VISIBLE);
		screenList = (XListView) findViewById(R.id.screen_list);
		screenList.setPullRefreshEnable(true);
		screenList.setPullLoadEnable(true);
		screenList.setXListViewListener(this, 0);
		screenList.setRefreshTime();
		screenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list's header view takes position 0
				int houseId = datalist.get(position - 1).id;
				Intent intent = new Intent(ShaiXuanResultActivity.this,
						HouseDetailsActivity.class);
				intent.putExtra("id", houseId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(ProtocolConst.SEARCH_HOUSING)) {
			// Rows are appended, so after a refresh only the new page shows because onRefresh
			// cleared the list first; a new AllHouseAdapter is built over the whole list on every
			// response.
			datalist.addAll(houseModel.list);
			screenList.stopRefresh();
			screenList.setRefreshTime();
			screenList.stopLoadMore();
			allHouseAdapter = new AllHouseAdapter(this, datalist);
			screenList.setAdapter(allHouseAdapter);
			screenList.setPullLoadEnable(true);
			searchResultTxt.setText("共找到" + datalist.size() + "条结果");
			// A page with fewer than 5 rows is treated as the last one and turns load-more off; a
			// full page of 5 keeps it on.
			if (houseModel.list.size() < 5) {
				screenList.setPullLoadEnable(false);
				Toast.makeText(this, "已加载全部", Toast.LENGTH_SHORT).show();
			}
			// Example: after the first load-more, extraPages becomes 1 and the list scrolls to row 5,
			// the first row of page 2.
			if (isPullToRefresh == false) {
				extraPages++;
				screenList.setSelection(extraPages * 5);
			}
		}
	}

	/**
	 * Clears the accumulated rows and requests page 1 again. Resetting extraPages means the next
	 * load-more asks for page 2.
	 */
	@Override
	public void onRefresh(int id) {
		datalist.clear();
		houseModel.searchHousing(typeId, priceId, type, areaId, fitmentId,
				floorId, 1);
		isPullToRefresh = true;
		extraPages = 0;
	}

	@Override
	public void onLoadMore(int id) {
		// Page number derived from extraPages. With extraPages = 0 this requests page 2, and after
		// that response extraPages = 1, so the next call requests page 3.
		mCurrentPage = extraPages + 2;
		houseModel.searchHousing(typeId, priceId, type, areaId, fitmentId,
				floorId, mCurrentPage);
		// Set so the matching response counts a new page and scrolls to it.
		isPullToRefresh = false;
	}

}
