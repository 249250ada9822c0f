/*
 * Maps a user profile from JSON. Picture paths, names, company and email are read as strings, and
 * userId, sex, isDelegation and role as ints. Null input returns null, and every key is optional.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class USER extends Model {
    public String thumbPic;
    public String headPic;
    public String nickName;
    public int userId;
    public String userName;
    public int sex;
    public String companyName;
    public String email;
    public int isDelegation;
    public int role;


    public static USER fromJson(JSONObject jsonObject) throws JSONException {

        USER localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new USER();
            localItem.thumbPic = jsonObject.optString("thumbPic");
            localItem.headPic = jsonObject.optString("headPic");
            localItem.nickName = jsonObject.optString("nickName");
            // Integer fields default to 0 when absent, so a missing userId, sex, isDelegation or
            // role cannot be told apart from an explicit 0.
            localItem.userId = jsonObject.optInt("userId");
            localItem.userName = jsonObject.optString("userName");
            localItem.sex = jsonObject.optInt("sex");
            localItem.companyName = jsonObject.optString("companyName");
            localItem.email = jsonObject.optString("email");
            // Read as an int here, while HOUSEUSER keeps its isDelegation as a string.
            localItem.isDelegation = jsonObject.optInt("isDelegation");
            localItem.role = jsonObject.optInt("role");
        }

        return localItem;
    }

}
