/*
 * Sends the small-map server requests: submitting a building's map with re-encoded images, paging
 * the review list, deleting maps, listing maps near a position, keyword search, and fetching a
 * building's thumbnails and adverts. Each public method builds a parameter map, attaches a JSON
 * callback and starts it through the inherited aq object, so results arrive asynchronously. Every
 * callback hands the response to the base callback first. It then refills the public lists and
 * maps that screens read, and calls OnMessageResponse on a success code; getSmallMapList notifies
 * on any status. Four of the six requests carry the PHPSESSID cookie read from preferences when
 * the model is built.
 */
package com.galsavio.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.MyProgressDialog;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.ErrorCodeConst;
import com.galsavio.protocol.ADVERTISITING;
import com.galsavio.protocol.LOCATIONMAP;
import com.galsavio.protocol.MAPTHUMB;
import com.galsavio.protocol.PAGE;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.protocol.SMALLMAP;
import com.galsavio.utils.BitMapUtil;

import java.io.File;
import java.io.FileNotFoundException;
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
 * Parsed data lives in public fields that each matching callback overwrites, so a screen sees the
 * result of whichever request of that kind answered last.
 */
public class SmallMapModel extends BaseModel {
    /**
     * Review-list rows for the page last loaded by getSmallMapManageList; each successful response
     * empties it before parsing.
     */
    public List<SMALLMAP> list = new ArrayList<SMALLMAP>();
    public List<LOCATIONMAP> locations = new ArrayList<LOCATIONMAP>();
    public List<LOCATIONMAP> searchLocations = new ArrayList<LOCATIONMAP>();
    public List<MAPTHUMB> mapthumbs = new ArrayList<MAPTHUMB>();
    public List<ADVERTISITING> advertiseList = new ArrayList<ADVERTISITING>();
    /**
     * Paging info from the same review-list response; it stays null until one arrives.
     */
    public PAGE page;
    /**
     * Filled by both getSmallMapList and searchSmallMap and never cleared here, so it accumulates
     * across requests; a repeated id keeps the newest object.
     */
    public Map<Integer, LOCATIONMAP> locationmapMap = new HashMap<Integer, LOCATIONMAP>();
    /**
     * Holds only the latest search's results, because each successful search clears it first.
     */
    public Map<Integer, LOCATIONMAP> locationSearchMap = new HashMap<Integer, LOCATIONMAP>();
    /**
     * Set by getSmallImg; optString yields an empty string when the key is absent.
     */
    public String buildingName;

    public String lat;
    public String lng;
    public SharedPreferences shared;
    /**
     * Captured once in the constructor, so a cookie saved to preferences later is not seen by this
     * instance; empty when none is stored.
     */
    private String cookie;

    public SmallMapModel(Context context) {
        super(context);

        shared = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        cookie = shared.getString("cookie", "");

    }

