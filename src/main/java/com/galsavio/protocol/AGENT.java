/*
 * Maps a JSON object onto four profile strings, and null input returns null.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class AGENT extends Model {
    public String thumbPic;
    public String headPic;
    public String nickName;
    public String userName;

    public static AGENT fromJson(JSONObject jsonObject) throws JSONException {

        AGENT localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new AGENT();
            localItem.thumbPic = jsonObject.optString("thumbPic");
            localItem.headPic = jsonObject.optString("headPic");
            localItem.nickName = jsonObject.optString("nickName");
            // Unlike the other three keys, userName is required: getString throws JSONException
            // when it is absent, so the whole parse fails instead of yielding an empty name.
            localItem.userName = jsonObject.getString("userName");

        }

        return localItem;
    }

}
