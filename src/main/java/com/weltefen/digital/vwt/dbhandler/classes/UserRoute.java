/*
 * A user's started route as public fields, filled from a server JSON object by fromJSON. Every key
 * except endDate is read with a throwing getter, so one bad or absent key makes the whole result
 * null. The getters and setters only read or write the matching field.
 */
package com.weltefen.digital.vwt.dbhandler.classes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A route a user has started. routeDistance is in km, distanceCovered in metres.
 */
public class UserRoute {

    public int userRouteId, userId, status;
    /**
     * Both dates are kept as the server's text and never parsed here, so any date arithmetic has
     * to parse them first.
     */
    public String routeId, routeName, startDate, endDate;
    public double routeDistance, distanceCovered;

    /**
     * Returns null when a key is missing; a null endDate is kept as null.
     */
    public static UserRoute fromJSON(JSONObject json) {
        try {
            UserRoute tmp = new UserRoute();
            tmp.userRouteId = json.getInt("userRouteId");
            tmp.userId = json.getInt("userId");
            tmp.routeId = json.getString("routeId");
            tmp.routeName = json.getString("routeName");
            tmp.startDate = json.getString("startDate");
            // isNull is true both for a JSON null and for an absent key, so unlike every other key
            // here, a missing endDate gives null instead of an exception.
            tmp.endDate = json.isNull("endDate") ? null : json.getString("endDate");
            tmp.routeDistance = json.getDouble("routeDistance");
            // The two distances use different units, so convert one before comparing: 2500 m
            // covered on a 5 km route is 2500 / (5 × 1000) = 0.5 of it.
            tmp.distanceCovered = json.getDouble("distanceCovered");
            tmp.status = json.getInt("status");
            return tmp;
        } catch (JSONException e) {
            // The stack trace is printed and the half-built object is dropped.
            e.printStackTrace();
        }
        return null;
    }

    public int getUserRouteId() { return userRouteId; }
    public void setUserRouteId(int userRouteId) { this.userRouteId = userRouteId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getRouteId() { return routeId; }
    public void setRouteId(String routeId) { this.routeId = routeId; }
    public String getRouteName() { return routeName; }
    public void setRouteName(String routeName) { this.routeName = routeName; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public double getRouteDistance() { return routeDistance; }
    public void setRouteDistance(double routeDistance) { this.routeDistance = routeDistance; }
    public double getDistanceCovered() { return distanceCovered; }
    public void setDistanceCovered(double distanceCovered) { this.distanceCovered = distanceCovered; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
