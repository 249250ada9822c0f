/*
 * Parses one fitment option, made of an integer id and a name string. A missing id becomes 0, a
 * missing name an empty string, and null input returns null.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class HOUSEFITMENT extends Model {

    public int id;
    public String name;


    public static HOUSEFITMENT fromJson(JSONObject jsonObject) throws JSONException {

        HOUSEFITMENT localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new HOUSEFITMENT();
            localItem.id = jsonObject.optInt("id");
            localItem.name = jsonObject.optString("name");
        }

        return localItem;
    }

}
