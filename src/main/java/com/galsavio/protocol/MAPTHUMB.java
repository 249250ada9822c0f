/*
 * Parses a thumbnail picture record with its own integer id, an integer smallMapId and a picPath
 * string. Absent ints become 0, an absent path becomes empty, and null input gives null.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class MAPTHUMB extends Model {

    public int id;
    public int smallMapId;
    public String picPath;

    public static MAPTHUMB fromJson(JSONObject jsonObject) throws JSONException {

        MAPTHUMB localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new MAPTHUMB();
            localItem.id = jsonObject.optInt("id");
            localItem.smallMapId = jsonObject.optInt("smallMapId");
            localItem.picPath = jsonObject.optString("picPath");
        }

        return localItem;
    }

}
