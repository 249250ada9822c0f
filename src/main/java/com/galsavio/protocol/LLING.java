/*
 * Holds a latitude, a longitude and errorno, all kept as the strings that optString returns, so
 * absent keys become empty strings. A null input returns null, and the class does not extend
 * Model.
 */
package com.galsavio.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class LLING  {

    public String lat;
    public String lng;
    public String errorno;
    public static LLING fromJson(JSONObject jsonObject) throws JSONException {

        LLING localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new LLING();
            localItem.lat = jsonObject.optString("lat");
            localItem.lng = jsonObject.optString("lng");
            localItem.errorno = jsonObject.optString("errorno");
        }

        return localItem;
    }


}
