/*
 * Records a walk or ride from platform location updates. startTracking restores or creates the
 * user's partial trail, loads the milestones for the selected route, and then starts a one-second
 * timer and a location listener. Each accepted fix is appended to the static locationsTracked
 * list, and the summed segment lengths of that list give the session distance. That distance
 * drives the daily-target, WHO-target and milestone speech, and it is saved to the trail row on
 * each accepted fix. Fixes and timer ticks are broadcast locally under ACTION with a resultCode
 * extra, and stopping removes the listener and timer, adds the session distance to today's total,
 * may start an upload and clears session state.
 */
package com.weltefen.digital.vwt.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.dbhandler.DBHandlerLog;
import com.weltefen.digital.vwt.dbhandler.DBHandlerMilestone;
import com.weltefen.digital.vwt.dbhandler.DBHandlerRealTrailCache;
import com.weltefen.digital.vwt.dbhandler.DBHandlerRoute;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUserRoute;
import com.weltefen.digital.vwt.dbhandler.classes.Milestone;
import com.weltefen.digital.vwt.dbhandler.classes.RealTrailCache;
import com.weltefen.digital.vwt.dbhandler.classes.Route;
import com.weltefen.digital.vwt.dbhandler.classes.UserRoute;
import com.weltefen.digital.vwt.home.SetupCache;
import com.weltefen.digital.vwt.user.UserCache;
import com.weltefen.digital.vwt.utils.PreferrenceHandler;
import com.weltefen.digital.vwt.utils.SHUtil;
import com.weltefen.digital.vwt.utils.TraceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used as one process-wide instance; onRealTrailsUploaded receives the upload result that
 * cleanServiceResources can trigger.
 */
public class TrackingManager implements RealTrailUploaderListener {
    /**
     * Set only by createTrackingManager and cleared only by releaseTrackingManager, so
     * getTrackingManager returns null until the first create.
     */
    private static TrackingManager theInstance;
    private Context context;
    /**
     * Static so isTrackingServiceRunning can answer without an instance; startTracking sets it
     * true and both stop paths set it false.
     */
    private static boolean isRunning;

    private TrackingManager(Context context) {
        this.context = context;
    }
    /**
     * Returns the existing instance or null; the context argument is not read.
     */
    public static TrackingManager getTrackingManager (Context context) {
        return theInstance;
    }

    /**
     * Later calls return the first instance unchanged, so the sensitivity preference is read only
     * when the instance is created and applies to every listener started until
     * releaseTrackingManager.
     */
    public static TrackingManager createTrackingManager(Context context) {
        if (theInstance != null) {
            return theInstance;
        }
        PreferrenceHandler prefHandler = new PreferrenceHandler(context);
        // Maps the stored level to an update interval in milliseconds and a minimum distance in
        // meters: 0 gives 5000 ms and 10 m, 1 gives 3000 ms and 7.5 m, and any other value gives
        // 2000 ms and 5 m.
        int locSensitivity = prefHandler.getInt("loc.min.distance");
        if(locSensitivity == 0) {
            LOCATION_INTERVAL = 5000;
            LOCATION_DISTANCE = 10;
        }else if(locSensitivity == 1) {
            LOCATION_INTERVAL = 3000;
            LOCATION_DISTANCE = 7.5f;
        }else{
            LOCATION_INTERVAL = 2000;
            LOCATION_DISTANCE = 5;
        }
        theInstance = new TrackingManager(context);
        return theInstance;
    }

    /**
     * Only drops the reference; it neither stops tracking nor removes the listener, so an active
     * session keeps its listener and timer.
     */
    public static void releaseTrackingManager() {
        theInstance = null;
    }

