/*
 * Builds a tabbed screen of housing categories for type 1. On view creation it asks
 * HouseSourceModel for the categories. The response fills parallel title and id lists, and then
 * initView sizes the indicator, adds one radio button per category and gives the lists to the
 * pager adapter. The radio group and the ViewPager keep each other in step: a swipe clicks the
 * matching button, and a checked button slides the indicator and selects the page. A city change
 * arrives through EventBus, stores the new region and returns the pager to the first tab. Other
 * controls open the filter, search, hotel and city screens.
 */
package com.galsavio.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.activity.CityListActivity;
import com.galsavio.activity.HotelWebViewActivity;
import com.galsavio.activity.SearchActivity;
import com.galsavio.activity.ShaiXuanActivity;
import com.galsavio.adapter.TabFragmentPagerAdapter;
import com.galsavio.event.OnChangeCityEvent;
import com.galsavio.model.HouseModel;
import com.galsavio.model.HouseSourceModel;
import com.galsavio.protocol.HOUSING;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tab.SyncHorizontalScrollView;
import com.galsavio.tufang.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房源分类的主fragment
 */
public class RentHouseFragment extends Fragment implements BusinessResponse, View.OnClickListener{
	private HouseModel houseModel;
	private HouseFragment houseFragment;

	private HouseSourceModel houseSourceModel;
	private Context context;
	private LayoutInflater inflater;

	private SyncHorizontalScrollView mHsv;
	private RadioGroup rgNavContent;
	private ImageView ivNavIndicator;
	private ImageView ivNavLeft;
	private ImageView ivNavRight;

	private RelativeLayout rlNav;

	/**
	 * X offset where the indicator last stopped, used as the start of the next slide animation.
	 */
	private int currentIndicatorLeft = 0;
	/**
	 * Width shared by each tab button and the indicator; set in initView.
	 */
	private int indicatorWidth;

