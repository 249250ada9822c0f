/*
 * Shows the user's own house listings in a list that supports pull-to-refresh and load-more, and
 * lets the user refresh or delete chosen listings. initView registers this activity as
 * HouseModel's response listener and asks for page 1. Each reply comes back through
 * OnMessageResponse, matched by URL suffix; it appends the model's list to datalist, rebuilds the
 * adapter and shows the remaining refresh and publish counts. datalist is shared with the adapter,
 * so every page-1 reload clears it first. Refresh and delete each put the rows into a checkable
 * mode that turns pulling off until the action button ends it.
 */
package com.galsavio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.galsavio.adapter.ManagerHouseAdapter;
import com.galsavio.model.HouseModel;
import com.galsavio.protocol.HOUSING;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理房源
 */
public class ManageHouseActivity extends BaseActivity implements View.OnClickListener,BusinessResponse,XListView.IXListViewListener{
    public static String MANAGEHOUSE = "管理房源";
    private TextView top_view_text;
    private ImageView top_view_back;
    private CheckBox cb_manage_house;
    private TextView refreshCountTxt;
    private TextView issueCountTxt;
    private LinearLayout ll_recharge;
    private LinearLayout ll_release;
    private LinearLayout ll_refresh;
    private Button btn_refresh;
    private Button btn_delete;
    private TextView top_setting;
    private HouseModel houseModel;
    private XListView lv_manage_house;
    private ManagerHouseAdapter managerHouseAdapter;
    private LinearLayout ll_bottom;
    private LinearLayout ll_house_num;
    
    /**
     * Rows behind every adapter this screen creates. Each list reply appends to it, and the row
     * check states live on its HOUSING items.
     */
    private List<HOUSING> datalist = new ArrayList<HOUSING>();
    
