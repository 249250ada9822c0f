/*
 * Shows the user's own house listings in a paging list, with pull-to-refresh, load-more, a delete
 * mode and a button to publish a new listing. HouseModel fetches one page at a time and reports
 * back through OnMessageResponse. That handler appends the page to datalist and rebuilds the
 * adapter. The two fields isPullToRefresh and extraPages link each request to its response: they
 * decide whether the list scrolls to the new rows and which page comes next. Deleting sends the
 * checked ids, and its response restarts the list from page 1.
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
 * 管理房源页面
 */

public class NormalManageHouseActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse, XListView.IXListViewListener {

	public static String MANAGEHOUSE = "管理房源";
	private TextView top_view_text;
	private ImageView top_view_back;
	/**
	 * All rows shown so far, gathered across pages. It is emptied whenever loading restarts at
	 * page 1. Each response builds a new adapter over this same list.
	 */
	private List<HOUSING> datalist = new ArrayList<HOUSING>();
	private XListView lv_manage_house;
	private ManagerHouseAdapter managerHouseAdapter;
	private HouseModel houseModel;
	private CheckBox cb_manage_house;// 多选框
	private TextView top_setting;
	private Button btn_delete;// 删除按钮
	private LinearLayout ll_release, ll_bottom, ll_house_num;// 发布房源
	/**
	 * The page number last asked for by load-more. It is only set in onLoadMore.
	 */
	private int mCurrentPage = 1;
	/**
	 * True while the pending request is for page 1 (first load, refresh or after a delete). False
	 * after a load-more, which makes the response scroll to the new rows.
	 */
	private boolean isPullToRefresh = true;
	/**
	 * How many pages after the first have been appended. Both the next page number and the scroll
	 * position are worked out from it.
	 */
	private int extraPages = 0;
	private TextView issueCountTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_manage_house);
		initView();
	}

	private void initView() {
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(MANAGEHOUSE);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);

		top_view_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		cb_manage_house = (CheckBox) findViewById(R.id.cb_manage_house);
		ll_house_num = (LinearLayout) findViewById(R.id.ll_house_num);
		issueCountTxt = (TextView) findViewById(R.id.tv_issue_count);

		ll_release = (LinearLayout) findViewById(R.id.ll_release);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		top_setting = (TextView) findViewById(R.id.top_setting);
		btn_delete = (Button) findViewById(R.id.btn_delete);

		top_setting.setText("删除");
		top_setting.setVisibility(View.VISIBLE);
		top_setting.setOnClickListener(this);
		ll_release.setOnClickListener(this);
		btn_delete.setOnClickListener(this);

		houseModel = new HouseModel(this);
		houseModel.addResponseListener(this);
		// This first request is answered in OnMessageResponse.
		houseModel.getHousingManagerList(1, null);

		lv_manage_house = (XListView) findViewById(R.id.lv_manage_house);
		lv_manage_house.setPullRefreshEnable(true);// 表示可以刷新
		lv_manage_house.setPullLoadEnable(true);// 表示可以加载更多
		// 这里的onListViewListener时接口
		lv_manage_house.setXListViewListener(this, 0);
		// 表示上次刷新的时间
		lv_manage_house.setRefreshTime();

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(ProtocolConst.GET_HOUSING_MANAGER_LIST)) {
			// houseModel.list holds only the page just fetched, and it is appended here. Every
			// page-1 request must therefore first clear datalist, as onRefresh and the delete
			// branch do, or rows would appear twice.
			datalist.addAll(houseModel.list);
			lv_manage_house.stopRefresh();
			lv_manage_house.setRefreshTime();
			lv_manage_house.stopLoadMore();
			managerHouseAdapter = new ManagerHouseAdapter(this, datalist);
			lv_manage_house.setAdapter(managerHouseAdapter);
			lv_manage_house.setPullLoadEnable(true);
			lv_manage_house
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The list's first position belongs to its header row, so tapping the
							// first house gives position 1, which is datalist index 0.
							int houseId = datalist.get(position - 1).id;
							Intent intent = new Intent(
									NormalManageHouseActivity.this,
									HouseDetailsActivity.class);
							intent.putExtra("id", houseId);
							intent.putExtra("MYHOSUE", 1);
							startActivity(intent);
						}
					});
			issueCountTxt.setText(houseModel.issuecount.issueCount + "");
			// Pages hold 5 rows, so a shorter page is taken as the last one. For example, 3 rows
			// disables load-more and shows the toast. A first page with under 5 rows does the
			// same.
			if (houseModel.list.size() < 5) {
				lv_manage_house.setPullLoadEnable(false);
				Toast.makeText(this, "已加载全部", Toast.LENGTH_SHORT).show();
			}
			// After a load-more, scroll to the first row of the new page. For example, the second
			// page gives extraPages=1 and selection 5.
			if (!isPullToRefresh) {
				extraPages++;
				lv_manage_house.setSelection(extraPages * 5);
			}

		}
		if (url.endsWith(ProtocolConst.DELETE_HOUSING)) {
			// 删除后重新加载第一页，分页从头开始
			datalist.clear();
			houseModel.getHousingManagerList(1, null);
			isPullToRefresh = true;
			extraPages = 0;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_setting:
			// The button label doubles as the mode. "删除" means normal mode, and a tap enters edit
			// mode. Any other label ("全选") checks every row.
			if (top_setting.getText() == "删除") {
				// Edit mode only opens when there are rows. Refresh and load-more are switched off
				// while editing, because a reload would clear datalist and lose the checked flags.
				if (datalist.size() > 0) {
					ll_house_num.setVisibility(View.GONE);
					btn_delete.setVisibility(View.VISIBLE);
					managerHouseAdapter.setEditable(true);
					ll_bottom.setVisibility(View.INVISIBLE);
					top_setting.setText("全选");
					lv_manage_house.setPullLoadEnable(false);
					lv_manage_house.setPullRefreshEnable(false);

				}
			} else {
				managerHouseAdapter.selectAll(true);
			}
			break;
		case R.id.ll_release:
			// Publishing is allowed only when the remaining count shown, taken from issuecount in
			// the list response, is above zero.
			if (Integer.valueOf(issueCountTxt.getText().toString()) > 0) {
				Intent intent = new Intent(NormalManageHouseActivity.this,
						ReleaseHouseActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, "剩余次数不足", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_delete:
			// Edit mode is left before the ids are collected: bars restored, checkboxes hidden,
			// label back to "删除".
			btn_delete.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.VISIBLE);
			ll_house_num.setVisibility(View.VISIBLE);
			managerHouseAdapter.setEditable(false);
			top_setting.setText("删除");
			// Only checked rows are sent. With none checked, nothing is sent.
			List<String> ids = new ArrayList<String>();
			for (HOUSING house : datalist) {
				if (house.isChecked) {
					ids.add(house.id + "");
				}
			}
			System.out.println(ids);
			if (ids.size() > 0) {
				// A successful delete is answered in the DELETE_HOUSING branch, which reloads from
				// page 1.
				houseModel.deleteHousing(ids);
			}
			managerHouseAdapter.notifyDataSetChanged();
			lv_manage_house.setPullLoadEnable(true);
			lv_manage_house.setPullRefreshEnable(true);
			break;
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh(int id) {
		// Cleared before asking for page 1, because the response appends to datalist.
		datalist.clear();
		houseModel.getHousingManagerList(1, null);
		isPullToRefresh = true;
		extraPages = 0;
	}

	// 上拉加载更多
	@Override
	public void onLoadMore(int id) {
		// Page 1 plus extraPages pages are already shown, so the next page is extraPages+2. For
		// example, extraPages=0 requests page 2.
		mCurrentPage = extraPages + 2;
		houseModel.getHousingManagerList(mCurrentPage, null);
		// The flag is read when the response arrives, so it is in place before then.
		isPullToRefresh = false;
	}

}
