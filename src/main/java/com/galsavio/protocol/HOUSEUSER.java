/*
 * Parses the user attached to a listing: an integer userId plus the userName, isDelegation, phone
 * and pic strings. Null input yields null, and absent keys give 0 or empty strings.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class HOUSEUSER extends Model {

    public int userId;//用户ID
    public String userName;//用户名
    /**
     * Kept as the raw string from JSON, unlike USER.isDelegation, which is parsed as an int.
     */
    public String isDelegation;
    public String phone;//电话号码
    public String pic;

    public static HOUSEUSER fromJson(JSONObject jsonObject) throws JSONException {

        HOUSEUSER localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new HOUSEUSER();
            localItem.userId = jsonObject.optInt("userId");
            localItem.userName = jsonObject.optString("userName");
            localItem.isDelegation = jsonObject.optString("isDelegation");
            localItem.phone = jsonObject.optString("phone");
            localItem.pic = jsonObject.optString("pic");
        }

        return localItem;
    }


}
