/*
 * Pages full screen through the shared Bimp.tempSelectBitmap, starting at the index in extra "ID"
 * (default 0), with "current/total" as the title. 删除 (top_setting) removes the shown picture,
 * resyncs Bimp.max and redraws the pager. When the last picture is removed, or on back, the screen
 * returns RESULT_OK and finishes.
 */
package com.ZalteZa.photo.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.photo.util.Bimp;
import com.galsavio.tufang.R;

/**
 * 预览: the picked pictures full screen, one page each, from index "ID"; 删除 drops the one shown.
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager pager;
	private TextView top_view_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_gallery);
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		findViewById(R.id.top_view_back).setOnClickListener(this);
		findViewById(R.id.top_setting).setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.vp_gallery);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return Bimp.tempSelectBitmap.size();
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so
				// later pictures shift into the removed slot.
				return POSITION_NONE;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				ImageView view = new ImageView(GalleryActivity.this);
				view.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
				container.addView(view);
				return view;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				showTitle();
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		// Sets the first title directly, because moving to the page already current does not fire
		// onPageSelected.
		showTitle();
	}

	private void showTitle() {
		top_view_text.setText((pager.getCurrentItem() + 1) + "/" + Bimp.tempSelectBitmap.size());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_setting) {
			// Removes by the pager's current index, which matches the list index because pages map
			// one to one.
			Bimp.tempSelectBitmap.remove(pager.getCurrentItem());
			Bimp.max = Bimp.tempSelectBitmap.size();
			pager.getAdapter().notifyDataSetChanged();
			showTitle();
			// Stays open while pictures remain; removing the last one falls through to the result
			// and finish.
			if (Bimp.tempSelectBitmap.size() > 0) {
				return;
			}
		}
		setResult(RESULT_OK);
		finish();
	}
}
