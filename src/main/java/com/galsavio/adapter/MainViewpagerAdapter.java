/*
 * Backs the main window's pager with a caller-built fragment list; page n is list.get(n).
 * FragmentPagerAdapter keeps created fragments in the manager, so getItem runs once per position.
 */
package com.galsavio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The main window's pages, one fragment each.
 */
public class MainViewpagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;

	public MainViewpagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
