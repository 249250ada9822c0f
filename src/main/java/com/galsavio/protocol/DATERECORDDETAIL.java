/*
 * Reads one charge record's money, time and chargeType as strings. Missing keys become empty
 * strings, and null input returns null.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class DATERECORDDETAIL extends Model {

    public String money;
    public String time;
    public String chargeType;
    /**
     * Not read from JSON; DATERECORD.fromJson fills it with the parent group's timeZH.
     */
    public String month;

    public static DATERECORDDETAIL fromJson(JSONObject jsonObject) throws JSONException {

        DATERECORDDETAIL localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new DATERECORDDETAIL();
            localItem.money = jsonObject.optString("money");
            localItem.time = jsonObject.optString("time");
            localItem.chargeType = jsonObject.optString("chargeType");
        }

        return localItem;
    }


}