    /**
     * Resets per-session state before anything reads it; travelMode is stored so
     * createRealTrailCache can write it into a new trail row.
     */
    public void startTracking(int travelMode) {
        processingStopped = false;
        isRunning = true;
        this.timer = null;
        this.duration = 0;
        lastLocation = null;
        distanceCoveredUserRoute = 0;
        this.travelMode = travelMode;
        // A fresh list is needed even when a stored trail exists, because createRealTrailCache
        // below builds the legs from this list.
        this.locationsTracked = new ArrayList<>();
        //load userroute
        DBHandlerUserRoute dbUserRoute = new DBHandlerUserRoute(this.context);
        UserRoute userRoute = dbUserRoute.getUserRouteForUser(getLoggedInUserId());
        if(userRoute != null) {
            // Distance already covered on the user's route before this session;
            // processNewLocationFound adds it to the session distance when checking milestones.
            distanceCoveredUserRoute = userRoute.getDistanceCovered();
        }
        //Look for the current partial real trail, if there is one
        DBHandlerRealTrailCache _dbRealTrailCache = new DBHandlerRealTrailCache(this.context);
        // A non-null result means an earlier session was left unfinished; its stored locations
        // then replace the empty list, so the session distance continues from them.
        currentRealTrail = _dbRealTrailCache.getCurrentRealTrail(getLoggedInUserId());
        if (currentRealTrail == null) {
            log ( TraceHelper.getCurrentFileName(),
                    TraceHelper.getCurrentMethodName(),
                    "Inside onStartCommand(), currentRealTrail is null, creating a new." );
            //Create a RealTrailCache instance and save it.
            this.currentRealTrail = createRealTrailCache();
        } else {
            this.locationsTracked = currentRealTrail.getLocations(); //reload
            log ( TraceHelper.getCurrentFileName(),
                    TraceHelper.getCurrentMethodName(),
                    "Inside onStartCommand(), currentRealTrail is already there." );
        }

        TrackingCache trackingCache = new TrackingCache(context);
        String routeId = trackingCache.getSelectedRouteId();
        // Milestones carry a played flag that processNewLocationFound sets and persists, so
        // milestones already announced on this route stay silent.
        this.milestones = new DBHandlerMilestone(this.context).getMilestoneList(routeId);
        if(currentRealTrail != null) {
            // Restores the elapsed seconds of a resumed trail.
            this.duration = currentRealTrail.getDuration();
        }
        trackingCache.storeRecordingStatus(true);
        // Refreshed by every listener callback, accepted or not.
        lastGPSPoint = null;
        if(currentRealTrail != null) {
            Route route = DBHandlerRoute.getSelectedRoute(this.context);
            if(route != null) {
                double distanceRoute = route.getRouteTotalDistance();
                log ( TraceHelper.getCurrentFileName(),
                        TraceHelper.getCurrentMethodName(),
                        "Route selected:" + route.getRoutename() + ", Route Distance:" + distanceRoute + "km");

                // Because lastLocation was cleared above, the first fix of this session is
                // appended without a distance check, even when stored locations were reloaded.
                double distCoveredNow = calculateDistanceCovered();
                double distCoveredTotal = distCoveredNow + distanceCoveredUserRoute;
                log ( TraceHelper.getCurrentFileName(),
                        TraceHelper.getCurrentMethodName(),
                        "Session distance:" + currentRealTrail.distCovered + ", distCoveredTotal:" + distCoveredTotal);

                String msg = "";
                // Builds a comma-separated list of milestone distances, used only in the log line
                // below.
                for(int i=0;i<this.milestones.size();i++) {
                    Milestone m = this.milestones.get(i);
                    if(i > 0) {
                        msg += ", ";
                    }
                    msg += m.getDistance();
                }
                log ( TraceHelper.getCurrentFileName(),
                        TraceHelper.getCurrentMethodName(),
                        "Milestones:" + msg);
            }
        }
        // The timer starts before the listener; startTimer zeroes duration whenever it creates a
        // timer, and startLocationListener returns early if a listener is still registered.
        this.startTimer();
        this.startLocationListener();
    }