	private ViewPager mViewPager;
	private TabFragmentPagerAdapter adapter;
	private LinearLayout loc_filter;
	/**
	 * Index i of this list and of catIdList describes tab i.
	 */
	private ArrayList<String> tabTitleList = new ArrayList<String>();
	private ArrayList<Integer> catIdList = new ArrayList<Integer>();
	/**
	 * Sent with the category request and passed on to the pager adapter, the filter screen and the
	 * search screen.
	 */
	private int type = 1;
	private List<HOUSING> list = new ArrayList<HOUSING>();
	private SharedPreferences shared;
	private static String cityCode;
	private TextView locName;
	private TextView loc_search;
	private ImageView HotelImg;
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about_house, null);
		findViewById(view);
		houseSourceModel = new HouseSourceModel(getActivity());
		houseSourceModel.addResponseListener(this);
		// The tabs are only built once this request answers in OnMessageResponse.
		houseSourceModel.getHousingCategory(type);
		houseModel = new HouseModel(getActivity());
		houseModel.addResponseListener(this);
		//当前城市编号
		shared = getActivity().getSharedPreferences("userLocation", Context.MODE_PRIVATE);
		cityCode = shared.getString("region", "75");
		//注册eventbus, paired with unregister in onDestroyView
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return view;
	}


	/**
	 * Must run before setListener, which attaches listeners to these views. It also sets context,
	 * which the hotel click uses.
	 */
	public void findViewById(View view) {
		context = getActivity();
		rlNav = (RelativeLayout) view.findViewById(R.id.rl_nav);
		HotelImg = (ImageView) view.findViewById(R.id.img_hotel);
		HotelImg.setVisibility(View.VISIBLE);
		mHsv = (SyncHorizontalScrollView) view.findViewById(R.id.mHsv);
		rgNavContent = (RadioGroup) view.findViewById(R.id.rg_nav_content);
		ivNavIndicator = (ImageView) view.findViewById(R.id.iv_nav_indicator);
		ivNavLeft = (ImageView) view.findViewById(R.id.iv_nav_left);
		ivNavRight = (ImageView) view.findViewById(R.id.iv_nav_right);
		mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
		loc_filter = (LinearLayout) view.findViewById(R.id.loc_filter);
		loc_search = (TextView) view.findViewById(R.id.loc_search);
		HotelImg.setOnClickListener(this);
		locName = (TextView) view.findViewById(R.id.loc_city_name);
		locName.setOnClickListener(this);
		setListener();
	}

	/**
	 * 初始化view
	 */
	public void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab gets an equal share of the screen. For example, 1080 px with 4 categories gives
		// 270 px per tab. No category gives no tabs.
		indicatorWidth = dm.widthPixels / Math.max(1, houseSourceModel.housingTypes.size());
		ViewGroup.LayoutParams cursor_Params = ivNavIndicator.getLayoutParams();
		cursor_Params.width = indicatorWidth;
		ivNavIndicator.setLayoutParams(cursor_Params);
		mHsv.setSomeParam(rlNav, ivNavLeft, ivNavRight, getActivity());
		// initNavigationHSV inflates the buttons with this inflater, so it must be set before that
		// call.
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initNavigationHSV();
		// The adapter is given the same title and id lists that OnMessageResponse fills.
		adapter = new TabFragmentPagerAdapter(getChildFragmentManager(), tabTitleList,catIdList,type);
		mViewPager.setAdapter(adapter);
	}

	/**
	 * 设置导航
	 */
	public void initNavigationHSV() {
		rgNavContent.removeAllViews();
		for (int i = 0; i < tabTitleList.size(); i++) {
			RadioButton rb = (RadioButton) inflater.inflate(R.layout.nav_radiogroup_item_doctor, null);
			// Ids equal tab indexes, so the checkedId the listener receives is both a child index
			// and a page index.
			rb.setId(i);
			rb.setText(tabTitleList.get(i));
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			rgNavContent.addView(rb);
		}
		// Clicking the first button checks it, which runs the check listener to place the
		// indicator and select page 0.
		if (rgNavContent != null && rgNavContent.getChildCount() > 0) {
			rgNavContent.getChildAt(0).performClick();
		}
	}

	/**
	 * 设置监听
	 */
	public void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Skips pages that have no matching button.
				if (rgNavContent != null && rgNavContent.getChildCount() > position) {
					rgNavContent.getChildAt(position).performClick();
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		rgNavContent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// getChildAt returns null for an index out of range, such as -1 when the group has
				// no checked button, so nothing happens then.
				if (rgNavContent.getChildAt(checkedId) != null) {
					TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft,
							rgNavContent.getChildAt(checkedId).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					// fillAfter keeps the indicator at the end point, because the animation does
					// not move the view itself; that is why the new left edge is recorded after
					// it.
					animation.setFillAfter(true);
					ivNavIndicator.startAnimation(animation);
					mViewPager.setCurrentItem(checkedId);
					currentIndicatorLeft = rgNavContent.getChildAt(checkedId).getLeft();
					if (tabTitleList.size() > houseSourceModel.housingTypes.size())
						mHsv.smoothScrollTo(
								(checkedId > 1 ? rgNavContent.getChildAt(checkedId).getLeft() : 0)
										- rgNavContent.getChildAt(2).getLeft(), 0);
				}
			}
		});
		loc_filter.setOnClickListener(new View.OnClickListener() {

			@Override  
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),ShaiXuanActivity.class);
				// The filter screen receives the same type under the HOUSE_TYPE key that
				// HouseFragment reads.
				intent.putExtra("HOUSE_TYPE", type);
				startActivity(intent);
			}
		});
		loc_search.setOnClickListener(new View.OnClickListener() {

			@Override  
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SearchActivity.class);
				intent.putExtra("SEARCH_TYPE", type);
				startActivity(intent);
			}
		});
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// houseModel is registered too, but only the category response is handled here.
		if (url.endsWith(ProtocolConst.GET_HOUSING_CATEGORY)) {
			// The titles are replaced, so a rebuilt view gets each tab once.
			tabTitleList.clear();
			catIdList.clear();
			for (int i = 0; i < houseSourceModel.housingTypes.size(); i++) {
				tabTitleList.add(houseSourceModel.housingTypes.get(i).name);
				catIdList.add(houseSourceModel.housingTypes.get(i).id);
			}
			// initView reads the filled titles and the category count, so it has to run after the
			// loop.
			initView();
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_hotel:
			Intent intent = new Intent(context, HotelWebViewActivity.class);
			startActivity(intent);
			break;
		case R.id.loc_city_name:
			Intent intent2 = new Intent(getActivity(), CityListActivity.class);
			// Passes the city name currently shown, as the TextView's CharSequence.
			intent2.putExtra("CITYNAME", locName.getText());
			startActivity(intent2);
		default:
			break;
		}
	}
	/**
	 * 接收到切换城市事件
	 */
	public void onEventMainThread(OnChangeCityEvent event)
	{
		// EventBus calls methods named onEventMainThread on the main thread, so views can be
		// changed directly here.
		locName.setText(event.getCityName());
		// commit() writes before it returns, so HouseFragment pages created after this read the
		// new region.
		shared.edit().putString("region", event.getCityCode()).commit();
		// Before the category response there are no tabs, and that response builds them.
		if (rgNavContent.getChildCount() == 0) return;
		getChildFragmentManager().getFragments().clear();
		// Resets the pager to the first tab and re-checks tab 0 so that the indicator matches.
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
		rgNavContent.getChildAt(0).performClick();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the register call in onCreateView; the isRegistered check there stops a
		// rebuilt view from registering twice.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
}
