/*
 * Stores tracking state as named preference entries through PreferrenceHandler. It keeps the
 * recording flag and selected route id, the last announcement strings for the daily and WHO
 * targets, and the distance covered today together with the date it belongs to. The distance
 * getter and setter keep that date current, so a value from an earlier day reads back as 0.
 */
package com.weltefen.digital.vwt.tracking;

import android.content.Context;

import com.weltefen.digital.vwt.utils.PreferrenceHandler;
import com.weltefen.digital.vwt.utils.SHUtil;

import java.util.Calendar;

public class TrackingCache extends PreferrenceHandler {

    public TrackingCache(Context context) {
        super(context);
    }

    /**
     * Removes only recording and route_id; announcement strings and today's distance are kept.
     */
    public void clear(){
        remove("recording");
        remove("route_id");
    }

    public void setSelectedRoutId(String routeId){
        putString("route_id", routeId);
    }

    public String getSelectedRouteId(){
        return getString("route_id");
    }

    public void storeRecordingStatus(boolean status){
        putBoolean("recording", status);
    }

    public boolean isRecording(){
        return getBoolean("recording");
    }

    public String getLastDailyTargetAnnouncedOn() {
        return getString("last_daily_target_announced_on");
    }

    public void setLastDailyTargetAnnouncedOn(String value) {
        putString("last_daily_target_announced_on", value);
    }

    public String getLastWHOTargetAnnouncedOn() {
        return getString("last_who_target_announced_on");
    }

    public void setLastWHOTargetAnnouncedOn(String value) {
        putString("last_who_target_announced_on", value);
    }

    // Resets the stored distance when the stored date is not today
    public double getDistanceCoveredToday(){
        String today = SHUtil.dateToString(Calendar.getInstance().getTime());
        String key_today_date = getString("today.key.date");

        // Example: a distance stored yesterday is read today, the dates differ, so the stored
        // distance becomes 0 under today's date and 0 is returned.
        if(key_today_date.compareTo(today) != 0){
            putString("today.key.date", today);
            putDouble("today.key.distance", 0);
            return 0;
        }

        return getDouble("today.key.distance", 0);
    }

    /**
     * Stamping today's date with each write means a read later the same day returns this value,
     * while the first read on a later day resets it.
     */
    public void setDistanceCoveredToday(double distanceCoveredToday){
        putString("today.key.date", SHUtil.dateToString(Calendar.getInstance().getTime()));
        putDouble("today.key.distance", distanceCoveredToday);
    }
}
