/*
 * Reads a response status as two strings, code and message. Because code is kept as text rather
 * than parsed as an int, a missing code gives an empty string, not 0. A null input returns null.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class STATUS extends Model {

    public String code;
    public String message;

    public static STATUS fromJson(JSONObject jsonObject) throws JSONException {

        STATUS localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new STATUS();
            localItem.code = jsonObject.optString("code");
            localItem.message = jsonObject.optString("message");
        }

        return localItem;
    }

}
