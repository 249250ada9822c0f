/*
 * Parses one group of charge records: a timeZH label plus a "detail" array. Each element is parsed
 * by DATERECORDDETAIL.fromJson and stamped with that label in its month field, so each detail
 * still carries its group label once taken out of the group.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DATERECORD extends Model {

    public List<DATERECORDDETAIL> daterecordDetails = new ArrayList<DATERECORDDETAIL>();
    public String timeZH;

    public static DATERECORD fromJson(JSONObject jsonObject) throws JSONException {

        DATERECORD localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new DATERECORD();
            localItem.timeZH = jsonObject.optString("timeZH");
            JSONArray jsonArray1 = jsonObject.optJSONArray("detail");
            // A missing or empty array leaves daterecordDetails empty rather than null.
            if (jsonArray1 != null && jsonArray1.length() > 0) {

                for (int i = 0; i < jsonArray1.length(); i++) {
                    // getJSONObject throws JSONException for an element that is not an object,
                    // which aborts the whole group.
                    DATERECORDDETAIL daterecordDetail = DATERECORDDETAIL.fromJson(jsonArray1.getJSONObject(i));
                    daterecordDetail.month = localItem.timeZH;
                    localItem.daterecordDetails.add(daterecordDetail);
                }
            }
        }

        return localItem;
    }


}
