package com.weltefen.digital.vwt.user;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as listed by search, friends, corporate members and rankings. walkEquivalent is the
 * all-time distance in metres; distances holds week_, month_ and all_ values of equivalent, walk,
 * run and cycle.
 */
public class UserMini {

    public int userId;
    public String fullName;
    public double walkEquivalent;
    public int rank;
    public JSONObject distances;

    /**
     * Returns null when a key is missing; rank and distances are optional.
     */
    public static UserMini fromJSON(JSONObject json) {
        try {
            UserMini tmp = new UserMini();
            tmp.userId = json.getInt("userId");
            tmp.fullName = json.getString("fullName");
            tmp.walkEquivalent = json.getDouble("walkEquivalent");
            tmp.rank = json.optInt("rank");
            tmp.distances = json.optJSONObject("distances");
            if (tmp.distances == null) tmp.distances = new JSONObject();
            return tmp;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public double getWeekEquivalent() {
        return distances.optDouble("week_equivalent", 0);
    }

    public double getMonthEquivalent() {
        return distances.optDouble("month_equivalent", 0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserMini && ((UserMini) o).userId == userId;
    }

    @Override
    public int hashCode() {
        return userId;
    }
}
