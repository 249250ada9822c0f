/*
 * Parses paging information: currentPage, prePage, nextPage and maxPage, all read as ints.
 */
package com.galsavio.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class PAGE extends Model {

    public int currentPage;
    public int prePage;
    public int nextPage;
    public int maxPage;

    public static PAGE fromJson(JSONObject jsonObject) throws JSONException {

        PAGE localItem;

        if (jsonObject == null) {
            localItem = null;
        } else {
            localItem = new PAGE();
            // Each missing key becomes 0, so a response without paging data gives an object of
            // zeros rather than null. Only a null object returns null.
            localItem.currentPage = jsonObject.optInt("currentPage");
            localItem.prePage = jsonObject.optInt("prePage");
            localItem.nextPage = jsonObject.optInt("nextPage");
            localItem.maxPage = jsonObject.optInt("maxPage");
        }

        return localItem;
    }

}
