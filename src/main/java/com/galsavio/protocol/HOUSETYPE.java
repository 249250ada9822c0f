/*
 * Parses one house type option, made of an integer id and a name string. An absent id gives 0, an
 * absent name an empty string, and a null object returns null.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class HOUSETYPE extends Model {

    public int id;
    public String name;

    public static HOUSETYPE fromJson(JSONObject jsonObject) throws JSONException {

        HOUSETYPE localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new HOUSETYPE();
            localItem.id = jsonObject.optInt("id");
            localItem.name = jsonObject.optString("name");
        }

        return localItem;
    }


}
