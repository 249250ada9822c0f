/*
 * Maps one small map record from JSON. The id, userId and auditing are read as ints and the other
 * scalars as strings. As in HOUSING, an "imgFile" array of objects is reduced to their picPath
 * strings, and null input returns null.
 */
package com.galsavio.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMALLMAP {

    public int id;
    public String buildingName;
    public String mapMark;
    public int userId;
    public String userName;
    public String lat;
    public String lng;
    public String time;
    public String thumbPic;
    /**
     * Filled from the JSON key "isCheck", not from a key named auditing.
     */
    public int auditing;
    public List<String> imgFile = new ArrayList<String>();
    /**
     * Separate from auditing; it is not read from JSON and starts false.
     */
    public boolean isChecked;

    public static SMALLMAP fromJson(JSONObject jsonObject) throws JSONException {

        SMALLMAP localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new SMALLMAP();
            localItem.id = jsonObject.optInt("id");
            localItem.buildingName = jsonObject.optString("buildingName");
            localItem.mapMark = jsonObject.optString("mapMark");
            localItem.userId = jsonObject.optInt("userId");
            localItem.userName = jsonObject.optString("userName");
            localItem.lat = jsonObject.optString("lat");
            localItem.lng = jsonObject.optString("lng");
            localItem.time = jsonObject.optString("time");
            localItem.thumbPic = jsonObject.optString("thumbPic");
            localItem.auditing = jsonObject.optInt("isCheck");
            JSONArray imgFile = jsonObject.optJSONArray("imgFile");
            if (imgFile != null && imgFile.length() > 0) {
                localItem.imgFile.clear();
                for (int i = 0; i < imgFile.length(); i++) {
                    // For [{"picPath":"m1.png"}] imgFile becomes ["m1.png"], and an element
                    // without picPath adds an empty string. A missing or empty array leaves the
                    // list empty, never null.
                    JSONObject pic = imgFile.optJSONObject(i);
                    String img = pic.optString("picPath");
                    localItem.imgFile.add(img);
                }
            }
        }

        return localItem;
    }
}
