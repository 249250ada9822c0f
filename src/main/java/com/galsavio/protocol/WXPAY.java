/*
 * Parses a set of payment parameters from a JSON object whose keys are all lowercase, mapping each
 * into a camelCase string field. Absent keys become empty strings, and null input returns null.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPAY extends Model {

    public String appId;
    public String nonceStr;
    /**
     * Named packageValue because package is a reserved word in Java; it holds the JSON "package"
     * value.
     */
    public String packageValue;
    public String partnerId;
    public String prepayId;
    public String sign;
    public String timeStamp;

    public static WXPAY fromJson(JSONObject jsonObject) throws JSONException {

        WXPAY localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new WXPAY();
            localItem.appId = jsonObject.optString("appid");
            localItem.partnerId = jsonObject.optString("partnerid");
            localItem.prepayId = jsonObject.optString("prepayid");
            localItem.nonceStr = jsonObject.optString("noncestr");
            // timeStamp stays a string, so fromJson applies no numeric conversion or range check
            // to it.
            localItem.timeStamp = jsonObject.optString("timestamp");
            localItem.packageValue = jsonObject.optString("package");
            localItem.sign = jsonObject.optString("sign");
        }

        return localItem;
    }

}
