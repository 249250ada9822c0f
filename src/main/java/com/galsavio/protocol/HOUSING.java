/*
 * Maps one housing listing from JSON into flat fields. The numeric id, type and scanNum are read
 * as ints and are 0 when absent. Every other scalar is kept as a string and is empty when absent.
 * The "imgFile" array of objects is reduced to a list of their picPath strings, and null input
 * returns null.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HOUSING extends Model {

    public int id;
    public int type;
    public String buildingName;
    public String region;
    public String area;
    public String floor;
    public String housingType;
    public String houseType;
    public String fitment;
    public String price;
    public int scanNum;
    public String address;
    public String time;
    public String description;
    public String thumbPic;
    /**
     * Never null; it stays empty when the JSON has no imgFile array or an empty one.
     */
    public ArrayList<String> imgFile = new ArrayList<>();
    /**
     * Not set by fromJson, so it starts false after parsing.
     */
    public boolean isChecked;

    public static HOUSING fromJson(JSONObject jsonObject) throws JSONException {

        HOUSING localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new HOUSING();
            localItem.id = jsonObject.optInt("id");
            localItem.type = jsonObject.optInt("type");
            localItem.buildingName = jsonObject.optString("buildingName");
            localItem.region = jsonObject.optString("region");
            localItem.area = jsonObject.optString("area");
            localItem.floor = jsonObject.optString("floor");
            localItem.housingType = jsonObject.optString("housingType");
            localItem.houseType = jsonObject.optString("houseType");
            localItem.fitment = jsonObject.optString("fitment");
            localItem.price = jsonObject.optString("price");
            localItem.scanNum = jsonObject.optInt("scanNum");
            localItem.address = jsonObject.optString("address");
            localItem.time = jsonObject.optString("time");
            localItem.description = jsonObject.optString("description");
            localItem.thumbPic = jsonObject.optString("thumbPic");
            JSONArray imgFiles = jsonObject.optJSONArray("imgFile");
            if (imgFiles != null && imgFiles.length() > 0) {
                localItem.imgFile.clear();
                for (int i = 0; i < imgFiles.length(); i++) {
                    // Each element is read as an object. For
                    // [{"picPath":"a.jpg"},{"picPath":"b.jpg"}] the list becomes
                    // ["a.jpg","b.jpg"], and an object without picPath adds an empty string.
                    JSONObject pic = imgFiles.optJSONObject(i);
                    String img = pic.optString("picPath");
                    localItem.imgFile.add(img);
                }
            }
        }

        return localItem;
    }

}
