/*
 * Parses one price option, made of an integer id and a price kept as text. A missing id becomes 0,
 * a missing price an empty string, and null input yields null.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class HOUSEPRICE extends Model {

    public int id;
    public String price;

    public static HOUSEPRICE fromJson(JSONObject jsonObject) throws JSONException {

        HOUSEPRICE localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new HOUSEPRICE();
            localItem.id = jsonObject.optInt("id");
            localItem.price = jsonObject.optString("price");
        }

        return localItem;
    }


}
