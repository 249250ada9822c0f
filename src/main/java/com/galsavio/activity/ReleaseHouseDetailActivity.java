/*
 * Builds the screen for publishing a new housing listing for rent or sale, or for editing an
 * existing one. The Intent extras "edit_house" and "release_type" choose the mode: edit mode (3)
 * fills every field from extras and maps the shown labels back to the ids the server expects. On
 * start it fires three model requests (issue count, category options, user name), and
 * OnMessageResponse stores their results by URL suffix. Publishing with pictures is a two-step
 * chain: the first picture is uploaded for a thumbnail, and the listing is sent when that response
 * arrives. Picture selection lives in the static Bimp.tempSelectBitmap, which is cleared whenever
 * the screen is left.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.galsavio.adapter.HouseAdapter;
import com.galsavio.adapter.PicturesAdapter;
import com.galsavio.model.FileUploadModel;
import com.galsavio.model.HouseModel;
import com.galsavio.model.HouseSourceModel;
import com.galsavio.model.UserInfoModel;
import com.galsavio.protocol.HOUSETYPE;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;
import com.galsavio.view.FloorPickerDialog;
import com.galsavio.view.HouseDialog;
import com.galsavio.view.SelectImageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布房源详情
 */
public class ReleaseHouseDetailActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	/**
	 * Root view inflated once in onCreate and passed to setContentView.
	 */
	private View parentView;
	// topBar
	private ImageView top_view_back;
	private TextView top_view_text;
	private TextView top_setting;

	// 地区类型
	private TextView et_area;
	// 发布房源类型
	private TextView et_cate;
	// 户型
	private TextView et_house_type;
	// 装修
	private TextView et_renovation;
	// 楼层
	private TextView et_floor;
	// 用于判断出租还是出售
	private int release_type = 1;
	
	/**
	 * Preferences file "userinfo", read in initView for the session cookie and the role.
	 */
	private SharedPreferences shared;
	private String mSessionId;
	/**
	 * Defaults to 1 when unset; after a successful issue, role 2 opens ManageHouseActivity and any
	 * other role opens NormalManageHouseActivity.
	 */
	private int role;
	
	private UserInfoModel userInfoModel;
	/**
	 * Set only by the GET_USER_NAME response and passed to uploadAndGetThumb, so it stays null if
	 * publish is tapped before that response arrives.
	 */
	private String nickName;
	
	private TextView price;
	private TextView yuan;
	private FileUploadModel fileUploadModel;

	/**
	 * Option lists for the category, house type and fitment dialogs; they are empty until
	 * GET_HOUSING_CATEGORY replaces them, so a dialog opened earlier shows no items.
	 */
	private List<HOUSETYPE> housingTypes = new ArrayList<HOUSETYPE>();
	private List<HOUSETYPE> houseTypes = new ArrayList<HOUSETYPE>();
	private List<HOUSETYPE> fitments = new ArrayList<HOUSETYPE>();

	/**
	 * Ids sent with the listing, set either by a dialog pick or by the edit-mode label mapping; an
	 * unmatched label leaves the id at 0.
	 */
	private int housingTypeId;
	private int houseTypeId;
	private int fitmentId;

	/**
	 * Sent as the "type" extra to MapMarkActivity and never changed here.
	 */
	private int houseType = 1;
	/**
	 * Kept until the map screen returns a "localRegoin" extra.
	 */
	private String regionCode = "75";

	/**
	 * Both are set together, by the floor picker or by parsing the edit-mode floor extra, and stay
	 * null otherwise.
	 */
	private String totalFloor;
	private String floor;

	private GridView image;
	private PicturesAdapter picturesAdapter;
	/**
	 * Static bitmap decoded from the upload icon in onCreate and recycled in onDestroy.
	 */
	public static Bitmap bimap;

	private HouseSourceModel houseSourceModel;

	private static final int TAKE_PICTURE = 1;

	private SelectImageDialog selectImageDialog;

	private String address;// 房源地址

	/**
	 * fileUrlList holds local paths of all selected pictures and is rebuilt on every publish tap;
	 * mThumbPic first holds the single path to upload and is then replaced by the server's
	 * thumbnail list.
	 */
	private List<String> fileUrlList = new ArrayList<String>();
	private List<String> mThumbPic = new ArrayList<String>();

	private HouseModel houseModel;
	private FloorPickerDialog floorPickerDialog;
	private HouseDialog houseDialog;

	private EditText et_building_name;
	private EditText et_price;
	private EditText et_mianji;
	private EditText et_description;

	// 编辑的信息
	private int editHouse;
	private int houseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Res.init(this);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.renta_icon_upload);
		parentView = getLayoutInflater().inflate(
				R.layout.activity_release_house_detail, null);
		setContentView(parentView);
		initView();

	}

	/**
	 * Wires every view, applies edit-mode prefill, then starts the model requests and the picture
	 * grid; the extras "edit_house" and "release_type" must both be present as Integers.
	 */
	private void initView() {
		// topbar
		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText("发布房源");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(new View.OnClickListener() {

			// Clearing the static selection here keeps the next launch of this screen from
			// starting with stale pictures.
			@Override
			public void onClick(View v) {
				Bimp.tempSelectBitmap.clear();
				Bimp.max = 0;
				finish();
			}
		});
		top_setting = (TextView) findViewById(R.id.top_setting);
		top_setting.setText("发布");
		top_setting.setVisibility(View.VISIBLE);
		top_setting.setOnClickListener(this);

		et_area = (TextView) findViewById(R.id.et_area);
		et_area.setOnClickListener(this);

		et_cate = (TextView) findViewById(R.id.et_cate);
		et_cate.setOnClickListener(this);

		et_house_type = (TextView) findViewById(R.id.et_house_type);
		et_house_type.setOnClickListener(this);

		et_renovation = (TextView) findViewById(R.id.et_renovation);
		et_renovation.setOnClickListener(this);

		et_floor = (TextView) findViewById(R.id.et_floor);
		et_floor.setOnClickListener(this);

		price = (TextView) findViewById(R.id.price);
		yuan = (TextView) findViewById(R.id.yuan);

		et_building_name = (EditText) findViewById(R.id.et_building_name);
		et_price = (EditText) findViewById(R.id.et_price);
		et_mianji = (EditText) findViewById(R.id.et_mianji);
		et_description = (EditText) findViewById(R.id.et_description);

		editHouse = (Integer) getIntent().getExtras().get("edit_house");
		release_type = (Integer) getIntent().getExtras().get("release_type");
		
		if (editHouse == 3) {
			//房屋面积
			Pattern pattern = Pattern.compile("^[\\d\\.]+");
			Matcher matcher = pattern.matcher(getIntent().getStringExtra("area"));
			if (matcher.find()) {
				String area = matcher.group(0);
				et_mianji.setText(area);
			}
			
			//房屋租金或售价
			matcher = pattern.matcher(getIntent().getStringExtra("price"));
			if (matcher.find()) {
				String price = matcher.group(0);
				et_price.setText(price);
			}
			
			et_building_name.setText(getIntent().getStringExtra("buiding_name"));
			et_description.setText(getIntent().getStringExtra("description"));

			//房屋id
			houseId = (Integer) getIntent().getExtras().get("house_id");
			//房屋地址
			et_area.setText(getIntent().getExtras().getString("location"));
			address = et_area.getText().toString();
			//房屋类型
			et_cate.setText(getIntent().getExtras().getString("housingType"));
			// Sale (2) and rent (1) use different id sets for the same label, so the mapping
			// depends on release_type.
			if (release_type == 2) {
	
				switch (et_cate.getText().toString()) {
				case "住宅":
					housingTypeId = 2;
					break;
				case "新盘":
					housingTypeId = 4;
					break;
				case "写字楼":
					housingTypeId = 8;
					break;
				case "商铺":
					housingTypeId = 9;
					break;
				default:
					break;
				}
	
			} else if (release_type == 1) {
				
				switch (et_cate.getText().toString()) {
				case "住宅":
					housingTypeId = 1;
					break;
				case "短租":
					housingTypeId = 3;
					break;
				case "写字楼":
					housingTypeId = 6;
					break;
				case "商铺":
					housingTypeId = 7;
					break;
				default:
					break;
				}
	
			}
	
			//户型
			et_house_type.setText(getIntent().getExtras().getString("houseType"));
			// Labels are mapped to ids without regard to release_type.
			switch (et_house_type.getText().toString()) {
			case "1居":
				houseTypeId = 2;
				break;
			case "2居":
				houseTypeId = 3;
				break;
			case "3居":
				houseTypeId = 4;
				break;
			case "4居":
				houseTypeId = 5;
				break;
			case "5居":
				houseTypeId = 6;
				break;
			case ">5居":
				houseTypeId = 7;
				break;
			default:
				break;
			}
	
			//楼层
			et_floor.setText(getIntent().getExtras().getString("floor"));
			// Expects the "current/total层" form, e.g. "5/18层" gives floor "5" and totalFloor "18".
			String[] temp = et_floor.getText().toString().split("/");
			floor = temp[0];
			totalFloor = temp[1].split("层")[0];
	
			System.out.println(floor);
			System.out.println(totalFloor);
			//装修风格
			et_renovation.setText(getIntent().getExtras().getString("fitment"));
			switch (et_renovation.getText().toString()) {
			case "清水":
				fitmentId = 2;
				break;
			case "简装":
				fitmentId = 3;
				break;
			case "精装":
				fitmentId = 4;
				break;
			case "豪装":
				fitmentId = 5;
				break;
	
			default:
				break;
			}
		}

		// Sale shows a sale price in 万元. Rent starts at 元/天 until a category is picked; an
		// edited rental other than "短租" shows 元/月.
		if (release_type == 2) {

			this.price.setText("售价");
			this.yuan.setText("万元");
		} else {

			this.price.setText("租价");
			this.yuan.setText(editHouse == 3 && !"短租".equals(et_cate.getText().toString()) ? "元/月" : "元/天");
		}

		// The role read here later chooses which management screen follows a successful issue.
		shared = getSharedPreferences("userinfo", MODE_PRIVATE);
		mSessionId = shared.getString("cookie", null);
		role = shared.getInt("role", 1);

		houseModel = new HouseModel(this);
		houseModel.addResponseListener(this);
		// The three requests can complete in any order; each result is handled independently in
		// OnMessageResponse.
		houseModel.getHousingManagerList(1, null);

		houseSourceModel = new HouseSourceModel(this);
		houseSourceModel.addResponseListener(this);
		houseSourceModel.getHousingCategory(release_type);

		fileUploadModel = new FileUploadModel(this);
		fileUploadModel.addResponseListener(this);

		userInfoModel = new UserInfoModel(this);
		userInfoModel.addResponseListener(this);
		userInfoModel.getUserName();
		

		image = (GridView) findViewById(R.id.gv_pic);

		picturesAdapter = new PicturesAdapter(this);
		picturesAdapter.update();

		image.setAdapter(picturesAdapter);

		// The overrides run the base action, then either start the camera or open AlbumActivity,
		// and dismiss the dialog in both cases.
		selectImageDialog = new SelectImageDialog(this,
				R.style.transparentFrameWindowStyle) {
			public void takePhoto() {
				super.takePhoto();
				ReleaseHouseDetailActivity.this.photo();

				selectImageDialog.dismiss();
			};

			public void uploadPhoto() {
				super.uploadPhoto();
				Intent intent = new Intent(ReleaseHouseDetailActivity.this,
						AlbumActivity.class);
				intent.putExtra("imgType", 1);
				// The album is started without a result; the grid is refreshed in onRestart when
				// this screen comes back.
				intent.putExtra("PHOTONUM", 9);
				// 启动图片选择页面
				startActivity(intent);
				selectImageDialog.dismiss();
			};
		};

		image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell whose position equals the selection count is the one after the last
				// picture, e.g. with 2 pictures positions 0 and 1 open the gallery and position 2
				// opens the source dialog.
				if (position == Bimp.tempSelectBitmap.size()) {
					selectImageDialog.show();
				} else {

					Intent it = new Intent(ReleaseHouseDetailActivity.this,
							GalleryActivity.class);
					it.putExtra("position", "1");
					it.putExtra("ID", position);
					// The gallery can change the selection, so its result (88888) triggers a grid
					// refresh.
					startActivityForResult(it, 88888);

				}
			}
		});

	}

	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The captured bitmap comes back in onActivityResult under TAKE_PICTURE.
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_area:
			Intent i = new Intent(this, MapMarkActivity.class);
			// The map returns the region code and address under request code 0xe9.
			i.putExtra("type", houseType);
			startActivityForResult(i, 0xe9);
			break;

		case R.id.et_cate:
			houseDialog = new HouseDialog(this, "选择类型",
					new HouseAdapter.ItemSelectListener() {

						@Override
						public int getCount() {
							return housingTypes.size();
						}

						@Override
						public void onItemSelected(int position) {
							et_cate.setText(housingTypes.get(position).name);
							housingTypeId = housingTypes.get(position).id;
							// Only rentals switch units: the "短租" category shows per-day pricing,
							// any other category shows per-month.
							if (release_type == 1) {
								if (et_cate.getText().equals("短租")) {
									yuan.setText("元/天");
								} else {
									yuan.setText("元/月");
								}
							}
						}

						@Override
						public String getText(int position) {
							return housingTypes.get(position).name;
						}
					});
			houseDialog.show();
			break;
		case R.id.et_house_type:
			houseDialog = new HouseDialog(this, "选择户型",
					new HouseAdapter.ItemSelectListener() {

						@Override
						public int getCount() {
							return houseTypes.size();
						}

						@Override
						public void onItemSelected(int position) {
							et_house_type.setText(houseTypes.get(position).name);
							houseTypeId = houseTypes.get(position).id;
						}

						@Override
						public String getText(int position) {
							return houseTypes.get(position).name;
						}
					});
			houseDialog.show();
			break;

		case R.id.et_floor:
			floorPickerDialog = new FloorPickerDialog(this,
					R.style.SampleTheme_Light) {

				@Override
				public void selectFloor(String currentFloor, String maxFloor) {
					// Empty input closes the dialog without change; a current floor above the
					// maximum, e.g. 12 of 10, shows a toast and leaves the dialog open.
					if (TextUtils.isEmpty(currentFloor)
							|| TextUtils.isEmpty(maxFloor)) {
						dismiss();
						return;
					}
					super.selectFloor(currentFloor, maxFloor);
					int current = Integer.valueOf(currentFloor);
					int max = Integer.valueOf(maxFloor);
					if (current > max) {
						Toast.makeText(getContext(), "你的楼层不能大于最大楼层",
								Toast.LENGTH_SHORT).show();
					} else {
						et_floor.setText(currentFloor + "/" + maxFloor);
						totalFloor = maxFloor;
						floor = currentFloor;
						floorPickerDialog.dismiss();
					}
				}

			};
			floorPickerDialog.show();
			break;

		case R.id.et_renovation:
			houseDialog = new HouseDialog(this, "选择装修",
					new HouseAdapter.ItemSelectListener() {

						@Override
						public int getCount() {
							return fitments.size();
						}

						@Override
						public void onItemSelected(int position) {
							et_renovation.setText(fitments.get(position).name);
							fitmentId = fitments.get(position).id;
						}

						@Override
						public String getText(int position) {
							return fitments.get(position).name;
						}
					});
			houseDialog.show();
			break;
		case R.id.top_setting:
			// With pictures, the first selected image is uploaded for a thumbnail first. The
			// listing is sent from the UPLOAD_AND_GET_THUMB response. Paths and thumbnails of an
			// earlier tap are dropped.
			fileUrlList.clear();
			// A new list is used here instead of clearing the old one, because after an earlier
			// upload mThumbPic is the same object as fileUploadModel.picThumbs, and adding the
			// path to it would also put the path into the model's list.
			mThumbPic = new ArrayList<String>();
			fileUploadModel.picThumbs.clear();
			if (Bimp.tempSelectBitmap.size() > 0) {
				
				for (int j = 0; j < Bimp.tempSelectBitmap.size(); j++) {
					fileUrlList.add(Bimp.tempSelectBitmap.get(j).getImagePath());
				}
				// Only the first picture is uploaded for a thumbnail; all paths travel later in
				// fileUrlList.
				mThumbPic.add(fileUrlList.get(0));
				fileUploadModel.uploadAndGetThumb(nickName,release_type,mThumbPic);
			} else{
				// An edit without pictures is sent right away, with an empty path list and an
				// empty thumbnail string; a new listing without pictures only shows a toast.
				if (editHouse == 3) {
					
					String buildingName = et_building_name.getText().toString();
					String mianji = et_mianji.getText().toString();
					String price = et_price.getText().toString();
					String et_describe = et_description.getText().toString();

						houseModel.editHousing(buildingName, houseId,
								mianji, regionCode, housingTypeId,
								houseTypeId, fitmentId, totalFloor, floor,
								price, address, fileUrlList, et_describe,"");
					
				} else {
					Toast.makeText(ReleaseHouseDetailActivity.this,
							"无图无真相,亲", Toast.LENGTH_SHORT).show();
				}
			}

			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从地图页面返回时可能没有结果数据
		if (requestCode == 0xe9 && data != null) {
			// Region code and address both come from the map result; the address is also what gets
			// sent as the listing address.
			regionCode = data.getStringExtra("localRegoin");
			address = data.getStringExtra("address");
			et_area.setText(address);
		}

		if (requestCode == 88888) {
			picturesAdapter.update();
		}

		// A photo is kept only while fewer than 9 pictures are selected; it is saved as a PNG
		// named by the current milliseconds under FileUtils.SDPATH, and that path is recorded for
		// upload.
		if (requestCode == TAKE_PICTURE
				&& Bimp.tempSelectBitmap.size() < 9
				&& resultCode == RESULT_OK) {
			String fileName = String.valueOf(System.currentTimeMillis());
			Bitmap bm = (Bitmap) data.getExtras().get("data");
			FileUtils.saveBitmap(bm, fileName);

			ImageItem takePhoto = new ImageItem();
			takePhoto.setBitmap(bm);
			takePhoto.setImagePath(FileUtils.SDPATH + fileName + ".png");
			Bimp.tempSelectBitmap.add(takePhoto);
		}

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Each branch is matched by URL suffix and checked independently, so one response can run
		// at most the matching branch.
		if (url.endsWith(ProtocolConst.ISSUE_HOUSING)) {
			// mIssueCount comes from the manager-list response; zero or less shows the limit toast
			// and keeps the user on this screen.
			if (mIssueCount <= 0) {
				Toast.makeText(ReleaseHouseDetailActivity.this, "发布次数以达上限", Toast.LENGTH_SHORT).show();
			} else {
				// Deletes the files directly inside the TuFun directory on external storage;
				// subdirectories are not descended into.
				File dir = new File(Environment.getExternalStorageDirectory(),"TuFun");
				if (dir.exists() && dir.isDirectory()) {  
					File[] children = dir.listFiles();  
					for (File file : children) {  
						file.delete();   
					}  
				} 
				if (role==2) {
					Intent intent = new Intent(ReleaseHouseDetailActivity.this,ManageHouseActivity.class);
					startActivity(intent);
					Bimp.tempSelectBitmap.clear();
					Bimp.max = 0;
					finish();
				} else {
					Intent intent = new Intent(ReleaseHouseDetailActivity.this,NormalManageHouseActivity.class);
					startActivity(intent);
					Bimp.tempSelectBitmap.clear();
					Bimp.max = 0;
					finish();
				}
			}
		}
		if (url.endsWith(ProtocolConst.GET_HOUSING_CATEGORY)) {
			// These replace the empty lists that the selection dialogs read from.
			houseTypes = houseSourceModel.houseTypes;
			housingTypes = houseSourceModel.housingTypes;
			fitments = houseSourceModel.fitments;
		}
		if (url.endsWith(ProtocolConst.EDIT_HOUSING)) {
			
			File dir = new File(Environment.getExternalStorageDirectory(),"TuFun");
			if (dir.exists() && dir.isDirectory()) {  
				File[] children = dir.listFiles();  
				for (File file : children) {  
					file.delete();   
				}  
			} 
			
			Intent intent = new Intent(ReleaseHouseDetailActivity.this,ManageHouseActivity.class);
			startActivity(intent);
			Bimp.tempSelectBitmap.clear();
			Bimp.max = 0;
			finish();
		}
		if (url.endsWith(ProtocolConst.GET_HOUSING_MANAGER_LIST)) {
			
			// Stores the remaining issue count that the ISSUE_HOUSING branch checks.
			mIssueCount = houseModel.issuecount.issueCount;
		}
		if (url.endsWith(ProtocolConst.UPLOAD_AND_GET_THUMB)) {
			// The first server thumbnail is sent with the listing, together with the full local
			// path list from the publish tap.
			mThumbPic = fileUploadModel.picThumbs;
			String buildingName = et_building_name.getText().toString();
			String mianji = et_mianji.getText().toString();
			String price = et_price.getText().toString();
			String et_describe = et_description.getText().toString();
			if (editHouse == 3) {

				houseModel.editHousing(buildingName, houseId,
						mianji, regionCode, housingTypeId,
						houseTypeId, fitmentId, totalFloor, floor,
						price, address, fileUrlList, et_describe,mThumbPic.get(0));
				
			}else{
	
				houseModel.issueHousing(buildingName, release_type,
						mianji, regionCode, housingTypeId,
						houseTypeId, fitmentId, totalFloor, floor,
						price, address, fileUrlList, et_describe,mThumbPic.get(0));
				
			}
			
		}
		if (url.endsWith(ProtocolConst.GET_USER_NAME)) {
			// Needed by the thumbnail upload on publish.
			nickName = userInfoModel.nickName;
		}
	}

	@Override
	protected void onRestart() {
		// Refreshes the grid after returning from AlbumActivity, which was started without a
		// result.
		picturesAdapter.update();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// The static bitmap is recycled and nulled so it is not reused after this screen is gone.
		if (bimap != null)
			bimap.recycle();
		bimap = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the static selection the same way the top-bar back button does; returning
		// false lets the system see the key as unhandled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			Bimp.tempSelectBitmap.clear();
			Bimp.max = 0;
			break;
		default:
			break;
			}
		return false;
	}
	
	/**
	 * Stays 0 until the manager-list response arrives, so an issue response handled before that
	 * shows the limit toast.
	 */
	private int mIssueCount;

}
