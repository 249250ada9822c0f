/*
 * Turns a JSON object into an instance whose only field, advertising, comes from the "picPath"
 * key. Null input returns null, and a missing key gives an empty string.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class ADVERTISITING extends Model {

    public String advertising;

    public static ADVERTISITING fromJson(JSONObject jsonObject) throws JSONException {

        ADVERTISITING localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new ADVERTISITING();
            localItem.advertising = jsonObject.optString("picPath");
        }

        return localItem;
    }
}
