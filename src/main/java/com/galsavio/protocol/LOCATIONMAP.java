/*
 * Parses a map point with an integer id, a building name and coordinates stored as strings, and
 * null input gives null.
 */
package com.galsavio.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class LOCATIONMAP {

    public int id;
    public String lat;
    public String lng;
    public String buildingName;

    public static LOCATIONMAP fromJson(JSONObject jsonObject) throws JSONException {

        LOCATIONMAP localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new LOCATIONMAP();
            localItem.id = jsonObject.optInt("id");
            localItem.lat = jsonObject.optString("lat");
            localItem.lng = jsonObject.optString("lng");
            localItem.buildingName = jsonObject.optString("buildingName");
        }

        return localItem;
    }

    /**
     * Converts on every call. Double.parseDouble throws NumberFormatException when the string is
     * empty or not numeric, and NullPointerException when it is null. getLng behaves the same way
     * for lng.
     */
    public Double getLat(){
        return Double.parseDouble(lat);
    }
    public Double getLng(){
        return Double.parseDouble(lng);
    }


}
