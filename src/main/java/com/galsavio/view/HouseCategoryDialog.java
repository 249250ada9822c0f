/*
 * Dialog listing four rental categories in a ListView through HouseAdapter, with getCount and
 * getText exposing the category list by index. The adapter receives this dialog both as its item
 * listener and as a further argument. The two-argument constructor also widens the view to 70% of
 * the visible display frame and allows cancel on outside touch; the one-argument one does neither.
 * The list is filled in onCreate, so getCount returns 0 before the dialog is first created.
 */
package com.galsavio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.galsavio.adapter.HouseAdapter;
import com.galsavio.tufang.R;

import java.util.ArrayList;
import java.util.List;

public class HouseCategoryDialog extends Dialog implements View.OnClickListener, HouseAdapter.ItemSelectListener{
	private LayoutInflater layoutInflater;
	private View dialogView;
	private List<String> list_house_rental = new ArrayList<String>();
	private HouseAdapter houseAdapter;
	private ListView lv_rental;

	public HouseCategoryDialog(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
		dialogView = layoutInflater.inflate(R.layout.dialog_house_category, null);
	}

	/**
	 * Also sizes dialogView, which onCreate sets as the content.
	 */
	public HouseCategoryDialog(Context context, int theme) {
		super(context, theme);
		layoutInflater = LayoutInflater.from(context);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_house_category, null);
		// For example, a visible frame 1080 pixels wide gives a minimum width of 756.
		dialogView.setMinimumWidth((int)(displayRectangle.width() * 0.7f));
		dialogView.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(dialogView);
		lv_rental = (ListView) findViewById(R.id.lv_rental);
		// The order of these adds fixes each category's index, 0 to 3, as read by getText.
		list_house_rental.add("短租");
		list_house_rental.add("住宅");
		list_house_rental.add("写字楼");
		list_house_rental.add("商铺");
		houseAdapter = new HouseAdapter(getContext(), this, this);
		lv_rental.setAdapter(houseAdapter);
	}

	@Override
	public void onClick(View v) {

	}

	public int getCount() {
		return list_house_rental.size();
	}

	public String getText(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to getCount()-1.
		return list_house_rental.get(index);
	}

	/**
	 * Called with the chosen row before the dialog closes; the caller overrides it.
	 */
	public void onItemSelected(int index) {
	}

}
