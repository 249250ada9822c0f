/*
 * Reads refreshCount and issueCount as ints from a JSON object, each 0 when absent, and a null
 * object returns null. Unlike most sibling types, it does not extend Model.
 */
package com.galsavio.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class ISSUECOUNT {

    public int refreshCount;
    public int issueCount;

    public static ISSUECOUNT fromJson(JSONObject jsonObject) throws JSONException {

        ISSUECOUNT localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new ISSUECOUNT();
            localItem.refreshCount = jsonObject.optInt("refreshCount");
            localItem.issueCount = jsonObject.optInt("issueCount");
        }

        return localItem;
    }


}
