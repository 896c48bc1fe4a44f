/*
 * Holds one user's distance and duration totals for each activity, parses them from JSON, and
 * estimates calories from speed-based MET tables. fromJSON fills userId, the four distances and
 * the four durations. The calorie fields stay 0 until calculateCaloriesBurnt is called, which
 * fills walking, running and cycling through the static helpers. Each helper passes its own speed
 * table and fallback MET to one shared private calculation, which assumes a fixed 70 kg body
 * weight.
 */
package com.weltefen.digital.vwt.dbhandler.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStats{
    public int userId;
    public double walkingDistance;
    public int walkingDuration;
    public double walkingCaloriesBurnt;
    public double runningDistance;
    public int runningDuration;
    public double runningCaloriesBurnt;
    public double cyclingDistance;
    public int cyclingDuration;
    public double cyclingCaloriesBurnt;
    public double drivingDistance;
    public int drivingDuration;
    public double drivingCaloriesBurnt;

    /**
     * Reads nine required keys and no calorie fields. If any key is absent or cannot be converted,
     * the JSONException is printed and null is returned, so callers must check for null and never
     * get a partly filled object.
     */
    public static UserStats fromJSON(JSONObject jsonObject) {
        UserStats user = new UserStats();

        try {
            user.userId = jsonObject.getInt("userId");

            user.walkingDistance = jsonObject.getDouble("walkingDistance");
            // Durations are read with getInt and divided by 3600 in the calorie maths, so they are
            // treated as seconds; distances are divided by 1000, so they are treated as metres.
            user.walkingDuration = jsonObject.getInt("walkingDuration");

            user.runningDistance = jsonObject.getDouble("runningDistance");
            user.runningDuration = jsonObject.getInt("runningDuration");

            user.cyclingDistance = jsonObject.getDouble("cyclingDistance");
            user.cyclingDuration = jsonObject.getInt("cyclingDuration");

            user.drivingDistance = jsonObject.getDouble("drivingDistance");
            user.drivingDuration = jsonObject.getInt("drivingDuration");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return user;
    }


    /**
     * Overwrites the three calorie fields from the current distances and durations, so call it
     * again after changing them through the setters.
     */
    public void calculateCaloriesBurnt(){
        walkingCaloriesBurnt = walkingCaloriesBurnt(walkingDistance, walkingDuration);
        runningCaloriesBurnt = runningCaloriesBurnt(runningDistance, runningDuration);
        cyclingCaloriesBurnt = cyclingingCaloriesBurnt(cyclingDistance, cyclingDuration);
    }

    public static double walkingCaloriesBurnt(double distance, double duration){
        // Each row is {lower mph, exclusive; upper mph, inclusive; MET}. The f-suffixed bounds are
        // float values widened to double, so 3.2f is a hair above 3.2. The 999 upper bound closes
        // the last row.
        double[][] speedRange = new double[][]{
                {1, 2.5, 3.0},
                {2.5, 3.2f, 3.5},
                {3.2f, 3.8f, 4.3f},
                {3.8f, 4.2f, 5.0},
                {4.2f, 4.8f, 7.0},
                {4.8f, 999, 8.3f}
        };
        return calculateCaloriesBurnt(distance, duration, speedRange, 2.5);
    }

    public static double runningCaloriesBurnt(double distance, double duration){
        double[][] speedRange = new double[][]{
                {1, 2.5, 3.0},
                {2.5, 3.0, 3.5},
                {3.0, 3.8f, 4.5},
                {3.8f, 4.2f, 6.0},
                {4.2f, 5.0, 8.0},
                {5.0, 5.5, 9.0},
                {5.5, 6.0, 9.8f},
                {6.0, 6.5, 10.5},
                {6.5, 7.0, 11.0},
                {7.0, 8.0, 11.8f},
                {8.0, 8.5, 12.3f},
                {8.5, 9.0, 12.9f},
                {9.0, 10.0, 14.5},
                {10.0, 11.0, 16.0},
                {11.0, 12.0, 19.0},
                {12.0, 13.0, 20.0},
                {13.0, 14.0, 22.0},
                {14.0, 999.0, 23.0},
        };
        return calculateCaloriesBurnt(distance, duration, speedRange, 2.5);
    }

    public static double cyclingingCaloriesBurnt(double distance, double duration){
        double[][] speedRange = new double[][]{
                {1, 5.5, 3.5},
                {5.5, 9.0, 5.8f},
                {9.0, 12.0, 6.8f},
                {12.0, 14.0, 8.0},
                {14.0, 16.0, 10.0},
                {16.0, 19.5, 12.0},
                {19.5, 999.0, 15.8f}
        };
        return calculateCaloriesBurnt(distance, duration, speedRange, 3.0);
    }

    /**
     * Worked example: walking 5000 m in 3600 s gives 5 km, 3.107 miles and 1 hour. That 3.107 mph
     * falls in the row (2.5, 3.2f] with MET 3.5, so the result is 3.5 × 70 × 1 = 245. Rows are
     * scanned in order and the first match wins; speeds of 1 mph or less, or above 999, keep
     * defaultMET.
     */
    private static double calculateCaloriesBurnt(double distance, double duration, double[][] speedRange, double defaultMET){
        // With zero duration, hours is 0 and speed becomes Infinity or NaN. Neither matches a row,
        // so defaultMET is used, and multiplying by 0 hours returns 0.
        double hours = duration / 3600.0;
        double km = distance / 1000.0;
        double miles = km * 0.621371;
        double speed = miles / hours; //miles per hour

        double met = defaultMET;
        for(int i =0; i < speedRange.length; i++){
            if(speed > speedRange[i][0] && speed <= speedRange[i][1]){
                met = speedRange[i][2];
                break;
            }
        }
        double averageWeight = 70.0;
        // MET times body weight in kg times hours gives kilocalories.
        return met * averageWeight * hours;
    }

    //getters and setters
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Setters only store values; no calorie field changes until calculateCaloriesBurnt runs.
     */
    public void setWalkingDistance(double walkingDistance) {
        this.walkingDistance = walkingDistance;
    }

    public double getWalkingDistance() {
        return walkingDistance;
    }

    public void setWalkingDuration(int walkingDuration) {
        this.walkingDuration = walkingDuration;
    }

    public int getWalkingDuration() {
        return walkingDuration;
    }

    public void setRunningDistance(double runningDistance) {
        this.runningDistance = runningDistance;
    }

    public double getRunningDistance() {
        return runningDistance;
    }

    public void setRunningDuration(int runningDuration) {
        this.runningDuration = runningDuration;
    }

    public int getRunningDuration() {
        return runningDuration;
    }

    public void setCyclingDistance(double cyclingDistance) {
        this.cyclingDistance = cyclingDistance;
    }

    public double getCyclingDistance() {
        return cyclingDistance;
    }

    public void setCyclingDuration(int cyclingDuration) {
        this.cyclingDuration = cyclingDuration;
    }

    public int getCyclingDuration() {
        return cyclingDuration;
    }

    public void setDrivingDistance(double drivingDistance) {
        this.drivingDistance = drivingDistance;
    }

    public double getDrivingDistance() {
        return drivingDistance;
    }

    public void setDrivingDuration(int drivingDuration) {
        this.drivingDuration = drivingDuration;
    }

    public int getDrivingDuration() {
        return drivingDuration;
    }
}
