/*
 * Lets the user pick device pictures folder by folder. One MediaStore query reads every external
 * image's path and folder name, grouped into buckets in first-seen order and shown as a list.
 * Tapping a folder swaps the list for a grid of that folder's images. Grid taps toggle a local
 * picked list: pictures already in Bimp.tempSelectBitmap are refused, and adding stops once Bimp's
 * size plus picked's size reaches photoNum. Only 完成 (top_setting) appends picked to Bimp; back
 * finishes without adding anything.
 */
package com.ZalteZa.photo.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.photo.util.Bimp;
import com.ZalteZa.photo.util.ImageBucket;
import com.ZalteZa.photo.util.ImageItem;
import com.galsavio.tufang.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册: the device's pictures by folder; the picks (up to PHOTONUM in all) are added to Bimp on 完成.
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	private List<ImageItem> images = new ArrayList<ImageItem>();
	/**
	 * Items chosen during this visit only, kept apart from Bimp until 完成 so that leaving by back
	 * discards them.
	 */
	private List<ImageItem> picked = new ArrayList<ImageItem>();
	private ListView lv_bucket;
	private GridView gv_album;
	private TextView top_setting;
	private BaseAdapter imageAdapter;
	private int photoNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		// Defaults to 9 when the caller sends no PHOTONUM. It caps Bimp's size plus picked's size,
		// not picked alone.
		photoNum = getIntent().getIntExtra("PHOTONUM", 9);
		((TextView) findViewById(R.id.top_view_text)).setText("相册");
		findViewById(R.id.top_view_back).setOnClickListener(this);
		top_setting = (TextView) findViewById(R.id.top_setting);
		top_setting.setOnClickListener(this);
		// Relies on top_setting being assigned just above, since showCount writes into it.
		showCount();
		// Must run before the names are built, because buckets stays empty until loadBuckets fills
		// it.
		loadBuckets();
		List<String> names = new ArrayList<String>();
		for (ImageBucket bucket : buckets) {
			names.add(bucket.bucketName + "(" + bucket.count + ")");
		}
		lv_bucket = (ListView) findViewById(R.id.lv_bucket);
		lv_bucket.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lv_bucket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// images now refers to the bucket's own list, which the grid adapter reads
				// directly, so notifying it is enough to redraw.
				images = buckets.get(position).imageList;
				lv_bucket.setVisibility(View.GONE);
				gv_album.setVisibility(View.VISIBLE);
				imageAdapter.notifyDataSetChanged();
			}
		});
		gv_album = (GridView) findViewById(R.id.gv_album);
		imageAdapter = new BaseAdapter() {
			public int getCount() {
				return images.size();
			}

			public Object getItem(int position) {
				return images.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView view = convertView == null ? new ImageView(AlbumActivity.this) : (ImageView) convertView;
				// Every cell is a fixed 240-pixel-high image with 8-pixel padding; the padding
				// lets the orange background show as a frame.
				view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setPadding(8, 8, 8, 8);
				// Orange when the item is picked in this visit or already in Bimp. picked is
				// matched by object, while isChosen compares paths, because each visit builds
				// fresh ImageItem objects for the same files.
				view.setBackgroundColor(picked.contains(images.get(position)) || isChosen(images.get(position)) ? Color.parseColor("#FF8800") : Color.TRANSPARENT);
				// The first call decodes and caches a thumbnail on the UI thread; later calls
				// reuse it.
				view.setImageBitmap(images.get(position).getBitmap());
				return view;
			}
		};
		gv_album.setAdapter(imageAdapter);
		gv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = images.get(position);
				// The checks run in order: un-picking comes first so a full selection can still
				// shrink; items chosen earlier are ignored; then the limit applies. Example:
				// photoNum 9 with 6 in Bimp and 3 picked gives 6 + 3 < 9, which is false, so a
				// toast shows.
				if (picked.contains(item)) {
					picked.remove(item);
				} else if (isChosen(item)) {
					return;
				} else if (Bimp.tempSelectBitmap.size() + picked.size() < photoNum) {
					picked.add(item);
				} else {
					Toast.makeText(AlbumActivity.this, "最多选择" + photoNum + "张图片", Toast.LENGTH_SHORT).show();
				}
				showCount();
				imageAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Column 0 is the file path and column 1 the folder name. The LinkedHashMap keeps folders in
	 * the order the cursor first meets them. A null cursor leaves buckets empty.
	 */
	private void loadBuckets() {
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			ImageBucket bucket = map.get(cursor.getString(1));
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = cursor.getString(1);
				bucket.imageList = new ArrayList<ImageItem>();
				map.put(bucket.bucketName, bucket);
			}
			ImageItem item = new ImageItem();
			item.setImagePath(cursor.getString(0));
			bucket.imageList.add(item);
			// After the loop, count matches imageList.size(); the folder list shows it as
			// "name(count)".
			bucket.count++;
		}
		if (cursor != null) {
			cursor.close();
		}
		buckets.addAll(map.values());
	}

	/** Whether the picture was already chosen on an earlier visit. */
	private boolean isChosen(ImageItem item) {
		// Linear scan over every earlier pick, run once per grid cell draw and once per grid tap.
		for (ImageItem chosen : Bimp.tempSelectBitmap) {
			if (chosen.getImagePath().equals(item.getImagePath())) {
				return true;
			}
		}
		return false;
	}

	private void showCount() {
		// Shows the total across both lists, e.g. "完成(7/9)" with 5 pictures in Bimp and 2 picked.
		top_setting.setText("完成(" + (Bimp.tempSelectBitmap.size() + picked.size()) + "/" + photoNum + ")");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_setting) {
			// Only 完成 commits the picks; back also reaches finish below but adds nothing.
			Bimp.tempSelectBitmap.addAll(picked);
		}
		finish();
	}
}
