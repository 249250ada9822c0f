/*
 * Lists the user's small maps page by page in a pull-to-refresh list, and the top bar's text
 * action opens ManageMapActivity. Requests go through SmallMapModel, and each reply arrives in
 * OnMessageResponse, which appends the model's list to dataList and rebuilds the adapter.
 * onRefresh and onLoadMore set isPullToRefresh and extraPages when they send a request, and the
 * reply handler reads them to decide whether to scroll to the new rows. A reply shorter than 5
 * rows turns off load-more.
 */
package com.galsavio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.galsavio.adapter.MapAdapter;
import com.galsavio.model.SmallMapModel;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.protocol.SMALLMAP;
import com.galsavio.tufang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMapActivity extends BaseActivity implements View.OnClickListener,
		BusinessResponse, XListView.IXListViewListener {
	public static String MANAGEMAP = "管理微地图";
	private TextView top_view_text;
	private ImageView top_view_back;
	private TextView top_setting;
	private SharedPreferences shared;
	private Button deleteMapBtn;
	private String phpsession;
	private SmallMapModel smallMapModel;
	private MapAdapter mapAdapter;
	/**
	 * Accumulates every loaded page; only onRefresh clears it.
	 */
	private List<SMALLMAP> dataList = new ArrayList<SMALLMAP>();
	private XListView lv_manage_map;
	/**
	 * Page number last requested by onLoadMore; page 1 is requested directly elsewhere.
	 */
	private int mCurrentPage = 1;
	private boolean isPullToRefresh = true;
	/**
	 * Count of load-more pages already shown after page 1, reset to 0 by refresh.
	 */
	private int extraPages = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_map);
		shared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		phpsession = shared.getString("cookie", null);
		smallMapModel = new SmallMapModel(this);
		smallMapModel.addResponseListener(this);
		// Page 1 is requested with the saved cookie, which is null if none was stored.
		smallMapModel.getSmallMapManageList(1, phpsession);

		initView();
	}

	private void initView() {
		deleteMapBtn = (Button) findViewById(R.id.btn_delete_map);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(MANAGEMAP);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top_setting = (TextView) findViewById(R.id.top_setting);
		top_setting.setText("删除");
		top_setting.setVisibility(View.VISIBLE);

		top_setting.setOnClickListener(this);
		deleteMapBtn.setOnClickListener(this);

		lv_manage_map = (XListView) findViewById(R.id.lv_manage_map);
		lv_manage_map.setPullRefreshEnable(true);
		lv_manage_map.setPullLoadEnable(true);
		lv_manage_map.setXListViewListener(this, 0);
		lv_manage_map.setRefreshTime();
		// The delete button stays hidden, and it has no case in onClick, so the top bar text is
		// the only click that acts.
		deleteMapBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(ProtocolConst.GET_SMALL_MAP_MANAGE_LIST)) {
			// Appends the model's list to the accumulated rows; each reply builds a new adapter
			// over the whole dataList, with editing kept off.
			dataList.addAll(smallMapModel.list);
			lv_manage_map.stopRefresh();
			lv_manage_map.setRefreshTime();
			lv_manage_map.stopLoadMore();
			mapAdapter = new MapAdapter(this, dataList);
			mapAdapter.setEditable(false);
			lv_manage_map.setAdapter(mapAdapter);
			lv_manage_map.setPullLoadEnable(true);
			// Five is treated as the page size: a reply of 3 rows means the last page, so
			// load-more is disabled and a toast says so, while a full page of 5 leaves it enabled.
			if (smallMapModel.list.size() < 5) {
				lv_manage_map.setPullLoadEnable(false);
				Toast.makeText(this, "已加载全部", Toast.LENGTH_SHORT).show();
			}
			// After load-more, jump to the first new row. For example, the first load-more makes
			// extraPages 1, so the selection is 5, the first item of page 2.
			if (!isPullToRefresh) {
				extraPages++;
				lv_manage_map.setSelection(extraPages * 5);
			}
		}
	}

	@Override
	public void onRefresh(int id) {
		// Clearing first keeps page 1 from being appended after the old rows; resetting extraPages
		// makes the next load-more ask for page 2 again.
		dataList.clear();
		smallMapModel.getSmallMapManageList(1, null);
		isPullToRefresh = true;
		extraPages = 0;
	}

	@Override
	public void onLoadMore(int id) {
		// Page 1 comes from onCreate or refresh, so the next page is extraPages + 2; with
		// extraPages = 1 this requests page 3.
		mCurrentPage = extraPages + 2;
		smallMapModel.getSmallMapManageList(mCurrentPage, null);
		isPullToRefresh = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_setting:
			Intent i = new Intent(this, ManageMapActivity.class);
			startActivity(i);
			break;
		}
	}

}
