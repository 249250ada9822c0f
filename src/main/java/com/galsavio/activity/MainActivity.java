/*
 * Hosts the app's five main screens as fragments in one pager, switched by a bottom bar of five
 * tabs. onCreate registers the activity with the application object and calls initView. initView
 * finds the tab views, wires their clicks to onClick, fills the pager and highlights the first
 * tab. Each tab tap moves the pager to a zero-based page and passes the matching one-based number
 * to setCurrentPageSelect, which repaints the bar. A second back press within two seconds of the
 * first finishes every activity in TuFangAPP.activitys.
 */
package com.galsavio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavio.TuFangAPP;
import com.galsavio.adapter.MainViewpagerAdapter;
import com.galsavio.fragment.AgentFragment;
import com.galsavio.fragment.BuyHouseFragment;
import com.galsavio.fragment.RentHouseFragment;
import com.galsavio.fragment.SmallMapFragment;
import com.galsavio.fragment.TravelFragment;
import com.galsavio.tufang.R;
import com.galsavio.view.NoScrollViewPager;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Viewpager切换页面
	 */
	private NoScrollViewPager pager;
	/**
	 * Pages in tab order; the page at index i belongs to tab number i+1.
	 */
	private List<Fragment> list;
	private MainViewpagerAdapter viewpagerAdapter;
	/**
	 * 底部切换布局及图片
	 */
	private LinearLayout tab_layout;
	/**
	 * The five tab cells, and the icons and labels below, follow the same order as the pages;
	 * setCurrentPageSelect repaints all of them on every tab change.
	 */
	private RelativeLayout framelayout_one,framelayout_two,framelayout_three,framelayout_four,framelayout_five;
	private ImageView one_img,two_img,three_img,four_img,five_img;
	private TextView one_text,two_text,three_text,four_text,five_text;
	/**
	 * 是否已按过一次返回键（2秒内再按则退出）
	 */
	private static boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// Registers with the application object; the exit path in onKeyDown finishes the
		// activities held in TuFangAPP.activitys.
		TuFangAPP.getInstance().addActivity(MainActivity.this);

		//UM
		UmengUpdateAgent.update(this);
		initView();
	}
	/**
	 * Must run after setContentView, since every lookup here reads the main_activity layout. The
	 * tab views are found before setListener attaches clicks to them.
	 */
	public void initView(){
		//底部切换布局
		tab_layout = (LinearLayout) findViewById(R.id.tab_layout);
		framelayout_one = (RelativeLayout) findViewById(R.id.framelayout_one);
		framelayout_two = (RelativeLayout) findViewById(R.id.framelayout_two);
		framelayout_three = (RelativeLayout) findViewById(R.id.framelayout_three);
		framelayout_four = (RelativeLayout) findViewById(R.id.framelayout_four);
		framelayout_five = (RelativeLayout) findViewById(R.id.framelayout_five);

		one_img = (ImageView) findViewById(R.id.one_img);
		two_img = (ImageView) findViewById(R.id.two_img);
		three_img = (ImageView) findViewById(R.id.three_img);
		four_img = (ImageView) findViewById(R.id.four_img);
		five_img = (ImageView) findViewById(R.id.five_img);

		one_text = (TextView) findViewById(R.id.one_text);
		two_text = (TextView) findViewById(R.id.two_text);
		three_text = (TextView) findViewById(R.id.three_text);
		four_text = (TextView) findViewById(R.id.four_text);
		five_text = (TextView) findViewById(R.id.five_text);

		setListener();
		/**
		 * 页面切换
		 */
		pager = (NoScrollViewPager) findViewById(R.id.ViewPager);
		list = new ArrayList<Fragment>();
		//微地图
		SmallMapFragment map =new SmallMapFragment();
		//买房
		BuyHouseFragment buyhouse =new BuyHouseFragment();
		//租房
		RentHouseFragment renthouse =new RentHouseFragment();
		//中介
		AgentFragment agent =new AgentFragment();
		//滴吧出行
		TravelFragment travel =new TravelFragment();

		// Insertion order fixes page indices 0 to 4, which onClick relies on when it maps tabs to
		// pages.
		list.add(map);
		list.add(buyhouse);
		list.add(renthouse);
		list.add(agent);
		list.add(travel);

		viewpagerAdapter = new MainViewpagerAdapter(getSupportFragmentManager(),
				list);

		pager.setAdapter(viewpagerAdapter);
		// A limit of 5 with only five pages keeps every page within range of the current one, so
		// switching tabs does not tear down their views.
		pager.setOffscreenPageLimit(5);  //预加载
		pager.setCurrentItem(0);
		// Page index 0 pairs with tab number 1, matching the one-based numbering that
		// setCurrentPageSelect uses.
		setCurrentPageSelect(1);
	}
	public void setListener(){
		framelayout_one.setOnClickListener(this);
		framelayout_two.setOnClickListener(this);
		framelayout_three.setOnClickListener(this);
		framelayout_four.setOnClickListener(this);
		framelayout_five.setOnClickListener(this);
	}
	/**
	 * Maps each tab to its page without a smooth scroll (the false argument) and then highlights
	 * it. Tab numbers are one more than page indices, so framelayout_three shows page 2 and
	 * highlights tab 3. The cases are matched by id, so their order here does not matter.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.framelayout_one:
			pager.setCurrentItem(0, false);
			setCurrentPageSelect(1);
			break;
		case R.id.framelayout_three:
			pager.setCurrentItem(2, false);
			setCurrentPageSelect(3);
			break;
		case R.id.framelayout_two:
			pager.setCurrentItem(1, false);
			setCurrentPageSelect(2);
			break;
		case R.id.framelayout_four:
			pager.setCurrentItem(3, false);
			setCurrentPageSelect(4);
			break;
		case R.id.framelayout_five:
			pager.setCurrentItem(4, false);
			setCurrentPageSelect(5);
			break;

		default:
			break;
		}

	}
	/**
	 * Resets all five tabs to the unselected icon, the gray_tabtext label color and a white
	 * background, then restyles only the tab numbered currentId (1 to 5). Any other number leaves
	 * every tab unselected. A selected tab gets its _disabled icon, a lily_white label and a
	 * background drawable that all five tabs share.
	 */
	public void setCurrentPageSelect(int currentId){
		one_img.setImageResource(R.drawable.nav_bottom_iocn_weiditu);
		two_img.setImageResource(R.drawable.nav_bottom_iocn_maifang);
		three_img.setImageResource(R.drawable.nav_bottom_iocn_zufang);
		four_img.setImageResource(R.drawable.nav_bottom_iocn_weituodaiban);
		five_img.setImageResource(R.drawable.nav_bottom_iocn_didichuxing);
		one_text.setTextColor(getResources().getColor(R.color.gray_tabtext));
		two_text.setTextColor(getResources().getColor(R.color.gray_tabtext));
		three_text.setTextColor(getResources().getColor(R.color.gray_tabtext));
		four_text.setTextColor(getResources().getColor(R.color.gray_tabtext));
		five_text.setTextColor(getResources().getColor(R.color.gray_tabtext));
		framelayout_one.setBackgroundResource(R.drawable.white);
		framelayout_two.setBackgroundResource(R.drawable.white);
		framelayout_three.setBackgroundResource(R.drawable.white);
		framelayout_four.setBackgroundResource(R.drawable.white);
		framelayout_five.setBackgroundResource(R.drawable.white);
		switch (currentId) {
		case 1:
			framelayout_one.setBackgroundResource(R.drawable.nav_bottom_iocn_weiditu_juxing);
			one_img.setImageResource(R.drawable.nav_bottom_iocn_weiditu_disabled);
			one_text.setTextColor(getResources().getColor(R.color.lily_white));
			break;
		case 2:
			framelayout_two.setBackgroundResource(R.drawable.nav_bottom_iocn_weiditu_juxing);
			two_img.setImageResource(R.drawable.nav_bottom_iocn_maifang_disabled);
			two_text.setTextColor(getResources().getColor(R.color.lily_white));
			break;
		case 3:
			framelayout_three.setBackgroundResource(R.drawable.nav_bottom_iocn_weiditu_juxing);
			three_img.setImageResource(R.drawable.nav_bottom_iocn_zufang_disable);
			three_text.setTextColor(getResources().getColor(R.color.lily_white));
			break;
		case 4:
			framelayout_four.setBackgroundResource(R.drawable.nav_bottom_iocn_weiditu_juxing);
			four_img.setImageResource(R.drawable.nav_bottom_iocn_weituodaiban_disabled);
			four_text.setTextColor(getResources().getColor(R.color.lily_white));
			break;
		case 5:
			framelayout_five.setBackgroundResource(R.drawable.nav_bottom_iocn_weiditu_juxing);
			five_img.setImageResource(R.drawable.nav_bottom_iocn_didichuxing_disabled);
			five_text.setTextColor(getResources().getColor(R.color.lily_white));
			break;
		default:
			break;
		}
	}

	/**
	 * 再按一次退出程序
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// isExit is static, so a pending first press is shared by every instance of this
			// activity. The first press only sets the flag and shows the hint. The timer clears
			// the flag on its own thread after 2000 ms and then ends that thread, so only a second
			// press within 2 seconds exits.
			if (isExit == false) {
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
						timer.cancel();
					}
				}, 2000);
			} else {
				for (int i = 0; i < TuFangAPP.activitys.size(); i++) {
					TuFangAPP.activitys.get(i).finish();
				}
			}
		}
		// Returns false for every key, back included, so no key event is reported as handled here.
		return false;
	}

}
