/*
 * Base activity with helpers shared by its subclasses: connectivity and GPS checks, one
 * non-cancelable progress dialog, syncing routes and user routes into local tables, working out
 * whether the logged-in user's current route is finished, speaking quotes, and sharing a window
 * screenshot. Each database step opens a new handler per call. showProgressDialog sets the
 * progressDialog field and hideProgressDialog dismisses and clears it, so the two calls should be
 * paired.
 */
package com.weltefen.digital.vwt.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.weltefen.digital.vwt.dbhandler.DBHandlerLog;
import com.weltefen.digital.vwt.dbhandler.DBHandlerRealTrailCache;
import com.weltefen.digital.vwt.dbhandler.DBHandlerRoute;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUserRoute;
import com.weltefen.digital.vwt.dbhandler.classes.RealTrailCache;
import com.weltefen.digital.vwt.dbhandler.classes.Route;
import com.weltefen.digital.vwt.dbhandler.classes.UserRoute;
import com.weltefen.digital.vwt.tracking.TTSHelper;
import com.weltefen.digital.vwt.tracking.TrackingCache;
import com.weltefen.digital.vwt.user.UserCache;
import com.weltefen.digital.vwt.utils.SHUtil;
import com.weltefen.digital.vwt.utils.TraceHelper;

import java.io.File;
import java.util.List;

public class BaseActivity extends Activity {
    public static final String USER_IMAGE = "image";
    /**
     * Set by showProgressDialog and cleared by hideProgressDialog; null means no dialog is owned.
     */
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
        // A dialog already on screen is kept, so repeated calls don't stack dialogs and the new
        // message is ignored.
        if (progressDialog != null && progressDialog.isShowing())
            return;

        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage(message);
        // The user can't dismiss it with back or an outside tap; only hideProgressDialog closes
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Cleared even when the dialog was not showing, so the next show builds a new one.
        progressDialog = null;
    }

    protected void updateUserRoute(UserRoute userRoute) {

        if (userRoute == null)
            return;

        DBHandlerUserRoute userRouteHandler = new DBHandlerUserRoute(this);
        UserRoute localUserRoute = userRouteHandler.getUserRoute(userRoute.getUserRouteId());

        // Only distance and status are copied onto the stored row, and its other fields stay as
        // saved; a user route not yet stored is inserted whole.
        if (localUserRoute != null) {
            localUserRoute.distanceCovered = userRoute.distanceCovered;
            localUserRoute.status = userRoute.status;
            userRouteHandler.editUserRoute(localUserRoute);
        } else {
            userRouteHandler.addUserRoute(userRoute);
        }
    }

    protected void updateRoute(Route route) {

        if (route == null)
            return;

        DBHandlerRoute routeHandler = new DBHandlerRoute(this);
        Route localRoute = routeHandler.getRoute(route.getId());

        // An existing route is left unchanged; the selected route id is stored in the tracking
        // cache in either case.
        if (localRoute == null) {
            routeHandler.addRoute(route);
        }

        TrackingCache trackingCache = new TrackingCache(this);
        trackingCache.setSelectedRoutId(route.routeId);
    }

    protected int getLoggedInUserId() {
        String userId = UserCache.getLoggedInUserId(this);

        // A missing or empty id gives 0; a non-numeric id makes Integer.valueOf throw
        // NumberFormatException.
        if (userId != null && userId.length() > 0)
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

        if (currentUserRoute == null)
            return 1;

        // Starts from the saved distance and adds each cached trail segment still waiting for
        // upload, so unsent progress counts too.
        double distanceCovered = currentUserRoute.distanceCovered;

        DBHandlerRealTrailCache realTrailCacheHandler = new DBHandlerRealTrailCache(this);
        List<RealTrailCache> trailCacheList = realTrailCacheHandler.getRealTrailCacheListToUpload(getLoggedInUserId());

        for (int i = 0; i < trailCacheList.size(); i++) {
            distanceCovered += Double.valueOf(trailCacheList.get(i).distCovered);
        }

        // routeDistance is scaled by 1000 before the comparison. Example: routeDistance 5 gives
        // 5000; saved 4200 plus cached 500 and 400 makes 5100, so the status is 2.
        if (distanceCovered >= (currentUserRoute.routeDistance * 1000))
            return 2;

        return status;
    }

    protected void speakQuote(String quote) {
        TTSHelper helper = TTSHelper.getInstance(this);

        if (helper != null) {
            // A quote that arrives while another is being spoken is dropped, not queued.
            if (!helper.isSpeaking())
                helper.speak(quote);
        }
    }

    protected String locationToString(Location location) {
        String pos = "";

        // Example: latitude 52.1 and longitude 4.3 give "52.1,4.3".
        pos = location.getLatitude() + "," + location.getLongitude();
        return pos;
    }

    protected void onShareOld() {
        if (isConnectedToInternet()) {
            Bitmap bitmap = takeScreenshot();
            File imagePath = new File(Environment.getExternalStorageDirectory() + "/screenshot.png");
            SHUtil.saveImage(bitmap, imagePath);
            SHUtil.share(imagePath, this);
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
        }
    }

    protected void onShare() {
        if (isConnectedToInternet()) {
            try {
                String tempPath = SHUtil.getTempPath(this);
                // The temp directory is emptied first, so only the newest screenshot is left
                // there.
                SHUtil.removeDirectoryContents(tempPath);
                Bitmap bitmap = takeScreenshot();
                File imagePath = new File(tempPath + "screenshot.png");
                SHUtil.saveImage(bitmap, imagePath);
                SHUtil.share(imagePath, this);
            } catch (Exception ex) {
                log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Exception while sharing: " + ex.toString());
                Toast.makeText(this, "Unable to share the screenshot", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
        }
    }

    protected Bitmap takeScreenshot() {
        View rootView = findViewById(android.R.id.content).getRootView();
        // Turns on the root view's drawing cache and returns that cached bitmap; the cache stays
        // enabled afterwards.
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }

    protected void log(String filename, String function, String description) {
        // Each entry goes into the database through a new DBHandlerLog.
        new DBHandlerLog(this).addLog(filename, function, description);
    }
}
