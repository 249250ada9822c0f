/*
 * Builds the buy-house screen: a scrollable row of category tabs above a pager of HouseFragments.
 * onCreateView requests the categories for type 2. The GET_HOUSING_CATEGORY response fills the
 * title and id lists, then initView sizes the indicator, adds one RadioButton per title and
 * attaches the pager adapter. The radio group and the pager drive each other: a page change clicks
 * its button, and a checked change animates the indicator and sets the page. City events update
 * the label, store the region code, and return to the first tab.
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

public class BuyHouseFragment extends Fragment implements BusinessResponse, View.OnClickListener {
	private int indicatorWidth;

	private ViewPager mViewPager;
	private TabFragmentPagerAdapter adapter;

	/**
	 * Start x of the indicator animation, updated to the checked button's left after each change.
	 */
	private int currentIndicatorLeft = 0;

	private ArrayList<String> tabTitleList = new ArrayList<String>();
	private ArrayList<Integer> catIdList = new ArrayList<Integer>();

	private RelativeLayout rlNav;
	private ImageView ivNavIndicator, ivNavLeft, ivNavRight;
	private LayoutInflater inflater;
	private SyncHorizontalScrollView mHsv;
	private RadioGroup rgNavContent;
	private LinearLayout loc_filter;
	private TextView loc_search;
	private Context context;
	private TextView locName;

	private HouseSourceModel houseSourceModel;
	/**
	 * Sent with the category request, the pager arguments, and the filter and search intents.
	 */
	private int type = 2;
	public static final int BUYHOUSE = 3;
	private HouseModel houseModel;
	private List<HOUSING> list = new ArrayList<HOUSING>();
	private SharedPreferences shared;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about_house, null);
		// Also installs the pager, radio group and button listeners, before any tabs exist.
		findViewById(view);
		houseSourceModel = new HouseSourceModel(getActivity());
		houseSourceModel.addResponseListener(this);
		houseSourceModel.getHousingCategory(type);
		houseModel = new HouseModel(getActivity());
		houseModel.addResponseListener(this);
		shared = getActivity().getSharedPreferences("userLocation", Context.MODE_PRIVATE);
		EventBus.getDefault().register(this);
		return view;
	}

	public void findViewById(View view) {
		context = getActivity();
		locName = (TextView) view.findViewById(R.id.loc_city_name);
		rlNav = (RelativeLayout) view.findViewById(R.id.rl_nav);
		mHsv = (SyncHorizontalScrollView) view.findViewById(R.id.mHsv);
		rgNavContent = (RadioGroup) view.findViewById(R.id.rg_nav_content);
		ivNavIndicator = (ImageView) view.findViewById(R.id.iv_nav_indicator);
		ivNavLeft = (ImageView) view.findViewById(R.id.iv_nav_left);
		ivNavRight = (ImageView) view.findViewById(R.id.iv_nav_right);
		mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
		loc_filter = (LinearLayout) view.findViewById(R.id.loc_filter);
		loc_search = (TextView) view.findViewById(R.id.loc_search);
		setListener();
		locName.setOnClickListener(this);
	}

	public void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Each tab is screen width divided by category count: 1080 px over 4 categories gives 270
		// px. An empty category list gives no tabs.
		indicatorWidth = dm.widthPixels / Math.max(1, houseSourceModel.housingTypes.size());
		ViewGroup.LayoutParams cursor_Params = ivNavIndicator.getLayoutParams();
		cursor_Params.width = indicatorWidth;
		ivNavIndicator.setLayoutParams(cursor_Params);

		mHsv.setSomeParam(rlNav, ivNavLeft, ivNavRight, getActivity());
		// initNavigationHSV inflates the buttons with this inflater, so it must be set first.
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initNavigationHSV();

		adapter = new TabFragmentPagerAdapter(this.getChildFragmentManager(), tabTitleList, catIdList, type);
		mViewPager.setAdapter(adapter);
	}

	public void initNavigationHSV() {
		rgNavContent.removeAllViews();
		for (int i = 0; i < tabTitleList.size(); i++) {
			RadioButton rb = (RadioButton) inflater.inflate(R.layout.nav_radiogroup_item_doctor, null);
			// The id equals the index, so checkedId in the listener serves both as child index and
			// page index.
			rb.setId(i);
			rb.setText(tabTitleList.get(i));
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			rgNavContent.addView(rb);
		}
		// The click checks the first button, and its change listener then moves the indicator and
		// the pager to page 0.
		if (rgNavContent != null && rgNavContent.getChildCount() > 0)
			rgNavContent.getChildAt(0).performClick();

	}

	public void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// This guard skips pages with no button.
				if (rgNavContent != null && rgNavContent.getChildCount() > position)
					rgNavContent.getChildAt(position).performClick();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		rgNavContent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// ViewGroup.getChildAt returns null for an index out of range, such as -1 when the
				// check is cleared.
				if (rgNavContent.getChildAt(checkedId) != null) {
					TranslateAnimation animation = new TranslateAnimation(
							currentIndicatorLeft, rgNavContent.getChildAt(checkedId).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					ivNavIndicator.startAnimation(animation);
					// This re-enters onPageSelected, which clicks the button that is already
					// checked. A checked RadioButton ignores the click, so there is no loop.
					mViewPager.setCurrentItem(checkedId);
					currentIndicatorLeft = rgNavContent.getChildAt(checkedId).getLeft();
					if (tabTitleList.size() > houseSourceModel.housingTypes.size()) {
						mHsv.smoothScrollTo((checkedId > 1 ? rgNavContent.getChildAt(checkedId).getLeft() : 0) - rgNavContent.getChildAt(2).getLeft(), 0);
					}
				}
			}
		});

		loc_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShaiXuanActivity.class);
				// The filter screen receives the house type under HOUSE_TYPE.
				intent.putExtra("HOUSE_TYPE", type);
				startActivity(intent);
			}
		});

		loc_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				// The search screen receives the house type under SEARCH_TYPE.
				intent.putExtra("SEARCH_TYPE", type);
				startActivity(intent);
			}
		});
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (url.endsWith(ProtocolConst.GET_HOUSING_CATEGORY)) {
			// Titles and ids are replaced, so a rebuilt view gets each tab once. Both lists stay
			// index-aligned.
			tabTitleList.clear();
			catIdList.clear();
			for (int i = 0; i < houseSourceModel.housingTypes.size(); i++) {
				tabTitleList.add(houseSourceModel.housingTypes.get(i).name);
				catIdList.add(Integer.valueOf(houseSourceModel.housingTypes.get(i).id));
			}
			initView();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.loc_city_name:
				intent = new Intent(getActivity(), CityListActivity.class);
				intent.putExtra("CITYNAME", locName.getText());
				startActivity(intent);
				break;
		}
	}

	public void onEventMainThread(OnChangeCityEvent event) {
		locName.setText(event.getCityName());
		// commit writes the region code synchronously under "region" in the userLocation
		// preferences.
		shared.edit().putString("region", event.getCityCode()).commit();
		// Before the category response there are no tabs, and that response builds them.
		if (rgNavContent.getChildCount() == 0) return;
		// Resetting the adapter and clicking the first button return the pager to its first
		// category after a city change.
		getChildFragmentManager().getFragments().clear();
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
		rgNavContent.getChildAt(0).performClick();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView, so a rebuilt view registers again.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
}
