/*
 * Calls the listing endpoints with the session cookie captured at construction. Paged list and
 * search replies all go through fillList, which rewrites list and issuecount in place before
 * deciding whether to notify. Single-record and action calls check the code, show the server's
 * message as a toast on failure and notify listeners only on success. The publish and edit calls
 * first re-encode the chosen pictures into JPEG files on external storage, put them into the same
 * parameter map as the text fields, and show a progress dialog while the upload runs.
 */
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
import com.galsavio.ErrorCodeConst;
import com.galsavio.protocol.ADVERTISE;
import com.galsavio.protocol.HOUSEUSER;
import com.galsavio.protocol.HOUSING;
import com.galsavio.protocol.ISSUECOUNT;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.utils.BitMapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
		// Mode 0 is MODE_PRIVATE. The default here is "", while ChargeModel uses "1". As there,
		// the value is read only once, so requests keep the session that existed when this model
		// was built.
		cookie = context.getSharedPreferences("userinfo", 0).getString("cookie", "");
	}

	public void getHousingList(int page, int categoryId, int type, String region) {
		String url = ProtocolConst.GET_HOUSING_LIST;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseModel.this.callback(url, jo, status);
				try {
					// By this point fillList has already rewritten list and issuecount. On a
					// failed reply the fields hold whatever that reply carried, yet no listener is
					// told and no toast appears.
					if (fillList(jo)) {
						HouseModel.this.OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNum", page);
		params.put("catId", categoryId);
		params.put("type", type);
		params.put("region", region);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	public void getHousingManagerList(int page, String phpsession) {
		String url = ProtocolConst.GET_HOUSING_MANAGER_LIST;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseModel.this.callback(url, jo, status);
				try {
					fillList(jo);
					// listeners hear every reply, 200 or not
					HouseModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNum", page);
		// The session goes out twice: once as the caller's phpsession parameter and once as the
		// PHPSESSID cookie read at construction. These two values can differ.
		params.put("phpsession", phpsession);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	public void getHousingById(int id) {
		String url = ProtocolConst.GET_HOUSING_BY_ID;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						// The listing is read from "data" and its owner from a separate top-level
						// "user" object, so one reply sets both housing and houseUser together.
						housing = HOUSING.fromJson(jo.optJSONObject("data"));
						houseUser = HOUSEUSER.fromJson(jo.optJSONObject("user"));
						HouseModel.this.OnMessageResponse(url, jo, status);
					} else {
						new ToastView(mContext, getRespondStatus(jo).message).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	public void searchHousing(int typeId, int priceId, int type, int areaId, int fitmentId, int floorId, int page) {
		String url = ProtocolConst.SEARCH_HOUSING;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseModel.this.callback(url, jo, status);
				try {
					if (fillList(jo)) {
						HouseModel.this.OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("typeId", typeId);
		params.put("priceId", priceId);
		params.put("type", type);
		params.put("areaId", areaId);
		params.put("fitmentId", fitmentId);
		params.put("floorId", floorId);
		params.put("pageNum", page);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	public void searchHousingByKeyWord(int type, String keyWord, int page) {
		String url = ProtocolConst.SEARCH_HOUSING_BY_KEY_WORD;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseModel.this.callback(url, jo, status);
				try {
					if (fillList(jo)) {
						HouseModel.this.OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("keyWord", keyWord);
		params.put("pageNum", page);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	public void complaintHousing(String content, int id, String cookie) {
		String url = ProtocolConst.COMPLAIN_HOUSING;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						HouseModel.this.OnMessageResponse(url, jo, status);
					} else {
						new ToastView(mContext, getRespondStatus(jo).message).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		params.put("id", id);
		// The cookie parameter hides the field of the same name, so this request sends the
		// caller's value instead of the one read at construction.
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	public void getAdversiting(String cityCode) {
		String url = ProtocolConst.GET_ADVERSTING;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseModel.this.callback(url, jo, status);
				try {
					// The success flag is read first because the advert list is rebuilt from any
					// reply that has a "data" array, whether it succeeded or not. Only a success
					// notifies listeners, and a failure shows no toast.
					boolean ok = ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code);
					adversiting.clear();
					JSONArray array = jo.optJSONArray("data");
					for (int i = 0; array != null && i < array.length(); i++) {
						adversiting.add(ADVERTISE.fromJson(array.getJSONObject(i)));
					}
					if (ok) {
						HouseModel.this.OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cityCode", cityCode);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	public void checkUserTimeOver() {
		String url = ProtocolConst.CHECK_USER_TIME_OVER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseModel.this.callback(url, jo, status);
				try {
					// isIssueHouse becomes true only for "200" and false for any other code. Only
					// the true case reaches listeners, so a false result is visible only by
					// reading the field.
					boolean ok = "200".equals(getRespondStatus(jo).code);
					isIssueHouse = ok;
					if (ok) {
						HouseModel.this.OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		// An empty map is still attached, so the request carries nothing but the cookie.
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	public void deleteHousing(List<String> idList) {
		String url = ProtocolConst.DELETE_HOUSING;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						HouseModel.this.OnMessageResponse(url, jo, status);
					} else {
						new ToastView(mContext, getRespondStatus(jo).message).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		// The whole list goes under the single "idList" key, not one key per id.
		params.put("idList", idList);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	public void refreshHousing(int id) {
		String url = ProtocolConst.REFRESH_HOUSING;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						HouseModel.this.OnMessageResponse(url, jo, status);
					} else {
						new ToastView(mContext, getRespondStatus(jo).message).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}

	public void issueHousing(String buildingName, int type, String area, String region, int housingType, int houseType,
			int fitment, String totalFloor, String floor, String price, String address, List<String> imgPaths,
			String description, String thumbPic) {
		String url = ProtocolConst.ISSUE_HOUSING;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						HouseModel.this.OnMessageResponse(url, jo, status);
					} else {
						new ToastView(mContext, getRespondStatus(jo).message).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("buildingName", buildingName);
		params.put("type", type);
		params.put("area", area);
		params.put("region", region);
		params.put("housingType", housingType);
		params.put("houseType", houseType);
		params.put("fitment", fitment);
		params.put("totalFloor", totalFloor);
		params.put("floor", floor);
		params.put("price", price);
		params.put("address", address);
		params.put("description", description);
		params.put("thumbPic", thumbPic);
		// The pictures are added to this map under numeric keys before the map is attached to the
		// callback, so they travel with the text fields.
		pictures(params, imgPaths);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		// AQuery shows this dialog while the request runs and dismisses it when the reply arrives.
		aq.progress(new MyProgressDialog(mContext, "发布中").mDialog).ajax(cb);
	}

	public void editHousing(String buildingName, int id, String area, String region, int housingType, int houseType,
			int fitment, String totalFloor, String floor, String price, String address, List<String> imgPaths,
			String description, String thumbPic) {
		String url = ProtocolConst.EDIT_HOUSING;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				HouseModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						HouseModel.this.OnMessageResponse(url, jo, status);
					} else {
						new ToastView(mContext, getRespondStatus(jo).message).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("buildingName", buildingName);
		// The payload matches issueHousing except that the listing id takes the place of type, so
		// no type is sent on an edit.
		params.put("id", id);
		params.put("area", area);
		params.put("region", region);
		params.put("housingType", housingType);
		params.put("houseType", houseType);
		params.put("fitment", fitment);
		params.put("totalFloor", totalFloor);
		params.put("floor", floor);
		params.put("price", price);
		params.put("address", address);
		params.put("description", description);
		params.put("thumbPic", thumbPic);
		pictures(params, imgPaths);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);
		aq.progress(new MyProgressDialog(mContext, "发布中").mDialog).ajax(cb);
	}

	/** Fills list and issuecount from a page of listings, whatever its code; tells whether the reply is a 200. */
	private boolean fillList(JSONObject jo) throws JSONException {
		// The status is read before the list is touched. If parsing the status throws, the current
		// list survives unchanged.
		boolean ok = ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code);
		// The list is cleared in place, unlike ChargeModel's lists, so an adapter holding this
		// object sees the new page. Any earlier page is dropped, so paging that builds up results
		// must copy them out before the next request.
		list.clear();
		JSONArray array = jo.optJSONArray("data");
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(HOUSING.fromJson(array.getJSONObject(i)));
		}
		// The counts are parsed from the top level of the whole reply, not from "data".
		issuecount = ISSUECOUNT.fromJson(jo);
		return ok;
	}

	/** Re-encodes each picture as a JPEG in TuFun/ and puts it under "0", "1", ... as SmallMapModel.issueSmallMap does. */
	private void pictures(Map<String, Object> params, List<String> imgPaths) {
		File appDir = new File(Environment.getExternalStorageDirectory(), "TuFun");
		if (!appDir.exists() && !appDir.isDirectory()) {
			// The folder is created only when it does not exist yet.
			appDir.mkdir();
		}
		for (int i = 0; imgPaths != null && i < imgPaths.size(); i++) {
			FileOutputStream out = null;
			try {
				// If storage is not mounted, no entry at all is put for this index. A failure
				// below, by contrast, puts an empty string.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File files = new File(Environment.getExternalStorageDirectory(),
							"TuFun" + File.separator + (new Date()).getTime() + i + ".jpg");
					out = new FileOutputStream(files);
					Bitmap mBitmap = BitMapUtil.changeBitmapSize(BitmapFactory.decodeFile(imgPaths.get(i)));
					// QuailtSizes is the bitmap's byte count times 0.001. Above 1000 the JPEG
					// quality is 20, and at 200 or below it is 100. Between those it falls along a
					// line: 500 gives 500 * -0.1 + 120 = 70, and 1000 gives exactly 20, which
					// meets the top branch.
					int QuailtSizes = (int) (mBitmap.getByteCount() * 0.001f);
					int quaility = QuailtSizes > 1000 ? 20 : QuailtSizes > 200 ? (int) (QuailtSizes * -0.1f + 120f) : 100;
					mBitmap.compress(Bitmap.CompressFormat.JPEG, quaility, out);
					// The file is flushed and closed before it is added to the map, so the upload
					// reads a complete JPEG.
					out.flush();
					out.close();
					params.put(i + "", files);
				}
			} catch (Exception e) {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				// Any exception for this picture, whether from decoding, resizing or writing,
				// still leaves its index key present with an empty value. Later pictures therefore
				// keep their numbers.
				params.put(i + "", "");
			}
		}
	}
}
