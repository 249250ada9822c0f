/*
 * Lists the user's small-map entries page by page, always with row checkboxes, and deletes the
 * checked ones. onCreate reads the saved cookie, registers this activity with SmallMapModel and
 * requests page 1 before initView sets up the list and the header. Replies arrive through
 * OnMessageResponse, matched by URL suffix. A list reply is appended to dataList and wrapped in a
 * new adapter. A delete reply clears the list and reloads page 1. extraPages counts the pages
 * appended since the last page-1 load.
 */
package com.galsavio.activity;

import android.content.Context;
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

/**
 * 管理微地图
 */
public class ManageMapActivity extends BaseActivity implements View.OnClickListener,BusinessResponse,XListView.IXListViewListener{
    public static String MANAGEMAP = "管理微地图";
    private TextView top_view_text;
    private ImageView top_view_back;
    private Button deleteMapBtn;
    private TextView top_setting;
    private SharedPreferences shared;
    /**
     * Cookie string stored under the key "cookie" in the userinfo preferences, or null when none
     * is stored. It is passed with the first load and with the reload after a delete.
     */
    private String phpsession;
    private SmallMapModel smallMapModel;
    private XListView lv_manage_map;
    private MapAdapter mapAdapter;
    private List<SMALLMAP> dataList = new ArrayList<SMALLMAP>();
    
    private int mCurrentPage = 1;    
    /**
     * False only while a load-more request is pending, so that its reply scrolls to the new rows.
     */
    private boolean isPullToRefresh = true;
	/**
	 * The next load-more asks for page extraPages+2, and the reset to 0 happens on every page-1
	 * load.
	 */
	private int extraPages=0;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_map);
		shared = ManageMapActivity.this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		phpsession = shared.getString("cookie", null);
		smallMapModel = new SmallMapModel(ManageMapActivity.this);
		smallMapModel.addResponseListener(this);
		smallMapModel.getSmallMapManageList(1, phpsession);
		initView();
	}
	private void initView(){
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
		top_setting.setText("全选");
		top_setting.setVisibility(View.VISIBLE);
		top_setting.setOnClickListener(this);
		deleteMapBtn.setOnClickListener(this);
		lv_manage_map=(XListView) findViewById(R.id.lv_manage_map);
		lv_manage_map.setPullRefreshEnable(true);
		lv_manage_map.setPullLoadEnable(true);
		lv_manage_map.setXListViewListener(this,0);
		lv_manage_map.setRefreshTime();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete_map:
			// Check states are read from the SMALLMAP items that the adapter shows.
			List<String> ids = new ArrayList<String>();		
			for (SMALLMAP smallmap : dataList) {
				if(smallmap.isChecked){
					ids.add(smallmap.id+"");
				}
			}
			// Only checked ids are sent, and nothing when none are checked. The list reloads only
			// when the delete response arrives.
			if (ids.size() > 0) {
				smallMapModel.deleteSmallMap(ids);
			}
			break;
		case R.id.top_setting:
			// Always checks every row; the label never changes on this screen. Before the first
			// list response there is no adapter and nothing to check.
			if (mapAdapter != null) {
				mapAdapter.selectAll(true);
			}
			break;

		default:
			break;
		}

	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if(url.endsWith(ProtocolConst.GET_SMALL_MAP_MANAGE_LIST)){
			// Appended rather than replaced, so dataList holds every page loaded since the last
			// clear.
			dataList.addAll(smallMapModel.list);
			lv_manage_map.stopRefresh();
			lv_manage_map.setRefreshTime();
			lv_manage_map.stopLoadMore();
			mapAdapter = new MapAdapter(ManageMapActivity.this, dataList);
			// Rows are editable from the start, so their checkboxes show without entering any
			// mode.
			mapAdapter.setEditable(true);
			lv_manage_map.setAdapter(mapAdapter);
			lv_manage_map.setPullLoadEnable(true);
			// A page of fewer than 5 rows ends paging: load-more turns off and a toast reports
			// that everything is loaded.
			if(smallMapModel.list.size()<5){
				lv_manage_map.setPullLoadEnable(false);
				Toast.makeText(this, "已加载全部", Toast.LENGTH_SHORT).show();
			}
			if(!isPullToRefresh){
				extraPages++;
				// extraPages*5 scrolls to the first row of the page just appended. For example, it is row
				// 10 after the second load-more.
				lv_manage_map.setSelection(extraPages*5);
			}
		}else if(url.endsWith(ProtocolConst.DELETE_SMALL_MAP)){
			Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
			// Cleared before reloading page 1 because list responses are appended; paging starts
			// afresh.
			dataList.clear();
			smallMapModel.getSmallMapManageList(1,phpsession);
			isPullToRefresh=true;
			extraPages=0;
		}
	}
	

	@Override
	public void onRefresh(int id) {
		dataList.clear();
		// Passes null as the session argument, whereas the first load and the reload after a
		// delete pass phpsession.
		smallMapModel.getSmallMapManageList(1,null);
		isPullToRefresh=true;
		extraPages=0;		
	}
	@Override
	public void onLoadMore(int id) {
		// Page 1 is the initial load, so the next request is page extraPages+2.
		mCurrentPage = extraPages+2;
		smallMapModel.getSmallMapManageList(mCurrentPage,null);
		isPullToRefresh=false;
	}
}