    /**
     * Set only in onLoadMore, to the page it requests.
     */
    private int mCurrentPage = 1;    
    /**
     * True while the pending list request is for page 1. onLoadMore sets it false so that the
     * reply scrolls to the new rows.
     */
    private boolean isPullToRefresh = true;
	/**
	 * extraPages counts the pages appended since the last page-1 load. The next page requested is
	 * extraPages+2 and the scroll target is extraPages*5.
	 */
	private int extraPages=0;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_house);
		initView();

	}
	private void initView(){
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(MANAGEHOUSE);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		refreshCountTxt = (TextView) findViewById(R.id.tv_refresh_count);
		cb_manage_house = (CheckBox) findViewById(R.id.cb_manage_house);
		ll_house_num = (LinearLayout) findViewById(R.id.ll_house_num);
		issueCountTxt = (TextView) findViewById(R.id.tv_issue_count);
		ll_recharge = (LinearLayout) findViewById(R.id.ll_recharge);
		ll_release = (LinearLayout) findViewById(R.id.ll_release);
		ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		top_setting = (TextView) findViewById(R.id.top_setting);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		lv_manage_house = (XListView) findViewById(R.id.lv_manage_house);
		lv_manage_house.setPullRefreshEnable(true);
		lv_manage_house.setPullLoadEnable(true);
		lv_manage_house.setXListViewListener(this,0);
		lv_manage_house.setRefreshTime();
		top_setting.setText("删除");
		top_setting.setVisibility(View.VISIBLE);
		top_setting.setOnClickListener(this);
		ll_recharge.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		ll_release.setOnClickListener(this);
		ll_refresh.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		houseModel = new HouseModel(this);
		// The listener is added before the first request so that its reply reaches
		// OnMessageResponse.
		houseModel.addResponseListener(this);
		houseModel.getHousingManagerList(1, null);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Enters refresh-selection mode. Rows become checkable and pulling is turned off, so the
		// list is not reloaded under the selection. Before the first list response there is no
		// adapter and nothing to select, so the tap does nothing.
		case R.id.ll_refresh:
			if (managerHouseAdapter == null) {
				break;
			}
			ll_bottom.setVisibility(View.GONE);
			btn_refresh.setVisibility(View.VISIBLE);
			managerHouseAdapter.setEditable(true);
			// INVISIBLE hides the header button but keeps its space.
			top_setting.setVisibility(View.INVISIBLE);
			lv_manage_house.setPullLoadEnable(false);
			lv_manage_house.setPullRefreshEnable(false);			
			break;
		case R.id.ll_recharge:
			Intent intent = new Intent(ManageHouseActivity.this,MyWalletActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_release:
			// The publish count shown comes from the last list reply, and a count of 0 or less
			// blocks the release screen. Integer.valueOf throws NumberFormatException if the label
			// does not hold a whole number.
			if(Integer.valueOf(issueCountTxt.getText().toString())<=0){
				Toast.makeText(this, "剩余次数不足", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent2 = new Intent(ManageHouseActivity.this, ReleaseHouseActivity.class);
			startActivity(intent2);
			break;
		case R.id.btn_refresh:
			// The count is compared as text, so only the exact label "0" blocks refreshing.
			if(refreshCountTxt.getText().toString().equals("0")){
				Toast.makeText(ManageHouseActivity.this, "没有剩余刷新次数了", Toast.LENGTH_SHORT).show();
				break;
			}else{
				List<String> ids = new ArrayList<String>();			
				// Sends one refresh request for each checked listing, before checking whether any
				// were chosen.
				for (HOUSING housing : datalist) {
					if(housing.isChecked){
						houseModel.refreshHousing(housing.id);
						ids.add(housing.id+"");
					}
				}
				// With nothing checked, the screen stays in refresh-selection mode.
				if(ids.size()==0){
					Toast.makeText(ManageHouseActivity.this, "请选择房源", Toast.LENGTH_SHORT).show();
					break;
				}
				// The list is cleared and page 1 reloaded straight away, with paging started
				// afresh, then the screen leaves selection mode.
				datalist.clear();
				houseModel.getHousingManagerList(1, null);
				isPullToRefresh=true;
				extraPages=0;
				lv_manage_house.setPullLoadEnable(true);
				lv_manage_house.setPullRefreshEnable(true);
				btn_refresh.setVisibility(View.GONE);
				ll_bottom.setVisibility(View.VISIBLE);
				managerHouseAdapter.setEditable(false);
				top_setting.setVisibility(View.VISIBLE);
			}
			break;
		// Leaves delete mode first, then collects the checked ids from datalist and restores the
		// header label to 删除.
		case R.id.btn_delete:
			btn_delete.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.VISIBLE);
			ll_house_num.setVisibility(View.VISIBLE);
			managerHouseAdapter.setEditable(false);
			top_setting.setText("删除");			
			List<String> ids = new ArrayList<String>();			
			for (HOUSING housing : datalist) {
				if(housing.isChecked){					
					ids.add(housing.id+"");
				}
			}
			System.out.println(ids);
			// The list is reloaded only when the delete response arrives. With nothing checked,
			// nothing is sent and the screen just leaves delete mode.
			if (ids.size() > 0) {
				houseModel.deleteHousing(ids);
			}
			managerHouseAdapter.notifyDataSetChanged();
			lv_manage_house.setPullLoadEnable(true);
			lv_manage_house.setPullRefreshEnable(true);
			break;
		case R.id.top_setting:			
			// The header label doubles as the mode switch. While it reads 删除, a tap enters delete
			// mode, but only when rows are loaded, and changes the label to 全选. While it reads 全选,
			// a tap checks every row. With an empty list the tap does nothing.
			if("删除".equals(top_setting.getText().toString())){
				if(datalist.size()>0){
					ll_house_num.setVisibility(View.GONE);
					btn_refresh.setVisibility(View.GONE);
					btn_delete.setVisibility(View.VISIBLE);
					managerHouseAdapter.setEditable(true);
					ll_bottom.setVisibility(View.INVISIBLE);
					top_setting.setText("全选");
					lv_manage_house.setPullLoadEnable(false);
					lv_manage_house.setPullRefreshEnable(false);	
					break;
				}
			}else{
				managerHouseAdapter.selectAll(true);
			}
			
			break;

		default:
			break;
		}

	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Each reply builds a new adapter over the whole datalist. Setting a new adapter returns
		// the list to its top, which is why a load-more reply scrolls back down below.
		if(url.endsWith(ProtocolConst.GET_HOUSING_MANAGER_LIST)){
			datalist.addAll(houseModel.list);
			lv_manage_house.stopRefresh();
			lv_manage_house.setRefreshTime();
			lv_manage_house.stopLoadMore();
			managerHouseAdapter = new ManagerHouseAdapter(ManageHouseActivity.this,datalist);
			lv_manage_house.setAdapter(managerHouseAdapter);
			lv_manage_house.setPullLoadEnable(true);
			lv_manage_house.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// ListView positions count the list's header row, so position-1 indexes
					// datalist.
					int houseId = datalist.get(position-1).id;
					Intent intent = new Intent(ManageHouseActivity.this,HouseDetailsActivity.class);
					intent.putExtra("id", houseId);
					intent.putExtra("MYHOSUE", 1);
					startActivity(intent);
				}
			});
			// These counts come from the latest reply and gate the refresh button and the release
			// entry.
			refreshCountTxt.setText(""+houseModel.issuecount.refreshCount);
			issueCountTxt.setText(""+houseModel.issuecount.issueCount);
			// A page of fewer than 5 rows is taken as the last one. If the final page holds
			// exactly 5 rows, load-more stays on, and the next reply, having fewer rows, turns it
			// off.
			if(houseModel.list.size()<5){
				lv_manage_house.setPullLoadEnable(false);
				Toast.makeText(this, "已加载全部", Toast.LENGTH_SHORT).show();
			}
			if(!isPullToRefresh){
				extraPages++;
				// After the first load-more (page 2), extraPages is 1 and the list scrolls to row 5, the
				// first row of the new page.
				lv_manage_house.setSelection(extraPages*5);
			}
		}
		// After a delete, the list is rebuilt from page 1 and paging starts afresh.
		if(url.endsWith(ProtocolConst.DELETE_HOUSING)){
			Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
			datalist.clear();
			houseModel.getHousingManagerList(1, null);
			isPullToRefresh=true;
			extraPages=0;
		}
		if(url.endsWith(ProtocolConst.REFRESH_HOUSING)){
			
		}

	}
	@Override
	public void onRefresh(int id) {
		// Cleared first because list replies are appended to datalist.
		datalist.clear();
		houseModel.getHousingManagerList(1, null);
		isPullToRefresh=true;
		// Resetting extraPages makes the next load-more ask for page 2.
		extraPages=0;
	}
	@Override
	public void onLoadMore(int id) {
		// Page 1 is the initial load, so the next request is page extraPages+2. For example,
		// extraPages=0 asks for page 2.
		mCurrentPage = extraPages+2;
		houseModel.getHousingManagerList(mCurrentPage, null);
		// Marks the coming reply as an appended page, so OnMessageResponse increments extraPages
		// and scrolls.
		isPullToRefresh=false;
	}

}
