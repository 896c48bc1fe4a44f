/*
 * Holds one corporate group parsed from JSON and exposes it through the DetailedItem id, title and
 * subtitle that list adapters display.
 */
package com.weltefen.digital.vwt.corporate;

import com.weltefen.digital.vwt.base.DetailedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CorporateGroup extends DetailedItem {

    public int corporateGroupId = 0;
    public int corporateId = 0;
    public String corporateName = "";
    public String name = "";
    public int memberCount = 0;

    /**
     * Needs all five keys with the right types; if any is missing or mistyped, the stack trace is
     * printed and null is returned instead of a partly filled group.
     */
    public static CorporateGroup fromJSON(JSONObject cgObj) {
        try {
            CorporateGroup corporate = new CorporateGroup();
            corporate.corporateGroupId = cgObj.getInt("corporateGroupId");
            corporate.corporateId = cgObj.getInt("corporateId");
            corporate.corporateName = cgObj.getString("corporateName");
            corporate.name = cgObj.getString("name");
            corporate.memberCount = cgObj.getInt("memberCount");

            return corporate;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public int getId() {
        return this.corporateGroupId;
    }

    @Override
    public String getTitle() {
        // Joins the two names, e.g. corporateName "North" and name "Team A" give "North - Team A".
        return this.corporateName + " - " + this.name;
    }

    @Override
    public String getSubtitle() {
        return this.memberCount + " members";
    }
}
