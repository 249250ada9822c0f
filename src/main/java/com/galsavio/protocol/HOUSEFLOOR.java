/*
 * Parses one floor option, made of an integer id and a floor string. An absent id becomes 0, an
 * absent floor an empty string, and a null object returns null.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class HOUSEFLOOR extends Model {

    public int id;
    public String floor;

    public static HOUSEFLOOR fromJson(JSONObject jsonObject) throws JSONException {

        HOUSEFLOOR localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new HOUSEFLOOR();
            localItem.id = jsonObject.optInt("id");
            localItem.floor = jsonObject.optString("floor");
        }

        return localItem;
    }



}
