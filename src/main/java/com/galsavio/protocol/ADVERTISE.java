/*
 * Builds an entry from a JSON object by reading an integer id and taking the advertising text from
 * the "path" key. A null object yields null, and a missing id gives 0.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class ADVERTISE extends Model {

    public int id;
    public String advertising;

    public static ADVERTISE fromJson(JSONObject jsonObject) throws JSONException {

        ADVERTISE localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new ADVERTISE();
            localItem.id = jsonObject.optInt("id");
            localItem.advertising = jsonObject.optString("path");
        }

        return localItem;
    }
}
