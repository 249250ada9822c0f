/*
 * Lets the user publish a small map entry with a building name, a location and up to three photos,
 * then move on to the map deletion screen. The building name comes from a dialog, the location
 * from MapMarkActivity, and photos from the camera or album into the static list
 * Bimp.tempSelectBitmap, which is shared with the photo screens. Publishing takes two requests in
 * a row: the first photo is uploaded for a thumbnail, and that response triggers issueSmallMap.
 * The issue response clears the cached image files and the selection, flags SmallMapFragment for
 * refresh and opens DeleteMapActivity.
 */
package com.galsavio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.photo.activity.AlbumActivity;
import com.ZalteZa.photo.activity.GalleryActivity;
import com.ZalteZa.photo.util.Bimp;
import com.ZalteZa.photo.util.FileUtils;
import com.ZalteZa.photo.util.ImageItem;
import com.ZalteZa.photo.util.Res;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.adapter.PicturesAdapter;
import com.galsavio.fragment.SmallMapFragment;
import com.galsavio.model.FileUploadModel;
import com.galsavio.model.SmallMapModel;
import com.galsavio.model.UserInfoModel;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;
import com.galsavio.view.ChangePropertyNameDialog;
import com.galsavio.view.SelectImageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布小区微地图界面
 */
public class ReleaseMapActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	
	/**
	 * Request code for the camera intent started by photo(); onActivityResult matches it to accept
	 * the shot.
	 */
	private final static int TAKE_PICTURE = 1;
	public static final int REQUSET = 1;
	/**
	 * Request code for GalleryActivity, opened when a selected image is tapped; its result only
	 * triggers a grid refresh.
	 */
	private static final int SELECTPHOTOS = 88888;
	private ImageView top_view_back;
	private TextView top_setting, tv_building_name;
	private TextView tvMap;
	/**
	 * Decoded from the upload icon in onCreate into a static field, so other classes can read it
	 * without a reference to this activity.
	 */
	public static Bitmap bimap;
	private View parentView;
	private LinearLayout rl_house_name, rl_map_mark;
	private TextView top_view_text;
	private TextView mapTxt;
	private GridView image;
	private SmallMapModel smallMapModel;
	private PicturesAdapter picturesAdapter;
	/**
	 * Sent to MapMarkActivity as the "type" extra and also passed to the thumbnail upload.
	 */
	private int mapType = 2;// 微地图类型
	private double lng;
	private double lat;
	private String nickName;// 用户的昵称
	/**
	 * Default region, replaced by the "localRegoin" extra when MapMarkActivity returns a location.
	 */
	private String regionCode = "75";// 区域编码
	private String address;
	/**
	 * Paths of every selected image, rebuilt on each publish tap and sent with the issue request.
	 */
	private List<String> fileUrlList = new ArrayList<String>();
	private UserInfoModel userInfoModel;
	/**
	 * Holds only the first selected path, so only that image is uploaded for a thumbnail; the
	 * thumbnails end up in fileUploadModel.picThumbs.
	 */
	private List<String> mThumbPic = new ArrayList<String>();
	private SelectImageDialog selectImageDialog;
	private FileUploadModel fileUploadModel;
	private ChangePropertyNameDialog changePropertyNameDialog;
	private SharedPreferences shared;
	public static String RELEASEMAP = "微地图";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Res.init(this);

		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.renta_icon_upload);
		parentView = getLayoutInflater().inflate(R.layout.activity_release_map,
				null);
		setContentView(parentView);

		smallMapModel = new SmallMapModel(this);
		// All three models report to OnMessageResponse, which tells the responses apart by the
		// request URL suffix.
		smallMapModel.addResponseListener(this);

		fileUploadModel = new FileUploadModel(this);
		fileUploadModel.addResponseListener(this);

		userInfoModel = new UserInfoModel(this);
		userInfoModel.addResponseListener(this);
		// The nickname is requested now because the upload on publish needs it; nickName stays
		// null until the GET_USER_NAME response is handled.
		userInfoModel.getUserName();

		shared = getSharedPreferences("userLocation", MODE_PRIVATE);
		// Start coordinates come from the "userLocation" preferences, 0 when absent, and are
		// overwritten once a map location is chosen.
		lng = shared.getFloat("lng", 0);
		lat = shared.getFloat("lat", 0);

		initView();
	}

	private void initView() {
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(RELEASEMAP);
		tv_building_name = (TextView) findViewById(R.id.tv_building_name);
		mapTxt = (TextView) findViewById(R.id.tv_map);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_setting = (TextView) findViewById(R.id.top_setting);
		top_setting.setText("发布");
		top_setting.setVisibility(View.VISIBLE);
		top_setting.setOnClickListener(this);
		tvMap = (TextView) findViewById(R.id.tv_map);

		rl_house_name = (LinearLayout) findViewById(R.id.rl_house_name);
		rl_house_name.setOnClickListener(this);

		rl_map_mark = (LinearLayout) findViewById(R.id.rl_map_mark);
		rl_map_mark.setOnClickListener(this);

		image = (GridView) findViewById(R.id.gv_pic);
		picturesAdapter = new PicturesAdapter(ReleaseMapActivity.this);
		picturesAdapter.update();
		image.setAdapter(picturesAdapter);

		// The camera path reports back through onActivityResult, while the album path is a plain
		// startActivity limited to 3 pictures, so its picks reach the grid through onRestart.
		selectImageDialog = new SelectImageDialog(ReleaseMapActivity.this,
				R.style.transparentFrameWindowStyle) {
			@Override
			public void takePhoto() {
				super.takePhoto();
				photo();
				selectImageDialog.dismiss();
			}

			@Override
			public void uploadPhoto() {
				super.uploadPhoto();
				Intent intent = new Intent(ReleaseMapActivity.this,
						AlbumActivity.class);
				intent.putExtra("PHOTONUM", 3);
				intent.putExtra("imgType", 2);// 相册显示的图片类型
				startActivity(intent);
				selectImageDialog.dismiss();
			}
		};

		selectPhoto();// 选择图片
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_house_name:// 楼盘名称
			// A new dialog on each tap; its callback writes the chosen name into tv_building_name,
			// which the upload response later reads.
			changePropertyNameDialog = new ChangePropertyNameDialog(
					ReleaseMapActivity.this, R.style.customer_dialog) {
				@Override
				public void changeBuidingName(String buidingName) {
					super.changeBuidingName(buidingName);
					tv_building_name.setText(buidingName);
				}
			};
			changePropertyNameDialog.show();
			break;
		case R.id.rl_map_mark:
			Intent intent = new Intent(ReleaseMapActivity.this,
					MapMarkActivity.class);
			intent.putExtra("type", mapType);
			// 244 is the request code that onActivityResult checks, together with result code 233,
			// before it accepts a location.
			startActivityForResult(intent, 244);
			break;
		case R.id.top_view_back:// 返回

			// 清空图片选择
			Bimp.tempSelectBitmap.clear();
			// Bimp.tempSelectBitmap and Bimp.max are static and shared with the photo screens, so
			// they are reset before leaving, or the next visit would start with the old selection.
			Bimp.max = 0;
			finish();
			break;
		case R.id.top_setting:// 发布

			// All three lists are emptied first so a repeated tap does not resend paths from an
			// earlier attempt.
			fileUrlList.clear();
			mThumbPic.clear();
			fileUploadModel.picThumbs.clear();
			if (Bimp.tempSelectBitmap.size() > 0) {

				for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
					fileUrlList
							.add(Bimp.tempSelectBitmap.get(i).getImagePath());
				}
				// The issue request is sent only from OnMessageResponse once this upload answers,
				// and the name and location are checked only at that step, so missing text is
				// reported after the upload has already run.
				mThumbPic.add(fileUrlList.get(0));
				fileUploadModel.uploadAndGetThumb(nickName, mapType, mThumbPic);

			} else {
				// With no photo selected nothing is sent.
				Toast.makeText(ReleaseMapActivity.this, "数据不完整，请完善信息", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}

	}

	private void selectPhoto() {
		image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击gridview 成员
				if (position == Bimp.tempSelectBitmap.size()) {
					// A position equal to the number of selected images is the cell after them,
					// which opens the add dialog; with two images, position 2 opens it and
					// positions 0 and 1 open the gallery at that index.
					selectImageDialog.show();
				} else {
					Intent intent = new Intent(ReleaseMapActivity.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivityForResult(intent, SELECTPHOTOS);
				}
			}
		});
	}

	// 响应数据回调
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		// 发布小区微地图
		if (url.endsWith(ProtocolConst.ISSUE_SMALL_MAP)) {

			// 删除缓存图片
			File dir = new File(Environment.getExternalStorageDirectory(), "TuFun");

			// Deletes the files directly inside the TuFun folder on external storage; subfolders
			// are not descended into.
			if (dir.exists() && dir.isDirectory()) {
				File[] children = dir.listFiles();
				for (File file : children) {
					file.delete();
				}
			}

			// 清空图片选择
			Bimp.tempSelectBitmap.clear();
			Bimp.max = 0;
			
			// Makes the map list reload the next time it is shown.
			SmallMapFragment.isNeedRefresh = true;
			
			Toast.makeText(ReleaseMapActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
			
			// 跳转到微地图删除
			Intent intent = new Intent(this, DeleteMapActivity.class);
			startActivity(intent);
			finish();
			
		}
		// 上传图片
		else if (url.endsWith(ProtocolConst.UPLOAD_AND_GET_THUMB)) {

			// Reached after the thumbnail upload; when either text is empty the issue request is
			// not sent and the user sees a prompt instead.
			String houseName = tv_building_name.getText().toString();
			String markMap = mapTxt.getText().toString();

			// 判断房屋名称和微地图名称是否为空
			if (TextUtils.isEmpty(houseName) || TextUtils.isEmpty(markMap)) {
				Toast.makeText(ReleaseMapActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
				return;
			}

			// Coordinates go as decimal strings, together with the uploaded thumbnails and the
			// full path list.
			smallMapModel.issueSmallMap(houseName, regionCode, markMap, lat
					+ "", lng + "", fileUploadModel.picThumbs, fileUrlList,
					null);

		} else if (url.endsWith(ProtocolConst.GET_USER_NAME)) {
			nickName = userInfoModel.nickName;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择地址的返回码
		if (requestCode == 244 && resultCode == 233) {
			regionCode = data.getStringExtra("localRegoin");
			address = data.getStringExtra("address");
			// The fallback coordinates apply only when the result lacks these extras.
			lat = data.getFloatExtra("lat", 30.758862f);// 纬度
			lng = data.getFloatExtra("lng", 103.927704f);// 经度

			tvMap.setText(address);
		}

		// A shot is added only while fewer than three images are selected, matching the album
		// limit. The bitmap is the "data" extra of ACTION_IMAGE_CAPTURE, saved under a name from
		// the current milliseconds, and the stored path is FileUtils.SDPATH plus that name plus
		// ".png".
		if (requestCode == TAKE_PICTURE && Bimp.tempSelectBitmap.size() < 3
				&& resultCode == RESULT_OK) {

			String fileName = String.valueOf(System.currentTimeMillis());
			Bitmap bm = (Bitmap) data.getExtras().get("data");

			FileUtils.saveBitmap(bm, fileName);

			ImageItem takePhoto = new ImageItem();
			takePhoto.setBitmap(bm);
			takePhoto.setImagePath(FileUtils.SDPATH + fileName + ".png");
			Bimp.tempSelectBitmap.add(takePhoto);
		}
		switch (requestCode) {
		case SELECTPHOTOS:
			// The selection may have changed in the gallery, so the grid is rebuilt.
			picturesAdapter.update();
			break;
		}
	}

	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onRestart() {
		// Coming back from the album, gallery or camera restarts this activity, so the grid is
		// refreshed here from Bimp.tempSelectBitmap.
		picturesAdapter.update();
		super.onRestart();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The hardware back key clears the shared selection just like the on-screen back
			// button.
			finish();
			Bimp.tempSelectBitmap.clear();
			Bimp.max = 0;
			break;
		}
		return false;
	}
	
	
	/**
	 * 截取图片地址
	 */
	public String getString(String inString) {

		String temp = null;

		if (inString == null) {
			temp = "";
		} else {
			for (int i = inString.length() - 1; i > 0; i--) {
				char num = inString.charAt(i);
			}
		}
		return temp;
	}

}
