/*
 * Parses one area option, made of an integer id and an area string. A missing id gives 0, a
 * missing area gives an empty string, and a null object returns null.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class HOUSEAREA extends Model {

    public int id;
    public String area;

    public static HOUSEAREA fromJson(JSONObject jsonObject) throws JSONException {

        HOUSEAREA localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new HOUSEAREA();
            localItem.id = jsonObject.optInt("id");
            localItem.area = jsonObject.optString("area");
        }

        return localItem;
    }


}
