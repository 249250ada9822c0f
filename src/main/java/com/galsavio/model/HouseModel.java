package com.galsavio.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.MyProgressDialog;
import com.ZalteZa.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.protocol.ADVERTISE;
import com.galsavio.protocol.HOUSEUSER;
import com.galsavio.protocol.HOUSING;
import com.galsavio.protocol.ISSUECOUNT;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.utils.BitMapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listings: lists, details, search, publishing and managing, complaints and adverts.
 */
public class HouseModel extends BaseModel {
	public List<HOUSING> list = new ArrayList<HOUSING>();
	public HOUSING housing;
	public HOUSEUSER houseUser;
	public ISSUECOUNT issuecount;
	public List<ADVERTISE> adversiting = new ArrayList<ADVERTISE>();
	public boolean isIssueHouse;
	private String cookie;

	public HouseModel(Context context) {
		super(context);
		cookie = context.getSharedPreferences("userinfo", 0).getString("cookie", "");
	}

	/** Sends params to url; listeners hear a 200 reply (or every reply when always), others toast. */
	private void send(String url, final Map<String, Object> params, String session, final boolean always, final boolean toast) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseModel.this.callback(url, jo, status);
				try {
					boolean ok = "200".equals(getRespondStatus(jo).code);
					if (url.endsWith(ProtocolConst.CHECK_USER_TIME_OVER)) {
						isIssueHouse = ok;
					} else if (url.endsWith(ProtocolConst.GET_HOUSING_BY_ID) && ok) {
						housing = HOUSING.fromJson(jo.optJSONObject("data"));
						houseUser = HOUSEUSER.fromJson(jo.optJSONObject("user"));
					} else if (url.endsWith(ProtocolConst.GET_ADVERSTING)) {
						adversiting.clear();
						JSONArray array = jo.optJSONArray("data");
						for (int i = 0; array != null && i < array.length(); i++) {
							adversiting.add(ADVERTISE.fromJson(array.getJSONObject(i)));
						}
					} else if (params.containsKey("pageNum")) {
						list.clear();
						JSONArray array = jo.optJSONArray("data");
						for (int i = 0; array != null && i < array.length(); i++) {
							list.add(HOUSING.fromJson(array.getJSONObject(i)));
						}
						issuecount = ISSUECOUNT.fromJson(jo);
					}
					if (ok || always) {
						HouseModel.this.OnMessageResponse(url, jo, status);
					} else if (toast) {
						new ToastView(mContext, getRespondStatus(jo).message).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", session);
		if (params.containsKey("thumbPic")) {
			aq.progress(new MyProgressDialog(mContext, "发布中").mDialog).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}

	private Map<String, Object> params(Object... pairs) {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put((String) pairs[i], pairs[i + 1]);
		}
		return params;
	}

	public void getHousingList(int page, int categoryId, int type, String region) {
		send(ProtocolConst.GET_HOUSING_LIST, params("pageNum", page, "catId", categoryId, "type", type, "region", region), cookie, false, false);
	}

	public void getHousingManagerList(int page, String phpsession) {
		send(ProtocolConst.GET_HOUSING_MANAGER_LIST, params("pageNum", page, "phpsession", phpsession), cookie, true, false);
	}

	public void getHousingById(int id) {
		send(ProtocolConst.GET_HOUSING_BY_ID, params("id", id), cookie, false, true);
	}

	public void searchHousing(int typeId, int priceId, int type, int areaId, int fitmentId, int floorId, int page) {
		send(ProtocolConst.SEARCH_HOUSING, params("typeId", typeId, "priceId", priceId, "type", type, "areaId", areaId,
				"fitmentId", fitmentId, "floorId", floorId, "pageNum", page), cookie, false, false);
	}

	public void searchHousingByKeyWord(int type, String keyWord, int page) {
		send(ProtocolConst.SEARCH_HOUSING_BY_KEY_WORD, params("type", type, "keyWord", keyWord, "pageNum", page), cookie, false, false);
	}

	public void complaintHousing(String content, int id, String cookie) {
		send(ProtocolConst.COMPLAIN_HOUSING, params("content", content, "id", id), cookie, false, true);
	}

	public void getAdversiting(String cityCode) {
		send(ProtocolConst.GET_ADVERSTING, params("cityCode", cityCode), cookie, false, false);
	}

	public void checkUserTimeOver() {
		send(ProtocolConst.CHECK_USER_TIME_OVER, params(), cookie, false, false);
	}

	public void deleteHousing(List<String> idList) {
		send(ProtocolConst.DELETE_HOUSING, params("idList", idList), cookie, false, true);
	}

	public void refreshHousing(int id) {
		send(ProtocolConst.REFRESH_HOUSING, params("id", id), cookie, false, true);
	}

	public void issueHousing(String buildingName, int type, String area, String region, int housingType, int houseType,
			int fitment, String totalFloor, String floor, String price, String address, List<String> imgPaths,
			String description, String thumbPic) {
		send(ProtocolConst.ISSUE_HOUSING, pictures(params("buildingName", buildingName, "type", type, "area", area, "region", region,
				"housingType", housingType, "houseType", houseType, "fitment", fitment, "totalFloor", totalFloor, "floor", floor,
				"price", price, "address", address, "description", description, "thumbPic", thumbPic), imgPaths), cookie, false, true);
	}

	public void editHousing(String buildingName, int id, String area, String region, int housingType, int houseType,
			int fitment, String totalFloor, String floor, String price, String address, List<String> imgPaths,
			String description, String thumbPic) {
		send(ProtocolConst.EDIT_HOUSING, pictures(params("buildingName", buildingName, "id", id, "area", area, "region", region,
				"housingType", housingType, "houseType", houseType, "fitment", fitment, "totalFloor", totalFloor, "floor", floor,
				"price", price, "address", address, "description", description, "thumbPic", thumbPic), imgPaths), cookie, false, true);
	}

	/** Re-encodes each picture as a JPEG in TuFun/ and puts it under "0", "1", ... as SmallMapModel.issueSmallMap does. */
	private Map<String, Object> pictures(Map<String, Object> params, List<String> imgPaths) {
		File appDir = new File(Environment.getExternalStorageDirectory(), "TuFun");
		if (!appDir.exists() && !appDir.isDirectory()) {
			appDir.mkdir();
		}
		for (int i = 0; imgPaths != null && i < imgPaths.size(); i++) {
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File files = new File(Environment.getExternalStorageDirectory(),
							"TuFun" + File.separator + (new Date()).getTime() + i + ".jpg");
					FileOutputStream out = new FileOutputStream(files);
					Bitmap mBitmap = BitMapUtil.changeBitmapSize(BitmapFactory.decodeFile(imgPaths.get(i)));
					int QuailtSizes = (int) (mBitmap.getByteCount() * 0.001f);
					int quaility = QuailtSizes > 1000 ? 20 : QuailtSizes > 200 ? (int) (QuailtSizes * -0.1f + 120f) : 100;
					mBitmap.compress(Bitmap.CompressFormat.JPEG, quaility, out);
					out.flush();
					out.close();
					params.put(i + "", files);
				}
			} catch (Exception e) {
				params.put(i + "", "");
			}
		}
		return params;
	}
}
