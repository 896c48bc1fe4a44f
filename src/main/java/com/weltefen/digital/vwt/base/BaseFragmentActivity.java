/*
 * FragmentActivity base with most of the plain activity base's helpers but no speech or sharing:
 * connectivity and GPS checks, one non-cancelable progress dialog, syncing routes and user routes
 * into local tables, the logged-in user id, route completion status and database logging. Each
 * database step opens its own handler per call. showProgressDialog sets the progressDialog field
 * and hideProgressDialog clears it, so calls should be paired.
 */
package com.weltefen.digital.vwt.base;

import android.app.ProgressDialog;
import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.weltefen.digital.vwt.dbhandler.DBHandlerLog;
import com.weltefen.digital.vwt.dbhandler.DBHandlerRealTrailCache;
import com.weltefen.digital.vwt.dbhandler.DBHandlerRoute;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUserRoute;
import com.weltefen.digital.vwt.dbhandler.classes.RealTrailCache;
import com.weltefen.digital.vwt.dbhandler.classes.Route;
import com.weltefen.digital.vwt.dbhandler.classes.UserRoute;
import com.weltefen.digital.vwt.tracking.TrackingCache;
import com.weltefen.digital.vwt.user.UserCache;
import com.weltefen.digital.vwt.utils.SHUtil;

import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {
    protected ProgressDialog progressDialog;
    protected boolean isConnectedToInternet() {
        return SHUtil.isConnectedToInternet(this);
    }

    protected boolean isGPSEnabled() {
        return SHUtil.isGPSEnabled(this);
    }

    protected void showProgressDialog() {
        showProgressDialog("Loading ....");
    }

    protected void showProgressDialog(String message) {
        // Keeps a dialog that is already showing, so nested calls don't stack dialogs.
        if (progressDialog != null && progressDialog.isShowing())
            return;

        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Cleared even when nothing was showing, so the next show starts fresh.
        progressDialog = null;
    }

    protected void updateUserRoute(UserRoute userRoute) {

        if(userRoute == null)
            return;

        DBHandlerUserRoute userRouteHandler = new DBHandlerUserRoute(this);
        UserRoute localUserRoute = userRouteHandler.getUserRoute(userRoute.getUserRouteId());

        // An existing row gets only distance and status updated; an unknown id inserts the given
        // user route as is.
        if(localUserRoute != null) {
            localUserRoute.distanceCovered = userRoute.distanceCovered;
            localUserRoute.status = userRoute.status;
            userRouteHandler.editUserRoute(localUserRoute);
        } else {
            userRouteHandler.addUserRoute(userRoute);
        }
    }

    protected void updateRoute(Route route) {

        if(route == null)
            return;

        DBHandlerRoute routeHandler = new DBHandlerRoute(this);
        Route localRoute = routeHandler.getRoute(route.getId());

        // A stored route is not overwritten, but the tracking cache's selected route id is set
        // whether or not it was inserted.
        if(localRoute == null) {
            routeHandler.addRoute(route);
        }

        TrackingCache trackingCache = new TrackingCache(this);
        trackingCache.setSelectedRoutId(route.routeId);
    }

    protected int getLoggedInUserId() {
        String userId = UserCache.getLoggedInUserId(this);

        // An empty or missing id yields 0; non-numeric text throws NumberFormatException.
        if(userId != null && userId.length() > 0)
            return Integer.valueOf(userId);

        return 0;
    }

    /*
        0 > not completed
        1 > not started
        2 > completed
     */
    protected int getCurrentRouteCompletedStatus() {

        int status = 0;

        DBHandlerUserRoute userRouteHandler = new DBHandlerUserRoute(this);
        UserRoute currentUserRoute = userRouteHandler.getUserRouteForUser(getLoggedInUserId());

        if(currentUserRoute == null)
            return 1;

        // The saved distance plus each cached segment not yet uploaded gives the total covered.
        double distanceCovered = currentUserRoute.distanceCovered;

        DBHandlerRealTrailCache realTrailCacheHandler = new DBHandlerRealTrailCache(this);
        List<RealTrailCache> trailCacheList = realTrailCacheHandler.getRealTrailCacheListToUpload(getLoggedInUserId());

        for (int i = 0; i < trailCacheList.size(); i++) {
            distanceCovered += Double.valueOf(trailCacheList.get(i).distCovered);
        }

        // Example: routeDistance 3 sets a threshold of 3000; a total of 2999.5 returns 0, and 3000
        // returns 2.
        if(distanceCovered >= (currentUserRoute.routeDistance * 1000))
            return 2;

        return status;
    }

    protected String locationToString(Location location) {
        String pos = "";

        // Gives "latitude,longitude" with no space.
        pos = location.getLatitude() + "," + location.getLongitude();
        return pos;
    }

    protected void log(String filename, String function, String description) {
        // Writes one row to the log table through a new DBHandlerLog.
        new DBHandlerLog(this).addLog(filename, function, description);
    }
}
