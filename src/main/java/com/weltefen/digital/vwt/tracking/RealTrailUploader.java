/*
 * Uploads locally cached trail rows to the server in one batch and applies the server's answer to
 * local storage. uploadRealTrails takes a time-limited lock, reads the logged-in user's cached
 * rows from DBHandlerRealTrailCache and hands them to WSHandlerRealTrail. onRealTrailsUploaded
 * releases the lock, deletes the cache rows the server lists, updates the user's route, clears
 * TrackingCache when status is 1, then forwards the result to the listener. One shared instance
 * holds the lock, so all callers see the same state.
 */
package com.weltefen.digital.vwt.tracking;

import android.content.Context;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.dbhandler.DBHandlerLog;
import com.weltefen.digital.vwt.dbhandler.DBHandlerRealTrailCache;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUserRoute;
import com.weltefen.digital.vwt.dbhandler.classes.RealTrail;
import com.weltefen.digital.vwt.dbhandler.classes.RealTrailCache;
import com.weltefen.digital.vwt.dbhandler.classes.UserRoute;
import com.weltefen.digital.vwt.user.UserCache;
import com.weltefen.digital.vwt.utils.SHUtil;
import com.weltefen.digital.vwt.utils.TraceHelper;
import com.weltefen.digital.vwt.wshandler.WSHandlerRealTrail;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealTrailUploader implements WSHandlerRealTrail.WSHandlerRealTrailListener
{
    private static RealTrailUploader theInstance;

    /**
     * Set when a batch is handed to the web handler and cleared when its result arrives;
     * lockingTime lets a lock older than 30 seconds be ignored.
     */
    private boolean locked;
    private Date lockingTime;

    private Context context;
    private RealTrailUploaderListener listener;

    /**
     * Context and listener are replaced on every call, so only the latest caller is told when an
     * upload finishes.
     */
    public static RealTrailUploader getInstance(Context context, RealTrailUploaderListener listener){
        if(theInstance == null){
            theInstance = new RealTrailUploader();
        }
        theInstance.context = context;
        theInstance.listener = listener;
        return theInstance;
    }

    private RealTrailUploader(){

    }

    /**
     * Returns true when an upload is running or was just started, false when offline or nothing is
     * cached. For example, a lock taken 20 s ago makes the call return true at once, while one
     * taken 45 s ago is dropped and a new upload may start.
     */
    public boolean uploadRealTrails() {

        // An upload started less than 30 seconds ago is treated as still running
        if(locked){
            // A locked state without lockingTime is not honoured and falls through to a new
            // upload.
            if(lockingTime != null){
                Date now = Calendar.getInstance().getTime();
                long duration = now.getTime() - lockingTime.getTime();
                if(duration < 30000L){
                    log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Returning as there is already an upload in progress.");
                    return true;
                }
            }
        }

        // Reaching this point means no lock is in force, so a stale one is cleared before looking
        // for work.
        locked = false;

        if(SHUtil.isConnectedToInternet(context)){
            DBHandlerRealTrailCache dbHandlerRealTrailCache = new DBHandlerRealTrailCache(context);
            List<RealTrailCache> realTrailCacheList = dbHandlerRealTrailCache.getRealTrailCacheListToUpload(getLoggedInUserId());
            if(realTrailCacheList.size() > 0){

                // Lock and time are set before the request goes out, so a second call during it is
                // turned away.
                locked = true;
                lockingTime = Calendar.getInstance().getTime();
                uploadRealTrails(realTrailCacheList);

                return true;
            } else {
                log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "There is no tracking data to upload.");
            }

        }
        return false;
    }

    /**
     * Returns 0 when no user id is stored or it is empty; a non-numeric stored id makes
     * Integer.valueOf throw NumberFormatException.
     */
    protected int getLoggedInUserId(){
        int userId = 0;
        String loggedInUserId = UserCache.getLoggedInUserId(context);
        if(loggedInUserId != null){
            if(loggedInUserId.length() >  0){
                userId = Integer.valueOf(loggedInUserId);
            }
        }
        return userId;
    }

    private void uploadRealTrails(List<RealTrailCache> realTrailCacheList){

        log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Uploading realTrailCache data, count:" + realTrailCacheList.size());

        WSHandlerRealTrail wsHandlerRealTrail = new WSHandlerRealTrail(context);
        wsHandlerRealTrail.addRealTrailListener(this);
        wsHandlerRealTrail.uploadRealTrails(realTrailCacheList);

    }

    @Override
    public void onRealTrailUploaded(int errorCode, int trailId, double netDistance, int status, String message, VolleyError volleyError) {

    }

    @Override
    public void onRealTrailsUploaded(int errorCode, JSONArray realTrailCacheIdArray, double distanceCovered, int status, JSONObject userTrackingCurrent, VolleyError volleyError) {
        // The lock is released for success and failure alike, before any local updates.
        locked = false;

        log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Inside onRealTrailsUploaded of RealTrailUploader, errorCode:" + errorCode);

        // Only errorCode 0 touches local storage; any other code is just passed on to the
        // listener.
        if(errorCode == 0){
            try {
                DBHandlerRealTrailCache dbHandlerRealTrailCache = new DBHandlerRealTrailCache(context);
                // Rows are deleted by the ids the server returns, so cached rows missing from the
                // array stay for the next upload.
                for(int i=0; i<realTrailCacheIdArray.length(); i++){
                    int realTrailCacheId = realTrailCacheIdArray.getInt(i);
                    dbHandlerRealTrailCache.removeRealTrailCache(realTrailCacheId);
                }

                DBHandlerUserRoute dbHandlerUserRoute = new DBHandlerUserRoute(context);
                UserRoute userRoute = dbHandlerUserRoute.getUserRouteForUser(getLoggedInUserId());
                if(userRoute != null){
                    userRoute.distanceCovered = distanceCovered;
                    userRoute.status = status;
                    dbHandlerUserRoute.editUserRoute(userRoute.userRouteId, distanceCovered, status);
                }

                // Status 1 clears the recording flag and the selected route id kept in
                // TrackingCache.
                if(status == 1){
                    TrackingCache trackingCache = new TrackingCache(context);
                    trackingCache.clear();
                }

            } catch (JSONException e) {
                // A bad entry in the id array stops the loop, so rows removed before it stay
                // removed and the route update is skipped.
                e.printStackTrace();
                log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "JSON Parsing exception:" + e);
            }
        }

        // The listener hears every outcome, including errors and JSON failures.
        if(listener != null){
            listener.onRealTrailsUploaded(errorCode, realTrailCacheIdArray, distanceCovered, status, userTrackingCurrent, volleyError);
        }
    }

    @Override
    public void onRealTrailListReceived(int errorCode, int userId, List<RealTrail> realTrailList, String errorMessage, VolleyError volleyError) {

    }

    /**
     * Stores the line for the log screen; subclasses can override it to trace.
     */
    protected void log(String fileName, String methodName, String what){
        new DBHandlerLog(context).addLog(fileName, methodName, what);
    }
}
