/*
 * Wraps the preference store from PreferrenceHandler with typed getters and setters for the setup
 * screen's options, each pair reading and writing one fixed key.
 */
package com.weltefen.digital.vwt.home;

import android.content.Context;

import com.weltefen.digital.vwt.utils.PreferrenceHandler;

public class SetupCache extends PreferrenceHandler {

    public SetupCache(Context context) {
        super(context);
    }

    @Override
    public void clear() {

    }

    /**
     * Returns the radio-button index 0, 1 or 2 that SetupActivity stores, not a distance; the
     * value when nothing is stored comes from getInt in the parent class.
     */
    public int getMinDistaceForLocationUpdate() {
        return getInt("loc.min.distance");
    }

    public void setMinDistaceForLocationUpdate(int minDistance) {
        putInt("loc.min.distance", minDistance);
    }

    public int getDataUsageOption() {
        return getInt("data.usage");
    }

    public void setDataUsageOption(int dataUsageOption) {
        putInt("data.usage", dataUsageOption);
    }

    /**
     * Defaults when unset: autostart off, while background running and milestone announcements
     * below default to on.
     */
    public boolean isAutostart() {
        return getBoolean("autostart", false);
    }

    public void setAutostart(boolean autostart) {
        putBoolean("autostart", autostart);
    }

    public boolean isBackgroundRunning() {
        return getBoolean("background_running", true);
    }

    public void setBackgroundRunning(boolean backgroundRunning) {
        putBoolean("background_running", backgroundRunning);
    }

    public boolean isMilestoneAnnouncement() {
        return getBoolean("milestone_announcement", true);
    }

    public void setMilestoneAnnouncement(boolean milestoneAnnouncement) {
        putBoolean("milestone_announcement", milestoneAnnouncement);
    }

    /**
     * Reads 10.0 until a target has been saved.
     */
    public double getDailyTarget() {
        return getDouble("daily_target", 10.0);
    }

    public void setDailyTarget(double dailyTarget) {
        putDouble("daily_target", dailyTarget);
    }

}
