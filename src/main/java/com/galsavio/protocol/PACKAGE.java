/*
 * Parses a package entry whose monthNum, name and id are all kept as strings, so id here is text
 * rather than the int that most sibling types use. A null input returns null.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class PACKAGE extends Model {

    public String monthNum;
    public String name;
    public String id;

    public static PACKAGE fromJson(JSONObject jsonObject) throws JSONException {

        PACKAGE localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new PACKAGE();
            localItem.monthNum = jsonObject.optString("monthNum");
            localItem.name = jsonObject.optString("name");
            localItem.id = jsonObject.optString("id");
        }

        return localItem;
    }

}
