/*
 * Supplies one new HouseFragment per tab, giving it the house type and the category id at the same
 * index in catIdList. The page count is the size of tabTitleList, so both lists must be
 * index-aligned and equally long.
 */
package com.galsavio.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galsavio.fragment.HouseFragment;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<String> tabTitleList;
    private ArrayList<Integer> catIdList = new ArrayList<Integer>();
    private String ARGUMENTS_NAME = "HOUSE_TYPE";
    private  int type;
    public TabFragmentPagerAdapter(FragmentManager fm, int type) {
        super(fm);
        this.type = type;
    }

    public TabFragmentPagerAdapter(FragmentManager fm, List<String> tabTitleList, ArrayList<Integer> catIdList, int type) {
        super(fm);
        this.tabTitleList = tabTitleList;
        this.type = type;
        this.catIdList = catIdList;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
        // position, so a page's arguments are fixed when it is first created.
        Fragment fragment = new HouseFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENTS_NAME, type);
        args.putInt("category_id",catIdList.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabTitleList.size();
    }
}
