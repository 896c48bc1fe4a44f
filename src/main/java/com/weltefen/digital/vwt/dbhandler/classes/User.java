/*
 * Holds an account as public fields and builds one from a server JSON object. fromJSON uses the
 * throwing getters for all six keys it reads, so a key holding the wrong type also ends in the
 * catch and gives null, never a partly filled user.
 */
package com.weltefen.digital.vwt.dbhandler.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public int id;
    /**
     * fromJSON never reads password, so it stays null unless setPassword is called.
     */
    public String fullName, password, email;
    public double totalDistanceCovered, walkEquivalent;
    public int status;

    /**
     * Returns null when a key is missing. The password is never sent by the server.
     */
    public static User fromJSON(JSONObject json) {
        try {
            User tmp = new User();
            // getInt also accepts a numeric string such as "7", because JSONObject coerces it; a
            // non-numeric value throws JSONException.
            tmp.id = json.getInt("id");
            tmp.fullName = json.getString("fullName");
            tmp.email = json.getString("email");
            tmp.status = json.getInt("status");
            tmp.totalDistanceCovered = json.getDouble("totalDistanceCovered");
            tmp.walkEquivalent = json.getDouble("walkEquivalent");
            return tmp;
        } catch (JSONException e) {
            // The error is only printed, so every caller must check the result for null.
            e.printStackTrace();
        }
        return null;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public double getTotalDistanceCovered() { return totalDistanceCovered; }
    public void setTotalDistanceCovered(double totalDistanceCovered) { this.totalDistanceCovered = totalDistanceCovered; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public double getWalkEquivalent() { return walkEquivalent; }
    public void setWalkEquivalent(double walkEquivalent) { this.walkEquivalent = walkEquivalent; }
}
