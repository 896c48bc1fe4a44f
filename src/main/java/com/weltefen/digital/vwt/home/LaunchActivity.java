/*
 * Shows the home screen: a greeting, the walk-equivalent total and per-activity distance and
 * calorie figures, plus buttons that lead to tracking, routes, history, profile, settings, sharing
 * and logout. Each resume starts a real-trail upload through RealTrailUploader; whether or not an
 * upload starts, control ends in fetchVirtualRouteSessionIfRequired, which reads the user's route
 * from the local database or asks the web service for it. The field showRouteSelection carries
 * intent across these asynchronous steps, so only an upload started from the ongoing-travel button
 * can end by opening route selection.
 */
package com.weltefen.digital.vwt.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.dbhandler.DBHandlerRealTrailCache;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUser;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUserRoute;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUserStats;
import com.weltefen.digital.vwt.dbhandler.classes.Route;
import com.weltefen.digital.vwt.dbhandler.classes.User;
import com.weltefen.digital.vwt.dbhandler.classes.UserRoute;
import com.weltefen.digital.vwt.dbhandler.classes.UserStats;
import com.weltefen.digital.vwt.profile.ProfileHomeActivity;
import com.weltefen.digital.vwt.report.HistoryPageActivity;
import com.weltefen.digital.vwt.route.NewLocActivity;
import com.weltefen.digital.vwt.route.RouteListActivity;
import com.weltefen.digital.vwt.route.RouteSelectionActivity;
import com.weltefen.digital.vwt.tracking.RealTrailUploader;
import com.weltefen.digital.vwt.tracking.RealTrailUploaderListener;
import com.weltefen.digital.vwt.tracking.TrackingCache;
import com.weltefen.digital.vwt.tracking.TrackingManager;
import com.weltefen.digital.vwt.user.UserCache;
import com.weltefen.digital.vwt.utils.SHUtil;
import com.weltefen.digital.vwt.utils.TraceHelper;
import com.weltefen.digital.vwt.wshandler.WSHandlerUserTravelRoute;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LaunchActivity extends BaseActivity implements WSHandlerUserTravelRoute.WSHandlerUserTravelRouteListener, RealTrailUploaderListener {
    static final String TAG = "LaunchActivity";

    /**
     * Greeting label; it also carries the walk-equivalent total once statistics arrive.
     */
    private TextView txtTotalDistance;

    private TextView txtWalkingDistance;
    private TextView txtWalkingBurnt;
    private TextView txtRunningDistance;
    private TextView txtRunningBurnt;
    private TextView txtCyclingDistance;
    private TextView txtCyclingBurnt;

    /**
     * Set only when the ongoing-travel button starts an upload after a completed route, and
     * cleared on every resume; onUserRouteObtained reads it to decide whether a missing route
     * opens RouteSelectionActivity.
     */
    private boolean showRouteSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        // The completion listener is empty, so the ad request below is built and sent without
        // waiting for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        txtTotalDistance = (TextView) findViewById(R.id.total_distance_txt);

        txtWalkingDistance = (TextView) findViewById(R.id.distance_walking);
        txtWalkingBurnt = (TextView) findViewById(R.id.burnt_walking);
        txtRunningDistance = (TextView) findViewById(R.id.distance_running);
        txtRunningBurnt = (TextView) findViewById(R.id.burnt_running);
        txtCyclingDistance = (TextView) findViewById(R.id.distance_cycling);
        txtCyclingBurnt = (TextView) findViewById(R.id.burnt_cycling);

        // Chooses where ongoing travel leads: an active recording always wins, otherwise the
        // branch follows the route status from getCurrentRouteCompletedStatus.
        Button btnOngoingVirtualTravel = (Button) findViewById(R.id.btn_ongoing_virtual_travel);
        btnOngoingVirtualTravel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingCache trackingCache = new TrackingCache(LaunchActivity.this);
                if (trackingCache.isRecording()) {
                    log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Showing NewLocActivity since Recording is going on.");
                    showNewLocActivity();
                    return;
                }
                // Status 1 is the branch logged as having no user route, 2 as distance beyond the
                // route total, and 0 as an unfinished route; any other value does nothing.
                int routeCompletedStatus = getCurrentRouteCompletedStatus();
                if (routeCompletedStatus == 1) {
                    log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Showing RouteSelectionActivity since No UserRoute found.");
                    showRouteSelectionActivity();
                } else if (routeCompletedStatus == 2) {
                    // The tracking cache is cleared before uploading so the finished route's
                    // recording state is not carried into the next route.
                    trackingCache.clear();
                    log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Distance covered is more than Route's total distance.");
                    if (isConnectedToInternet()) {
                        RealTrailUploader realTrailUploader = RealTrailUploader.getInstance(LaunchActivity.this, LaunchActivity.this);
                        log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Uploading RealTrail data from LaunchActivity (onCreate()).");
                        // When an upload starts, navigation is deferred: onRealTrailsUploaded
                        // calls fetchVirtualRouteSessionIfRequired, and with showRouteSelection
                        // set, a server answer without a route opens route selection.
                        if (realTrailUploader.uploadRealTrails()) {
                            showRouteSelection = true;
                            showProgressDialog("Please wait while loading...");
                        } else {
                            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "*******Showing RouteSelectionActivity. This should tnot happen");
                            showRouteSelectionActivity();
                        }
                    } else {
                        log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "No internet connection, so we are not uploading.");
                        // Without a connection the finished route cannot be synchronised, so the
                        // user stays on this screen; neither dialog button navigates anywhere.
                        new AlertDialog.Builder(LaunchActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle("Alert!")
                                .setMessage("You have completed current route but your data is not synchronized. To proceed further please make sure that you are connected to internet.")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                } else if (routeCompletedStatus == 0){
                    log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Showing NewLocActivity since incomplete UserRoute is found.");
                    showNewLocActivity();
                }
            }
        });

        // Route list and history both need the network, so each checks the connection first and
        // shows a toast instead of opening the screen when offline.
        Button btnVirtualRoutes = (Button) findViewById(R.id.btn_virtual_routes);
        btnVirtualRoutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConnectedToInternet()) {
                    Intent newIntent = new Intent(LaunchActivity.this, RouteListActivity.class);
                    startActivity(newIntent);
                } else {
                    Toast.makeText(LaunchActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        Button btnHistoryReal = (Button) findViewById(R.id.btn_history_real);
        btnHistoryReal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConnectedToInternet()) {
                    Intent newIntent = new Intent(LaunchActivity.this, HistoryPageActivity.class);
                    startActivity(newIntent);
                } else {
                    Toast.makeText(LaunchActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        Button btnShare = (Button) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShare();
            }
        });

        Button btnLogout = (Button) findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogout();
            }
        });

        Button btnProfile = (Button) findViewById(R.id.btn_profile);
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(LaunchActivity.this, ProfileHomeActivity.class);
                startActivity(newIntent);
            }
        });

        Button btnSettings = (Button) findViewById(R.id.btn_settings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(LaunchActivity.this, SetupActivity.class);
                startActivity(newIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All labels show a placeholder until statistics arrive from the local database or the
        // server.
        txtTotalDistance.setText("Loading...");
        txtWalkingDistance.setText("Loading...");
        txtWalkingBurnt.setText("Loading...");
        txtRunningDistance.setText("Loading...");
        txtRunningBurnt.setText("Loading...");
        txtCyclingDistance.setText("Loading...");
        txtCyclingBurnt.setText("Loading...");

        // The greeting is set at once from the local user; updateStatistics later replaces it with
        // the fuller text.
        User user = DBHandlerUser.getLoggedInUser(this);
        if (user != null) {
            String fullName = user.fullName;
            txtTotalDistance.setText("Hello! " + fullName);
        }

        boolean isWalkingServiceRunning = TrackingManager.isTrackingServiceRunning(this);

        // With no tracking service running, no trail can still be recording, so every cached trail
        // is marked completed before the upload reads them.
        if (!isWalkingServiceRunning) {
            DBHandlerRealTrailCache realTrailCache = new DBHandlerRealTrailCache(this);
            realTrailCache.markAllAsCompleted();
        }

        RealTrailUploader realTrailUploader = RealTrailUploader.getInstance(this, this);
        log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Uploading tracking data from LaunchActivity(onResume).");
        // Reset here so an upload started by this resume does not open route selection when its
        // answer holds no route.
        showRouteSelection = false;
        // A false result means no upload started and no callback will come, so the route session
        // is fetched directly; otherwise onRealTrailsUploaded fetches it after the upload.
        if (!realTrailUploader.uploadRealTrails()) {
            fetchVirtualRouteSessionIfRequired();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    private void onLogout() {
        try {
            // Logout is refused while tracking runs, because clearing the user and caches would
            // discard the unsaved walk; the dialog's positive button opens NewLocActivity instead.
            boolean isWalkingServiceRunning = TrackingManager.isTrackingServiceRunning(this);
            if (isWalkingServiceRunning) {
                new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("Alert!")
                        .setMessage("Your walk is not saved. Please save your walk.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent newIntent = new Intent(LaunchActivity.this, NewLocActivity.class);
                                startActivity(newIntent);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {

                // The user id is read before the user row and cache are removed, since it is
                // needed for the removal itself.
                int currentUserId = getLoggedInUserId();
                DBHandlerUser dbHandlerUser = new DBHandlerUser(this);
                dbHandlerUser.removeUser(currentUserId);

                UserCache userCache = new UserCache(this);
                userCache.clear();

                // The profile picture is stored as profile.jpg under the resource path and is
                // deleted so the next user does not see it.
                File profilePic = new File(SHUtil.getResourcePath(this), "profile.jpg");
                if (profilePic.exists()) {
                    profilePic.delete();
                }

                TrackingCache trackingCache = new TrackingCache(this);
                trackingCache.clear();

                // The splash screen starts before this activity finishes, so the app returns to
                // its start flow without the user.
                Intent temp = new Intent(this, SplashScreenActivity.class);
                startActivity(temp);
                this.finish();
            }
        } catch (Exception ex) {
        }
    }

    private void showRouteSelectionActivity() {
        Intent newIntent = new Intent(LaunchActivity.this, RouteSelectionActivity.class);
        startActivity(newIntent);
    }

    private void showNewLocActivity() {
        Intent newIntent = new Intent(LaunchActivity.this, NewLocActivity.class);
        startActivity(newIntent);
    }

    /**
     * Fetches from the server only when no route is stored locally; the answer comes back through
     * onUserRouteObtained, where the progress dialog is hidden.
     */
    private void fetchVirtualRouteSessionIfRequired() {
        DBHandlerUserRoute dbHandlerUserRoute = new DBHandlerUserRoute(this);
        UserRoute userRoute = dbHandlerUserRoute.getUserRouteForUser(getLoggedInUserId());

        if (userRoute == null) {
            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "No userRoute found.");
            WSHandlerUserTravelRoute wsHandlerUserTravelRoute = new WSHandlerUserTravelRoute(this);
            wsHandlerUserTravelRoute.addUserTravelRouteListener(this);
            showProgressDialog();
            wsHandlerUserTravelRoute.fetchUserRouteDetails(null, getLoggedInUserId());
        } else {
            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "One userRoute found.");
            // The dialog may still be open from the ongoing-travel button when this runs after an
            // upload, so it is hidden on the local path too.
            hideProgressDialog();
            DBHandlerUser dbHandlerUser = new DBHandlerUser(this);
            User user = dbHandlerUser.getUser(getLoggedInUserId());
            DBHandlerUserStats dbHandlerUserStats = new DBHandlerUserStats(this);
            UserStats userStats = dbHandlerUserStats.getUserStats(getLoggedInUserId());
            // Statistics on this path come from the local User and UserStats rows, not from the
            // network.
            updateStatistics(user.walkEquivalent, userStats);
        }
    }

    @Override
    public void onUserRouteObtained(int errorCode, UserRoute userRoute, Route route, double walkEquivalent, UserStats userStats, String jsonString, VolleyError error) {
        // An errorCode of 0 means success; statistics are updated even when the server returns no
        // route, so the labels leave their placeholder either way.
        if (errorCode == 0) {
            Log.e(TAG, "Response:" + jsonString);
            hideProgressDialog();
            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Inside onUserRouteObtained.");
            updateStatistics(walkEquivalent, userStats);
            if (userRoute == null) {
                log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "userRoute is null.");
                if (showRouteSelection) {
                    log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Showing Route Selection Activity.");
                    showRouteSelectionActivity();
                } else {
                    log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Not showing Route Selection Activity.");
                }

                return;
            }

            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "userRoute is NOT null.");

            // The route and its user-route record are passed to the base class before the method
            // ends; nothing here navigates when a route exists.
            updateUserRoute(userRoute);
            updateRoute(route);
        } else {
            Log.e(TAG, "errorCode:" + errorCode);
            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Error in retrieving userRoute: Errorcode:" + errorCode + ", response:" + jsonString);
            if (error != null) {
                Log.e(TAG, error.toString());
            }
            // On failure the dialog is hidden and the labels keep whatever they showed, often the
            // placeholder.
            hideProgressDialog();
        }
    }

    private void updateStatistics(double walkEquivalent, UserStats userStats) {
        User user = DBHandlerUser.getLoggedInUser(this);
        // An answer that arrives after logout has no user to show.
        if (user == null) return;
        String fullName = user.fullName;
        // Distances arrive in metres and are divided by 1000 for kilometres; 7500 gives "7.50 KM".
        // String.format follows the default locale, so the decimal separator can be a comma.
        txtTotalDistance.setText("Hello! " + fullName + "\nWalk Equivalent: " + String.format("%.2f", walkEquivalent/1000) + " KM");

        // A missing stats object is replaced by a fresh UserStats so every label is still
        // overwritten.
        if (userStats == null) {
            userStats = new UserStats();
        }

        // Calories are computed from the distances before the calorie fields are read, so this
        // call must stay ahead of the setText lines; 7500 m of walking shows as " 7.5 KM".
        userStats.calculateCaloriesBurnt();
        txtWalkingDistance.setText(String.format(" %.1f KM", userStats.walkingDistance/1000));
        txtWalkingBurnt.setText(String.format("%.1f KCals", userStats.walkingCaloriesBurnt));
        txtRunningDistance.setText(String.format(" %.1f KM", userStats.runningDistance/1000));
        txtRunningBurnt.setText(String.format("%.1f KCals", userStats.runningCaloriesBurnt));
        txtCyclingDistance.setText(String.format(" %.1f KM", userStats.cyclingDistance/1000));
        txtCyclingBurnt.setText(String.format("%.1f KCals", userStats.cyclingCaloriesBurnt));
    }

    /**
     * Required by the web-service listener interface; this screen takes no action on route lists.
     */
    @Override
    public void onUserRouteListObtained(int errorCode, List<UserRoute> userRouteList, String jsonString, VolleyError error) {

    }

    /**
     * Interface callback with no effect on this screen.
     */
    @Override
    public void onRouteStarted(int errorCode, UserRoute userRoute, Route route, String jsonString, VolleyError error) {

    }

    /**
     * Runs whatever the upload's outcome, since every parameter is ignored; it continues the
     * resume or button flow by loading the route session.
     */
    @Override
    public void onRealTrailsUploaded(int errorCode, JSONArray realTrailCacheIdArray, double distanceCovered, int status, JSONObject userTracking, VolleyError error) {
        fetchVirtualRouteSessionIfRequired();
    }

    /**
     * Interface callback with no effect here.
     */
    @Override
    public void onTotalDistanceCoveredObtained(int errorCode, double totalDistanceCovered, String jsonString, VolleyError error) {

    }
}
