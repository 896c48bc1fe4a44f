/*
 * Runs at app start: it may clear the logged-in user when the stored database version is 0,
 * repairs the database, then requests storage and location permissions before continuing. Once
 * allowed, processInitialSetup tries to upload pending trail data; with none pending it moves on
 * at once, otherwise it shows a progress dialog and waits for onRealTrailsUploaded. moveOn waits a
 * short delay, then opens the password change, login, tracking or launch screen depending on the
 * cached login, the stored user and whether the tracking service runs.
 */
package com.weltefen.digital.vwt.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.dbhandler.DBHandlerDBVersion;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUser;
import com.weltefen.digital.vwt.dbhandler.DBHelper;
import com.weltefen.digital.vwt.dbhandler.classes.User;
import com.weltefen.digital.vwt.login.LoginActivity;
import com.weltefen.digital.vwt.profile.ChangePasswordActivity;
import com.weltefen.digital.vwt.route.NewLocActivity;
import com.weltefen.digital.vwt.tracking.RealTrailUploader;
import com.weltefen.digital.vwt.tracking.RealTrailUploaderListener;
import com.weltefen.digital.vwt.tracking.TrackingCache;
import com.weltefen.digital.vwt.tracking.TrackingManager;
import com.weltefen.digital.vwt.user.UserCache;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreenActivity extends BaseActivity implements RealTrailUploaderListener {

    /**
     * Delay used by moveOn before the next screen opens.
     */
    private static int SPLASH_TIME_OUT = 500;  // milliseconds

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        DBHandlerDBVersion dbv = new DBHandlerDBVersion(this);
        int dbVersion = dbv.getDBVersion();
        // A stored version of 0 removes the logged-in user's record and empties both caches before
        // the database is repaired.
        if(dbVersion == 0) {
            logout();
        }

        DBHelper.fixDB(this);

        // Its result, code 101, calls processInitialSetup whether or not the permission was
        // granted, so setup waits for it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            return;
        }

        // Reached only when storage is already granted; the result for code 102 is handled in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 102);
        } else {
            processInitialSetup();
        }
    }

    private void logout() {
        // Deletes the user row matching the current logged-in id, then empties the user and
        // tracking caches.
        int userSeqId = getLoggedInUserId();

        DBHandlerUser dbHandlerUser = new DBHandlerUser(this);
        dbHandlerUser.removeUser(userSeqId);

        UserCache userCache = new UserCache(this);
        userCache.clear();

        TrackingCache trackingCache = new TrackingCache(this);
        trackingCache.clear();
    }

    private void processInitialSetup() {
        // Passes this activity, which implements the uploader's listener interface, so
        // onRealTrailsUploaded is where a pending upload resumes the flow.
        RealTrailUploader realTrailUploader = RealTrailUploader.getInstance(this, this);
        // True means uploads are pending and the flow resumes in the callback; false means there
        // is nothing to wait for.
        boolean pendingRealTrails = realTrailUploader.uploadRealTrails();
        if (!pendingRealTrails) {
            moveOn();
        } else {
            showProgressDialog("Please wait while loading...");
        }
    }

    private void moveOn() {
        // The Handler runs the Runnable on the looper of the thread that called moveOn, after
        // SPLASH_TIME_OUT.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This method will be executed once the timer is over
                boolean loginRequired = false;
                // Login is required unless the cache says logged in and a stored user also exists;
                // e.g. logged in with no user row still goes to LoginActivity.
                if (UserCache.isLoggedIn(SplashScreenActivity.this)) {
                    User user = DBHandlerUser.getLoggedInUser(SplashScreenActivity.this);
                    if (user != null) {
                        // status 10: password must be changed first
                        if (user.status == 10) {
                            Intent intent = new Intent(SplashScreenActivity.this, ChangePasswordActivity.class);
                            intent.putExtra("from_splash", true);
                            startActivity(intent);
                            finish();
                            return;
                        } else {
                            loginRequired = false;
                        }
                    } else {
                        loginRequired = true;
                    }
                } else {
                    loginRequired = true;
                }
                if (loginRequired) {
                    Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    // A running tracking service reopens the tracking screen; otherwise the launch
                    // screen opens. Either way the splash finishes, so Back does not return to it.
                    boolean trackingAlive = TrackingManager.isTrackingServiceRunning(SplashScreenActivity.this);
                    if (trackingAlive) {
                        Intent newLocActivity = new Intent(SplashScreenActivity.this, NewLocActivity.class);
                        startActivity(newLocActivity);
                    } else {
                        Intent launch = new Intent(SplashScreenActivity.this, LaunchActivity.class);
                        startActivity(launch);
                    }
                    finish();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The storage result runs setup regardless of the grant, without asking for location on
        // this path.
        if (requestCode == 101) {
            processInitialSetup();
        } else if (requestCode == 102) {
            // An empty result, as when the request is interrupted, goes to the superclass and
            // setup does not continue.
            if (grantResults.length == 0) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
            // Only the first entry, fine location, decides; a denial shows an alert whose button
            // just dismisses it, leaving this screen in place.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                processInitialSetup();
            } else {
                new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("Alert!")
                        .setMessage("The app can not continue unless you grant location access. Please go to Settings and grant permission.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRealTrailsUploaded(int errorCode, JSONArray realTrailCacheIdArray, double distanceCovered, int status, JSONObject userTracking, VolleyError error) {
        // Moves on whatever errorCode or error the upload reports; the other values are not used
        // here.
        hideProgressDialog();
        moveOn();
    }
}
