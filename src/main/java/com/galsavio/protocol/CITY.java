/*
 * Parses a city's name and code, and derives headerLetter, a one-character index heading, from the
 * first character of what FirstLetterUtil returns for the name.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;
import com.galsavio.utils.FirstLetterUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CITY extends Model {

    public String cityName;
    public String cityCode;
    public String headerLetter;

    public static CITY fromJson(JSONObject jsonObject) throws JSONException {

        CITY localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new CITY();
            localItem.cityName = jsonObject.optString("cityName");
            localItem.cityCode = jsonObject.optString("cityCode");
            localItem.headerLetter = FirstLetterUtil.getFirstLetter(jsonObject.optString("cityName"));
            // A null or empty result skips to the else branch and becomes "#".
            if (localItem.headerLetter != null && localItem.headerLetter.length() > 0) {
                localItem.headerLetter = localItem.headerLetter.substring(0, 1);
                // digits are grouped under "#"
                Pattern pattern = Pattern.compile("[0-9]*");
                Matcher isNum = pattern.matcher(localItem.headerLetter);
                // With a one-character input, "[0-9]*" matches only a single digit. A result
                // starting with "3" therefore gives "#", and one starting with "b" gives "B".
                // Other symbols pass through toUpperCase unchanged.
                if (isNum.matches()) {
                    localItem.headerLetter = "#";
                } else {
                    localItem.headerLetter = localItem.headerLetter.toUpperCase();
                }
            } else {
                localItem.headerLetter = "#";
            }
        }

        return localItem;
    }
}
