/*
 * Reads surplusDayHousing and surplusDayDeletegion as strings from keys of the same names, so
 * absent values become empty strings rather than 0. A null object returns null.
 */
package com.galsavio.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class SURPLUSDAYS {
    public String surplusDayHousing;
    public String surplusDayDeletegion;

    public static SURPLUSDAYS fromJson(JSONObject jsonObject) throws JSONException {

        SURPLUSDAYS localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new SURPLUSDAYS();
            localItem.surplusDayHousing = jsonObject.optString("surplusDayHousing");
            localItem.surplusDayDeletegion = jsonObject.optString("surplusDayDeletegion");
        }

        return localItem;
    }

}