    /**
     * 发布小图　待审核列表
     *
     * @param buildingName 楼栋名称
     * @param region       地区
     * @param mapMark      楼栋位置
     * @param lat          纬度
     * @param lng          经度
     * @param thumbPic     缩略图
     * @param imgPicList   图片路径列表
     */
    public void issueSmallMap(String buildingName, String region, String mapMark,
                              String lat, String lng, List<String> thumbPic, List<String> imgPicList, String phpsession) {
        String url = ProtocolConst.ISSUE_SMALL_MAP;
        final BeeCallback<JSONObject> resultCb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // The base callback gets every response first; listeners hear of it only when the
                // status code equals the success code, and a JSONException while reading the
                // status ends the callback after printing the trace.
                SmallMapModel.this.callback(url, jo, status);
                try {
                    if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {

                        OnMessageResponse(url, jo, status);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }


        };

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("buildingName", buildingName);
        params.put("mapMark", mapMark);
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("region", region);
        // Only the first thumbnail path is sent, as a plain string, so thumbPic must hold at least
        // one entry.
        params.put("thumbPic", thumbPic.get(0));

        // Creates the TuFun folder on external storage so the re-encoded copies below have a
        // parent directory to be written into.
        File appDir = new File(Environment.getExternalStorageDirectory(), "TuFun");
        if (!appDir.exists() && !appDir.isDirectory()) {
            appDir.mkdir();
        }
        if (imgPicList != null) {
            if (imgPicList.size() > 0) {
                // Each picture is decoded, resized, re-encoded as JPEG into a new file and sent
                // with its index as the key, as in "0", "1" and so on.
                for (int i = 0; i < imgPicList.size(); i++) {

                    String filePath = imgPicList.get(i);
                    FileOutputStream out = null;
                    try {
                        // When external storage is not mounted, the image is skipped and its key
                        // is left out of the request.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            // Each copy is named by the current time in milliseconds.
                            File files = new File(
                                    Environment.getExternalStorageDirectory(),
                                    "TuFun" + File.separator
                                            + (new Date()).getTime() + ".jpg");
                            try {
                                out = new FileOutputStream(files);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                            Bitmap mBitmap = BitmapFactory.decodeFile(filePath);

                            // The resized bitmap, not the original, supplies the byte count used
                            // to choose the quality.
                            mBitmap = BitMapUtil.changeBitmapSize(mBitmap);
                            int QuailtSizes;
                            // getAllocationByteCount exists from API 19 and getByteCount from API
                            // 12; older systems fall back to row bytes times height.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                QuailtSizes = mBitmap.getAllocationByteCount();
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                                QuailtSizes = mBitmap.getByteCount();
                            } else {
                                QuailtSizes = mBitmap.getRowBytes()
                                        * mBitmap.getHeight();
                            }
                            // Scales bytes down by a thousand and truncates, so 600,000 bytes
                            // becomes 600.
                            QuailtSizes = (int) (QuailtSizes * 0.001f);
                            int quaility;
                            // Quality falls as size grows: above 1000 it is 20; from 201 to 1000
                            // it is 120 minus a tenth of the size, so 600 gives 60 and 1000 gives
                            // 20, meeting the top band; 200 or less keeps 100.
                            if (QuailtSizes > 1000) {
                                quaility = 20;
                            } else if (QuailtSizes > 200) {
                                quaility = (int) (QuailtSizes * -0.1f + 120f);

                            } else {
                                quaility = 100;
                            }

                            // Writes the JPEG into the copy's stream; the stream is then flushed
                            // and closed before the file joins the parameters.
                            mBitmap.compress(Bitmap.CompressFormat.JPEG, quaility, out);
                            try {
                                out.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // A File value makes AQuery post the request as multipart, with this
                            // copy as a file part.
                            params.put(i + "", files);
                        }

                    } catch (Exception e) {
                        // Any failure for this image, such as a file that cannot be decoded, sends
                        // an empty string under its key instead, and its copy's stream is closed.
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        params.put(i + "", "");
                    }


                }
            }
        }


        MyProgressDialog progressDialog = new MyProgressDialog(mContext, "发布中");
        resultCb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);//注意这一句，讲sessionId传过去
        // aq.progress attaches the dialog so it shows while the upload is in flight.
        aq.progress(progressDialog.mDialog).ajax(resultCb);
    }

    /**
     * 小图　审核管理 列表
     *
     * @param pageNum
     * @param phpsession
     */
    public void getSmallMapManageList(int pageNum, String phpsession) {
        String url = ProtocolConst.GET_SMALL_MAP_MANAGE_LIST;
        final BeeCallback<JSONObject> resultCb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                SmallMapModel.this.callback(url,jo,status);
                try {
                    if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
                        // Emptying first makes a page replace the previous one instead of
                        // appending; a JSONException partway keeps only the rows read so far and
                        // skips the notification.
                        list.clear();
                        page = PAGE.fromJson(jo.optJSONObject("page"));
                        JSONArray array = jo.optJSONArray("smallMap");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                SMALLMAP map = SMALLMAP.fromJson(array.getJSONObject(i));
                                list.add(map);
                            }
                        }
                        OnMessageResponse(url, jo, status);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNum", pageNum);
        // The session string also travels as a form field, alongside the cookie.
        params.put("phpsession", phpsession);
        MyProgressDialog dialog = new MyProgressDialog(mContext, "加载中");
        resultCb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);//注意这一句，讲sessionId传过去
        aq.progress(dialog.mDialog).ajax(resultCb);

    }

    /**
     * 删除小地图
     *
     * @param idList
     */
    public void deleteSmallMap(List<String> idList) {
        String url = ProtocolConst.DELETE_SMALL_MAP;
        final BeeCallback<JSONObject> resultCb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                SmallMapModel.this.callback(url,jo,status);
                try {
                    if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
                        OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        Map<String, Object> params = new HashMap<String, Object>();
        // The whole id list goes as one parameter value, and no progress dialog is shown for
        // deletes.
        params.put("idList", idList);

        resultCb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);//注意这一句，讲sessionId传过去
        aq.ajax(resultCb);

    }

    /**
     * 获取小地图列表
     *
     * @param region 地区id
     * @param lat    纬度
     * @param lng    经度
     */
    public void getSmallMapList(String region, String lat, String lng) {
        String url = ProtocolConst.GET_SMALL_MAP_LIST;
        final BeeCallback<JSONObject> resultCb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                SmallMapModel.this.callback(url,jo,status);
                try {
                    if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
                        JSONArray array = jo.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            // Existing locations are cleared only when the new array has entries,
                            // so an empty or missing data array leaves the previous results in
                            // place.
                            locations.clear();
                            LOCATIONMAP locationmap;
                            for (int i = 0; i < array.length(); i++) {
                                locationmap = LOCATIONMAP.fromJson(array.getJSONObject(i));
                                locations.add(locationmap);
                                locationmapMap.put(locationmap.id, locationmap);
                            }
                        }

                    }
                    // Listeners are told of every response whose status can be read, whatever its
                    // code.
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("region", region);
        params.put("lat", lat);
        params.put("lng", lng);

        // This listing is sent without the session cookie.
        resultCb.url(url).type(JSONObject.class).params(params);
        aq.ajax(resultCb);
    }

    /**
     * 搜索小地图
     *
     * @param keyWord  关键字
     * @param cityCode 城市id
     */
    public void searchSmallMap(String keyWord, String cityCode) {
        String url = ProtocolConst.SEARCH_MAP_BY_KEY_WORD;
        final BeeCallback<JSONObject> resultCb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                SmallMapModel.this.callback(url, jo, status);
                try {
                    if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
                        JSONArray array = jo.optJSONArray("data");
                        // Results also go into locationmapMap, so id lookups there cover both the
                        // listing and the search.
                        searchLocations.clear();
                        // Both search holders are cleared on every successful search, so a search
                        // with no matches leaves them empty.
                        locationSearchMap.clear();
                        if (array != null && array.length() > 0) {
                            LOCATIONMAP locationmap;
                            for (int i = 0; i < array.length(); i++) {
                                locationmap = LOCATIONMAP.fromJson(array.getJSONObject(i));
                                searchLocations.add(locationmap);
                                locationmapMap.put(locationmap.id, locationmap);
                                locationSearchMap.put(locationmap.id, locationmap);
                            }
                        }
                        OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("keyWord", keyWord);
        params.put("cityCode", cityCode);

        resultCb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie);//注意这一句，讲sessionId传过去
        aq.ajax(resultCb);
    }


    /**
     * 获取楼栋下小图
     *
     * @param id 楼栋id
     */
    public void getSmallImg(int id) {
        String url = ProtocolConst.GET_SMALL_IMG;
        final BeeCallback<JSONObject> resultCb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                SmallMapModel.this.callback(url, jo, status);
                try {
                    if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
                        // buildingName is replaced on every success, while mapthumbs and
                        // advertiseList are cleared only when their new arrays have entries and
                        // otherwise keep earlier contents.
                        buildingName = jo.optString("buildingName");
                        JSONArray array = jo.optJSONArray("smallMap");
                        if (array != null && array.length() > 0) {
                            MAPTHUMB mapthumb;
                            mapthumbs.clear();
                            for (int i = 0; i < array.length(); i++) {
                                mapthumb = MAPTHUMB.fromJson(array.getJSONObject(i));
                                mapthumbs.add(mapthumb);
                            }
                        }
                        JSONArray adverArray = jo.optJSONArray("advertising");
                        if (adverArray != null && adverArray.length() > 0) {
                            ADVERTISITING as;
                            advertiseList.clear();
                            for (int i = 0; i < adverArray.length(); i++) {
                                as = ADVERTISITING.fromJson(adverArray.getJSONObject(i));
                                advertiseList.add(as);
                            }
                        }
                        OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        // Sent without the session cookie and without a progress dialog.
        resultCb.url(url).type(JSONObject.class).params(params);
        aq.ajax(resultCb);
    }
}