    /**
     * Does nothing while a listener is registered; cleanServiceResources clears mLocationListener
     * so that the next start registers a new one.
     */
    public void startLocationListener() {
        if (mLocationListener != null) {
            log(TraceHelper.getCurrentFileName(),
                    TraceHelper.getCurrentMethodName(),
                    "TrackingService - Inside startTracking. Returning since locationListener is nonnull.");
            return;
        }
        mLocationManager = (LocationManager) this.context.getSystemService( Context.LOCATION_SERVICE);
        // The provider name passed here is not used by VLocationListener.
        mLocationListener = new VLocationListener("gps");
        Criteria crta = new Criteria();
        // Fine accuracy on every version after Gingerbread and coarse only on Gingerbread and
        // older, both with a low power requirement.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            crta.setAccuracy(Criteria.ACCURACY_FINE);
        } else {
            crta.setAccuracy(Criteria.ACCURACY_COARSE);
        }
        crta.setPowerRequirement(Criteria.POWER_LOW);
        // With enabledOnly set to true, getBestProvider returns null when no matching provider is
        // enabled; requestLocationUpdates then throws IllegalArgumentException, which is caught
        // below, and no fixes arrive.
        String bestProv = mLocationManager.getBestProvider(crta, true);
        try {
            // This overload delivers updates on the calling thread's looper, so the call has to
            // come from a thread that has one, such as the main thread.
            mLocationManager.requestLocationUpdates(bestProv, LOCATION_INTERVAL, LOCATION_DISTANCE, mLocationListener);
            log(TraceHelper.getCurrentFileName(),
                    TraceHelper.getCurrentMethodName(),
                    "LocationManager has been requested to inform location updates to the LocationListener.");
        } catch (java.lang.SecurityException ex) {
            log(TraceHelper.getCurrentFileName(),
                    TraceHelper.getCurrentMethodName(),
                    "************ Error: Failed to request location update(SecurityException). " + ex.getMessage());
        } catch (IllegalArgumentException ex) {
            log(TraceHelper.getCurrentFileName(),
                    TraceHelper.getCurrentMethodName(),
                    "************ Error: Failed to request location update(IllegalArgumentException). " + ex.getMessage());
        }
    }

    /**
     * Cleans up first, which sets cleaned, so processStopTracking then takes its normal branch and
     * only cancels the notification.
     */
    public void stopTracking() {
        isRunning = false;
        cleanServiceResources();
        processStopTracking();
    }

    /**
     * Handles both a requested stop and a stop without prior cleanup; the cleaned flag tells them
     * apart.
     */
    public void processStopTracking() {
        isRunning = false;
        Log.e("TrackingManager", "Inside onDestroy of TrackingService");
        if(cleaned) {
            log(TraceHelper.getCurrentFileName(),
                    TraceHelper.getCurrentMethodName(),
                    "Inside onDestroy() of Tracking Service");
        } else {
            log(TraceHelper.getCurrentFileName(),
                    TraceHelper.getCurrentMethodName(),
                    "Inside onDestroy() seems service forcefully stopped.");
            // When cleanup has not run, the stored current trail is closed here so that
            // getCurrentRealTrail does not resume it next time.
            DBHandlerRealTrailCache dbRealTrailCache = new DBHandlerRealTrailCache(this.context);
            RealTrailCache realTrailCache = dbRealTrailCache.getCurrentRealTrail(getLoggedInUserId());
            if(realTrailCache != null) {
                dbRealTrailCache.markAsCompleted(realTrailCache.getRealTrailId());
            }
            // A trail with at most one point or under 0.1 m of total distance is deleted rather
            // than kept; locationsTracked is still intact here because cleanServiceResources nulls
            // it only later.
            if(locationsTracked == null || locationsTracked.size() <= 1 || calculateDistanceCovered() < 0.1f) { //meters
                if(realTrailCache != null) {
                    dbRealTrailCache.removeRealTrailCache(realTrailCache.getRealTrailId());
                }
            }
            // Cleanup still runs afterwards: it stops the listener and timer, updates today's
            // total and may start an upload.
            cleanServiceResources();
        }
        stopNotification();
    }

    /**
     * This class posts no notification; it only cancels the one with NOTIFICATION_ID.
     */
    public void stopNotification() {
        // notificationId is a unique int for each notification that you must define
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.context);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private static final String TAG = "TrackingManager";
    private final static int NOTIFICATION_ID = 1234298769; //any random number

    /**
     * Action string of every local broadcast sent here; receivers tell the messages apart by the
     * resultCode extra: RESULT_OK for a new location, 2021 after a milestone is spoken, 1007 for
     * each timer tick.
     */
    public final static String ACTION = "com.weltefen.digital.vwt.services.TrackingManager";

    /**
     * Defaults used until createTrackingManager overwrites them from the sensitivity preference;
     * both are passed to requestLocationUpdates.
     */
    private static int LOCATION_INTERVAL = 5000;
    private static float LOCATION_DISTANCE = 10;

    /**
     * Static and public so that the static calculateDistanceCovered and other classes can read the
     * current session's points; it is null outside a session, which makes the distance 0.
     */
    public static ArrayList<Location> locationsTracked;
    /**
     * Last accepted point as "lat#lon", the form used both to detect repeated fixes and to measure
     * distance; null until the first fix of a session.
     */
    private String lastLocation = null;
    public static Location lastGPSPoint;
    private double distanceCoveredUserRoute = 0;
    private int travelMode = 0;
    private RealTrailCache currentRealTrail;
    private boolean cleaned;
    private Timer timer;
    private long duration = 0;
    private List<Milestone> milestones;
    /**
     * Set by stopProcessing; new distinct fixes are then logged and dropped, while location
     * updates keep arriving.
     */
    private boolean processingStopped;
    private LocationListener mLocationListener;
    private LocationManager mLocationManager;

    // In case of a callback, we process the new location and broadcast it to interested receivers.
    private void processNewLocationFound(Location location) {
        log ( TraceHelper.getCurrentFileName(),
                TraceHelper.getCurrentMethodName(),
                "Inside processNewLocationFound, location:" + locationToString(location));
        boolean sendIntentBackToActivity = false;
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        float accuracy = location.getAccuracy();
        // The string form lets an exact repeat of the last accepted coordinates be skipped with
        // equals before any distance is computed.
        String currentLoc = String.valueOf ( lat ) + "#" + String.valueOf ( lon );
        if ( lastLocation != null ) {
            if ( ! lastLocation.equals ( currentLoc ) ) {
                Location locA = new Location ( "point A" );
                Location locB = new Location ( "point B" );
                locA.setLatitude ( Double.parseDouble ( lastLocation.split ( "#" )[ 0 ] ) );
                locA.setLongitude ( Double.parseDouble ( lastLocation.split ( "#" )[ 1 ] ) );
                locB.setLatitude ( Double.parseDouble ( currentLoc.split ( "#" )[ 0 ] ) );
                locB.setLongitude ( Double.parseDouble ( currentLoc.split ( "#" )[ 1 ] ) );
                // Distance in meters from the last accepted point, not from the previous callback,
                // since lastLocation moves only when a fix is accepted; with a 20 m threshold,
                // fixes 8 m and 15 m away are dropped and one 22 m away is added.
                double distance = locA.distanceTo ( locB );

                Log.e(TAG, "Latitude: " + String.valueOf(location.getLatitude()) +" - Longitude: " + String.valueOf(location.getLongitude() + "Accuracy" + location.getAccuracy()));

                log ( TraceHelper.getCurrentFileName(),
                        TraceHelper.getCurrentMethodName(),
                        "New location obtained:" + locationToString(location) + ", Distance from last point:"+String.format("%.2f", distance) );
                if ( processingStopped ) {
                    log ( TraceHelper.getCurrentFileName(),
                            TraceHelper.getCurrentMethodName(),
                            "We are not processing since processing has been stopped.");
                } else if ( distance > getMinDistanceForLocationUpdate() ) { //meters
                    if(locationsTracked != null) {
                        locationsTracked.add(location);
                    }
                    lastLocation = currentLoc;
                    sendIntentBackToActivity = true;
                    // Computed after the append so that the new segment counts.
                    double distanceCoveredNow = calculateDistanceCovered();

                    // Adds route progress stored before the session to this session's meters;
                    // milestones are compared with this total, while the two targets use only this
                    // session plus today's earlier sessions.
                    double distCoveredTotal = distanceCoveredNow + distanceCoveredUserRoute;
                    announceOnReachingDailyTarget(distanceCoveredNow);
                    announceOnReachingWHOTarget(distanceCoveredNow);

                    //store into db
                    DBHandlerRealTrailCache dbRealTrailCache = new DBHandlerRealTrailCache(this.context);
                    // Normally set by startTracking, but null after cleanServiceResources, so a
                    // late fix recovers the row from the database or, failing that, creates a new
                    // one.
                    if (currentRealTrail == null) {
                        currentRealTrail = dbRealTrailCache.getCurrentRealTrail(getLoggedInUserId());
                        log(TraceHelper.getCurrentFileName(),
                                TraceHelper.getCurrentMethodName(),
                                "currentRealTrail is null, please check.");
                    }
                    if (currentRealTrail == null) {
                        currentRealTrail = createRealTrailCache();
                        log ( TraceHelper.getCurrentFileName(),
                                TraceHelper.getCurrentMethodName(),
                                "currentRealTrail is still null, this is unexpected.");
                    }
                    if (currentRealTrail != null) {
                        if(locationsTracked != null)
                            currentRealTrail.legs = SHUtil.getJSONLegs(SHUtil.getLegs(locationsTracked));
                        // duration is the timer's count of seconds, written both formatted and
                        // raw.
                        currentRealTrail.time = SHUtil.formatSeconds(duration);
                        currentRealTrail.duration = duration;
                        distanceCoveredNow = calculateDistanceCovered();
                        currentRealTrail.distCovered = String.valueOf(distanceCoveredNow);
                        // The photo fields are kept from the stored row, where SaveImageActivity writes them.
                        RealTrailCache storedTrail = dbRealTrailCache.getRealTrailCache(currentRealTrail.getRealTrailId());
                        if (storedTrail != null) {
                            currentRealTrail.photoCount = storedTrail.photoCount;
                            currentRealTrail.photoReferenceId = storedTrail.photoReferenceId;
                        }
                        // Writes the whole trail object, including the photo fields copied just
                        // above.
                        dbRealTrailCache.editRealTrailCache(currentRealTrail);
                        Route route = DBHandlerRoute.getSelectedRoute(this.context);
                        double totalDistRequired = 0;
                        if(route != null) {
                            totalDistRequired = route.getRouteTotalDistance();
                            // The route distance is in kilometers; it is converted to meters for
                            // the log line only.
                            totalDistRequired = totalDistRequired * 1000;
                        }
                        log ( TraceHelper.getCurrentFileName(),
                                TraceHelper.getCurrentMethodName(),
                                "Location is added to tracked list:" +", Session distance:"+String.format("%.2f", distanceCoveredNow) + ", distCoveredTotal:" + String.format("%.2f", distCoveredTotal) + " of "+ String.format("%.2f", totalDistRequired));
                    } else {
                        log(TraceHelper.getCurrentFileName(),
                                TraceHelper.getCurrentMethodName(),
                                "currentRealTrail is again null! What is happening here?");
                    }
                    //milestones announcement
                    if(this.milestones != null) {
                        // Walks the milestones in list order and handles at most one per fix,
                        // because every reached milestone ends with a break.
                        for (Milestone milestone : this.milestones) {
                            if (milestone.played == 1) { //already played
                                continue;
                            }
                            // For example, a milestone at 2 km needs more than 2000 m: 1500 m this
                            // session plus 600 m of earlier route progress gives 2100 m, so it
                            // counts as reached.
                            if (milestone.distance * 1000 < distCoveredTotal) {
                                // we update milestone as played before announcing.
                                log ( TraceHelper.getCurrentFileName(),
                                        TraceHelper.getCurrentMethodName(),
                                        "Milestone reached:" +milestone.name + ", distanceCoveredNow:"+distanceCoveredNow + ", distCoveredTotal:"+distCoveredTotal);

                                TTSHelper ttsHelper = TTSHelper.getInstance(this.context);
                                // If no helper exists or speech is busy, the milestone stays
                                // unplayed and the loop still ends, so it is tried again on the
                                // next accepted fix.
                                if(ttsHelper != null && !ttsHelper.isSpeaking()) {
                                    DBHandlerMilestone dbMilestone = new DBHandlerMilestone(this.context);
                                    // Marked played and saved before speaking, so with
                                    // announcements turned off the milestone is still consumed and
                                    // never spoken later.
                                    milestone.played = 1;
                                    dbMilestone.editMilestone(milestone);
                                    SetupCache setupCache = new SetupCache(this.context);
                                    boolean milestoneAnnouncement = setupCache.isMilestoneAnnouncement();
                                    if(milestoneAnnouncement == false) {
                                        break;
                                    }
                                    // A return of -1 from speak is taken as failure; only a
                                    // successful start sends resultCode 2021.
                                    if(ttsHelper.speak(milestone.description) != -1) {
                                        Intent intent = new Intent ( ACTION );
                                        intent.putExtra( "resultCode", 2021);
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        log(TraceHelper.getCurrentFileName(),
                                                TraceHelper.getCurrentMethodName(),
                                                "Milestone: Sending intent(resultCode:2021) to inform Activity to show Stop button.");
                                    }
                                }
                                break; //the loop
                            }
                        }
                    }
                }
            } else {
                log ( TraceHelper.getCurrentFileName(),
                        TraceHelper.getCurrentMethodName(),
                        "Same location obtained:" + locationToString(location));
            }
        } else {
            // First fix of a session: there is no earlier point to measure from, so the fix is
            // kept unconditionally and becomes lastLocation.
            if(locationsTracked != null)
                locationsTracked.add(location);
            lastLocation = currentLoc;
            sendIntentBackToActivity = true;
        }
        // Only accepted fixes are broadcast; repeats, short moves and fixes dropped while
        // processing is stopped send nothing. The Location travels as a Parcelable extra.
        if(sendIntentBackToActivity) {
            log ( TraceHelper.getCurrentFileName(),
                    TraceHelper.getCurrentMethodName(),
                    "New location:"+locationToString(location) + " sending intent (resultCode:RESULT_OK) to NewLocActivity.");
            Intent intent = new Intent ( ACTION );
            intent.putExtra( "resultCode", Activity.RESULT_OK);
            intent.putExtra( "resultValue", location);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Each log call becomes a database row through DBHandlerLog, written on the calling thread.
     */
    protected void log(String fileName, String methodName, String info) {
        new DBHandlerLog(context).addLog(fileName, methodName, info);
    }

    /**
     * Announces at most once per calendar day: the stored date string is compared with today's,
     * and a match skips the check.
     */
    private void announceOnReachingDailyTarget(double distCoveredNow) {
        TrackingCache trackingCache = new TrackingCache(this.context);
        String dayMonthYear = SHUtil.dateToString(Calendar.getInstance().getTime());
        String doneForToday = trackingCache.getLastDailyTargetAnnouncedOn();
        if(doneForToday.compareToIgnoreCase(dayMonthYear) == 0) { //done for today
            return;
        }
        // Today's total is the earlier sessions, which cleanServiceResources adds, plus this
        // session; for a 5 km target, 3200 m stored plus 1900 m now gives 5100 m, which exceeds
        // 5000 m.
        double distCoveredToday = distCoveredNow + trackingCache.getDistanceCoveredToday();
        SetupCache setupCache = new SetupCache(this.context);
        double dailyTarget = setupCache.getDailyTarget();

        if((dailyTarget * 1000) < distCoveredToday) {

            boolean milestoneAnnouncement = setupCache.isMilestoneAnnouncement();
            // When announcements are off or speech is busy, the date is not stored, so the check
            // repeats on later fixes.
            if(milestoneAnnouncement == false || TTSHelper.getInstance(this.context).isSpeaking()) {
                return;
            }

            String msg = "Congratulations! Welcome! You have completed your daily target of " + dailyTarget + " kilo meter today.";

            TTSHelper.getInstance(this.context).speak(msg);

            // Stored only after speaking, which blocks further announcements until the date string
            // changes.
            trackingCache.setLastDailyTargetAnnouncedOn(dayMonthYear);
        }
    }

    /**
     * Uses the same once-per-day scheme as the daily target, with its own stored date and a fixed
     * goal.
     */
    private void announceOnReachingWHOTarget(double distCoveredNow) {
        TrackingCache trackingCache = new TrackingCache(this.context);
        String dayMonthYear = SHUtil.dateToString(Calendar.getInstance().getTime());
        String doneForToday = trackingCache.getLastWHOTargetAnnouncedOn();
        if(doneForToday.compareToIgnoreCase(dayMonthYear) == 0) { //done for today
            return;
        }
        double distCoveredToday = distCoveredNow + trackingCache.getDistanceCoveredToday();
        double WHODailyTarget = 7.5d; //km
        // The goal is compared in meters: 7.5 km becomes 7500 m.
        if(WHODailyTarget * 1000 < distCoveredToday) {
            boolean milestoneAnnouncement = new SetupCache(this.context).isMilestoneAnnouncement();
            if(milestoneAnnouncement == false || TTSHelper.getInstance(this.context).isSpeaking()) {
                return;
            }
            String msg = "Congratulations! Welcome! You have completed World Health Organization's daily target of " + WHODailyTarget + " kilo meter today.";
            TTSHelper.getInstance(this.context).speak(msg);

            trackingCache.setLastWHOTargetAnnouncedOn(dayMonthYear);
        }
    }

    /**
     * Shared by both stop paths. The order matters because calculateDistanceCovered reads
     * locationsTracked, so today's total is updated before the list is nulled.
     */
    private void cleanServiceResources() {
        Log.e("TrackingManager", "Inside cleanServiceResources of TrackingService");
        log ( TraceHelper.getCurrentFileName(),
                TraceHelper.getCurrentMethodName(),
                "Inside cleanServiceResources of TrackingService");
        lastGPSPoint = null;
        if (mLocationManager != null) {
            try {
                // Exceptions here, such as the IllegalArgumentException for a null listener, are
                // logged and ignored so that cleanup continues.
                mLocationManager.removeUpdates(mLocationListener);
            } catch (Exception ex) {
                Log.i(TAG, "Failed to remove location listeners, ignore", ex);
                log(TraceHelper.getCurrentFileName(),
                        TraceHelper.getCurrentMethodName(),
                        "Failed to remove location listeners " + ex);
            }
        }
        mLocationManager = null;
        mLocationListener = null;
        distanceCoveredUserRoute = 0;
        stopTimer();
        //Disable TrackingCache to mark that tracking stopped.
        TrackingCache trackingCache = new TrackingCache(this.context);
        trackingCache.storeRecordingStatus(false);
        double distOverrallWalked = trackingCache.getDistanceCoveredToday() + calculateDistanceCovered();
        trackingCache.setDistanceCoveredToday(distOverrallWalked);
        locationsTracked = null;

        // Without a connection nothing is uploaded now; nothing in this method removes the stored
        // trail row.
        boolean connected = SHUtil.isConnectedToInternet(this.context);
        if (!connected) {
            Log.i(TAG, "We are not uploading since there is no internet connection at the moment.");
            log(TraceHelper.getCurrentFileName(),
                    TraceHelper.getCurrentMethodName(),
                    "We are not uploading since there is no internet connection at the moment.");
        } else {
            //Upload RealTrailCache
            if (currentRealTrail != null) {
                // distCovered is the string written by processNewLocationFound or
                // createRealTrailCache; a trail at 0 m is not uploaded.
                double distCoveredNow = Double.valueOf(currentRealTrail.distCovered);
                if (distCoveredNow > 0) {
                    Log.i(TAG, "Uploading tracking data from TrackingService.");
                    log(TraceHelper.getCurrentFileName(),
                            TraceHelper.getCurrentMethodName(),
                            "Uploading tracking data from TrackingService.");
                    // This instance is passed as the listener, so the upload result arrives in
                    // onRealTrailsUploaded.
                    RealTrailUploader uploader = RealTrailUploader.getInstance(context, this);
                    uploader.uploadRealTrails();
                } else {
                    Log.i(TAG, "We are not uploading RealTrail since the distance covered is 0:" + currentRealTrail.legs);
                    log(TraceHelper.getCurrentFileName(),
                            TraceHelper.getCurrentMethodName(),
                            "We are not uploading RealTrail since the distance covered is 0:" + currentRealTrail.legs);
                }
            }
        }
        currentRealTrail = null;
        milestones = null;
        lastLocation = null;
        lastGPSPoint = null;
        // Marks cleanup as done so that processStopTracking does not repeat it.
        cleaned = true;
    }

    /**
     * Keeps a single timer: a call while one is running does nothing. Ticks start after one second
     * and repeat every second on the Timer's background thread.
     */
    private void startTimer() {
        if (timer != null) {
            return;
        }
        duration = 0;
        timer = new Timer();
        timer.scheduleAtFixedRate(new MainTimerTask(), 1000, 1000);
        Log.e("TrackingManager", "Timer started");
        log ( TraceHelper.getCurrentFileName(),
                TraceHelper.getCurrentMethodName(),
                "TrackingService - Timer started");
    }

    /**
     * A second call does nothing, because timer is null after the first; duration is reset so that
     * no count carries into the next session.
     */
    private void stopTimer ()
    {
        if (timer == null)
        {
            return;
        }
        duration = 0;
        timer.cancel();
        Log.e("TrackingManager", "Timer stopped");
        log ( TraceHelper.getCurrentFileName(),
                TraceHelper.getCurrentMethodName(),
                "TrackingService - Timer stopped");
        timer = null;
    }

    /**
     * This class is to execute timer tasks.
     */
    private class MainTimerTask extends TimerTask {
        /**
         * Runs on the Timer thread, not the main thread; each tick adds one second and broadcasts
         * resultCode 1007 with the total in timeValue.
         */
        @Override
        public void run() {
            duration += 1;

            Intent intent = new Intent ( ACTION );
            intent.putExtra( "resultCode", 1007);
            intent.putExtra( "timeValue", duration);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Returns 0 when no user id is cached; a non-numeric id makes Integer.valueOf throw
     * NumberFormatException.
     */
    protected int getLoggedInUserId() {
        String userIdStr = UserCache.getLoggedInUserId(this.context);
        int userId = 0;
        if(userIdStr == null || userIdStr.length() <= 0)
            return userId;
        userId = Integer.valueOf(userIdStr);
        return userId;
    }

    /**
     * Maps the setup level to a minimum step in meters: 0 gives 20, 1 gives 15, 2 gives 10, and
     * any other value falls back to 20. This filter applies on top of the distance passed to
     * requestLocationUpdates.
     */
    private double getMinDistanceForLocationUpdate() {
        SetupCache setupCache = new SetupCache(this.context);
        int minDistance = setupCache.getMinDistaceForLocationUpdate(); //0,1,2
        if(minDistance == 0) {
            return 20;
        } else if(minDistance == 1) {
            return 15;
        } else if(minDistance == 2) {
            return 10;
        }
        return 20;
    }

    /**
     * Formats a fix as "lat,lon :accuracy" for the log lines.
     */
    protected String locationToString(Location location) {
        return location.getLatitude()+","+location.getLongitude()+ " :"+location.getAccuracy();
    }

    /**
     * Sums the straight-line segments between consecutive points in meters, and fewer than two
     * points give 0; for example, three points 12 m and then 18 m apart give 30 m.
     */
    public static double calculateDistanceCovered() {
        double distanceCovered = 0;
        if(locationsTracked != null) {
            if (locationsTracked.size() > 1) {
                for (int i = 1; i < TrackingManager.locationsTracked.size(); i++) {
                    distanceCovered += TrackingManager.locationsTracked.get(i-1).distanceTo(locationsTracked.get(i)); //distance is in meters
                }
            }
        }
        return distanceCovered;
    }

    /**
     * Only sets the flag; the listener, the timer and its tick broadcasts continue until
     * stopTracking.
     */
    public void stopProcessing() {
        processingStopped = true;
    }

    /**
     * Forwards each fix to processNewLocationFound on the looper thread used when updates were
     * requested; provider and status events are only logged.
     */
    private class VLocationListener implements android.location.LocationListener {
        private final String TAG;

        public VLocationListener(String provider) {
            TAG = "VLocationListener";
        }

        @Override
        public void onLocationChanged(Location location) {
            // Stored before any filtering, so lastGPSPoint holds the newest raw fix even when
            // processNewLocationFound drops it.
            lastGPSPoint = location;
            processNewLocationFound(location);
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            Log.e(TAG, "onProviderDisabled: " + provider);
            log(TraceHelper.getCurrentFileName(),
                    TraceHelper.getCurrentMethodName(),
                    "Location Listener: Provider is disabled now." + provider);
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            Log.e(TAG, "onProviderEnabled: " + provider);
            log(TraceHelper.getCurrentFileName(),
                    TraceHelper.getCurrentMethodName(),
                    "Location Listener: Provider is enabled now." + provider);
        }

        /**
         * Deprecated on newer platform versions, where the system no longer calls it.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            switch (status)
            {
                case LocationProvider.OUT_OF_SERVICE:
                    Log.v(TAG, "Status Changed: Out of Service");
                    log(TraceHelper.getCurrentFileName(),
                            TraceHelper.getCurrentMethodName(),
                            "Location Listener - Status Changed: Out of Service.");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.v(TAG, "Status Changed: Temporarily Unavailable");
                    log(TraceHelper.getCurrentFileName(),
                            TraceHelper.getCurrentMethodName(),
                            "Location Listener - Status Changed: Temporarily Unavailable.");
                    break;
                case LocationProvider.AVAILABLE:
                    Log.v(TAG, "Status Changed: Available");
                    log(TraceHelper.getCurrentFileName(),
                            TraceHelper.getCurrentMethodName(),
                            "Location Listener - Status Changed: Available.");
                    break;
            }
        }
    }

    /**
     * Builds a trail row from the current session and inserts it. Legs are built from
     * locationsTracked, which startTracking fills in before calling this, and duration is copied
     * raw and formatted.
     */
    private RealTrailCache createRealTrailCache() {
        RealTrailCache realTrailCache = new RealTrailCache();
        realTrailCache.userId = getLoggedInUserId();
        realTrailCache.travelMode = this.travelMode;
        DBHandlerUserRoute dbUserRoute = new DBHandlerUserRoute(this.context);
        UserRoute userRoute = dbUserRoute.getUserRouteForUser(getLoggedInUserId());
        if(userRoute != null) {
            realTrailCache.userRouteId = userRoute.userRouteId;
        }
        Route route = DBHandlerRoute.getSelectedRoute(this.context);
        if(route != null) {
            realTrailCache.routeName = route.routename;
        }
        TrackingCache trackingCache = new TrackingCache(this.context);
        String routeId = trackingCache.getSelectedRouteId();
        realTrailCache.routeId = routeId;
        // Uses the US locale so that the digits and format of the start time do not depend on the
        // device language.
        realTrailCache.date = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss", Locale.US ).format(new Date());
        realTrailCache.distCovered = String.valueOf(calculateDistanceCovered());
        realTrailCache.legs = SHUtil.getJSONLegs(SHUtil.getLegs(locationsTracked));
        realTrailCache.time = SHUtil.formatSeconds(duration);
        realTrailCache.duration = duration;

        DBHandlerRealTrailCache dbRealTrailCache = new DBHandlerRealTrailCache(this.context);
        dbRealTrailCache.addRealTrailCache(realTrailCache);
        // Read back right after the insert; this id is the key that later getRealTrailCache,
        // editRealTrailCache and removal calls use for the row.
        realTrailCache.realTrailId = dbRealTrailCache.getLastInsertedRealTrailId();
        return realTrailCache;
    }

    @Override
    public void onRealTrailsUploaded(int errorCode, JSONArray realTrailCacheIdArray, double distanceCovered, int status, JSONObject userTracking, VolleyError error) {
        // Any status other than 1 clears the recording flag; a successful upload changes nothing
        // here.
        if(status != 1) {
            TrackingCache trackingCache = new TrackingCache(this.context);
            trackingCache.storeRecordingStatus(false);
            return;
        }
    }

    /**
     * Reports the static flag, so it reflects startTracking and this class's stop paths rather
     * than the state of any platform service; the context argument is not read.
     */
    public static boolean isTrackingServiceRunning(Context context) {
        return isRunning;
    }
}
