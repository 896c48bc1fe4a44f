/*
 * Runs the live tracking screen for a virtual route. It shows a Google map, starts and stops a
 * tracking session, and displays the distance, duration and derived figures while the session
 * runs. Locations are gathered by TrackingManager into its static locationsTracked list and
 * announced through local broadcasts, which trackingServiceBroadcastReceiver turns into map
 * redraws and text updates while the activity is resumed. Starting a session requests the
 * foreground service, inserts a RealTrailCache row and then starts TrackingManager. Stopping marks
 * that row complete and ends tracking, either after the Stop button and a trail name dialog or
 * when stored distances reach the route total. The recording flag and distanceCoveredFromDB are
 * the state these paths share, and a finished route makes Start upload cached trails and lead to
 * route selection instead.
 */
package com.weltefen.digital.vwt.route;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseFragmentActivity;
import com.weltefen.digital.vwt.dbhandler.DBHandlerRealTrailCache;
import com.weltefen.digital.vwt.dbhandler.DBHandlerRoute;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUser;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUserRoute;
import com.weltefen.digital.vwt.dbhandler.classes.RealTrailCache;
import com.weltefen.digital.vwt.dbhandler.classes.Route;
import com.weltefen.digital.vwt.dbhandler.classes.UserRoute;
import com.weltefen.digital.vwt.dbhandler.classes.UserStats;
import com.weltefen.digital.vwt.home.SetupCache;
import com.weltefen.digital.vwt.tracking.ForegroundService;
import com.weltefen.digital.vwt.tracking.RealTrailUploader;
import com.weltefen.digital.vwt.tracking.RealTrailUploaderListener;
import com.weltefen.digital.vwt.tracking.TTSHelper;
import com.weltefen.digital.vwt.tracking.TrackingCache;
import com.weltefen.digital.vwt.tracking.TrackingManager;
import com.weltefen.digital.vwt.utils.MapHelper;
import com.weltefen.digital.vwt.utils.MapSettings;
import com.weltefen.digital.vwt.utils.SHUtil;
import com.weltefen.digital.vwt.utils.TraceHelper;
import com.weltefen.digital.vwt.virtual.VirtualRoutesActivity;
import com.weltefen.digital.vwt.wshandler.WSHandlerUserTravelRoute;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewLocActivity extends BaseFragmentActivity implements LocationListener, RealTrailUploaderListener,
        WSHandlerUserTravelRoute.WSHandlerUserTravelRouteListener, RouteSelectionActivity.RouteSelectionListener, View.OnClickListener {

    private static final String TAG = "NewLocActivity";

    private Button btnStart;
    private Button btnStop;
    private Button btnCamera;
    private Button btnMusic;
    private GoogleMap googleMap;
    private TextView txtDistanceCovered;
    private TextView txtDuration;
    private TextView txtCalorieBurnt;
    private TextView txtCO2;
    private TextView txtExtraLife;
    private TextView txtHealth;
    private TextView txtFuel;
    private ImageButton btnMapType;
    private TextView txtRouteName;
    private Button btnStopAudio;

    /**
     * The order of these labels must match the map type constants. showMapTypeSelectorDialog uses
     * getMapType() - 1 as the checked index, so NORMAL (1) maps to 0 "Map" and HYBRID (4) maps to
     * 3 "Hybrid". Its click switch maps the index back the same way.
     */
    private static final CharSequence[] MAP_TYPE_ITEMS =
            {"Map", "Satellite", "Terrain", "Hybrid"};

    // Activity request codes
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 101;
    /**
     * Request code for the runtime CAMERA permission. onRequestPermissionsResult opens the camera
     * only for this code, while CAMERA_CAPTURE_IMAGE_REQUEST_CODE identifies the capture result in
     * onActivityResult.
     */
    private static final int CAMERA_REQUEST_CODE = 100;

    /**
     * Target file for the camera app, set in openCamera and read in launchUploadActivity after the
     * capture returns. It is saved and restored with the instance state because the activity may
     * be recreated while the camera app is in front.
     */
    private File capturedImageFile = null;
    private Uri fileUri; // file url to store image

    /**
     * Updated only from broadcasts with result code 1007 and shown as formatted duration text.
     */
    private long trackingServiceRunningDuration = 0; // time in seconds

    /**
     * Distance already stored on the user's route row. It is loaded in onCreate and reset to 0 in
     * onRouteSelected, and finishIfRouteCompleted adds it to the trail cache total to decide
     * whether the route is done.
     */
    private double distanceCoveredFromDB = 0;

    /**
     * True while this screen should treat incoming locations as part of a session. It is restored
     * from TrackingCache in onCreate, set by startTracking, and cleared by the Stop confirmation
     * and by route completion. The broadcast receiver draws the route only while it is true.
     */
    private boolean recording = false;

    /**
     * Index chosen in the travel mode dialog: 0 walking, 1 running, 2 cycling. It is passed to
     * TrackingManager and to the RealTrailCache row, and it picks the burn rate in
     * calculateCaloriesBurnt.
     */
    private int selectedTravelMode = 0;

    /**
     * Set only when Start triggered an upload of trails for a finished route. onUserRouteObtained
     * then opens route selection if the server returns no user route, and onStartTapped resets the
     * flag on each tap.
     */
    boolean showRouteSelection = false;

    /**
     * Layout of the trail name dialog. setupFeelingButtons and deselectAllFeelingButtons look up
     * the five feeling images inside it, so they must run only after showTrailNameDialog has
     * inflated it.
     */
    private View feelingViewInflated;

    /**
     * Feeling value from 1 to 5, taken from the last tapped feeling image and saved on the trail
     * when the name dialog is confirmed. It stays 3 if none is tapped.
     */
    private int selectedFeeling = 3;

    /**
     * Wires the views and buttons, restores the recording state and the stored route distance, and
     * configures the map only when Google Play Services are available. The camera, music and
     * stop-audio buttons start hidden; tracking and the audio broadcast show them later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_loc);

        Log.e(TAG, "Inside onCreate() of NewLocActivity");
        log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Inside onCreate() of NewLocActivity.");
        // A stored zoom of 0 means none has been saved yet. showUserPosition builds its camera
        // position from this value, and zoom 0 would show the whole world.
        if (MapSettings.getMapZoom(this) == 0) {
            // Default Zoom
            MapSettings.setMapZoom(this, 15);
        }
        // recording is read from the persisted cache so that a screen reopened during a session
        // keeps handling broadcasts as part of that session.
        TrackingCache trackingCache = new TrackingCache(this);
        recording = trackingCache.isRecording();

        btnStart = (Button) findViewById(R.id.start);
        btnStop = (Button) findViewById(R.id.stop);
        txtRouteName = (TextView) findViewById(R.id.route_name);
        txtDistanceCovered = (TextView) findViewById(R.id.distance_covered);
        btnMapType = (ImageButton) findViewById(R.id.maptypebtn);
        txtDuration = (TextView) findViewById(R.id.duration);

        txtCalorieBurnt = (TextView) findViewById(R.id.calorie_burnt);

        txtCO2 = (TextView) findViewById(R.id.txtCO2);

        txtHealth = (TextView) findViewById(R.id.txtHealth);

        txtExtraLife = (TextView) findViewById(R.id.txtExtraLife);

        txtFuel = (TextView) findViewById(R.id.txtFuel);

        // Without a user route, distanceCoveredFromDB keeps its initial 0.
        UserRoute userRoute = new DBHandlerUserRoute(this).getUserRouteForUser(getLoggedInUserId());

        if (userRoute != null) {
            distanceCoveredFromDB = userRoute.getDistanceCovered();
        }

        Route selectedRoute = DBHandlerRoute.getSelectedRoute(this);
        if (selectedRoute != null) {
            txtRouteName.setText(selectedRoute.routename);
        }

        // Set by RouteSelectionActivity right after a new route is started.
        if (getIntent().getBooleanExtra("play_intro", false)) {
            playNewRouteAudio();
        }

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartTapped();
            }
        });

        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStopTapped();
            }
        });

        Button btnMap = (Button) findViewById(R.id.tomap);

        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the virtual routes screen needs a connection, and offline the tap does
                // nothing. finish() closes this screen after the virtual routes screen is started.
                if (isConnectedToInternet()) {
                    Intent intent = new Intent(NewLocActivity.this, VirtualRoutesActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });

        // Getting status
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        // Showing status
        if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available

            // If Play Services are missing, only the library's error dialog is shown and
            // configureGoogleMap is never called. googleMap then stays null, and the map code
            // below skips its work.
            int requestCode = 10;
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, status,
                    requestCode);
            dialog.show();

        } else { // Google Play Services are available
            configureGoogleMap();
        }

        // Map type ImageButton Listener

        btnMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showMapTypeSelectorDialog reads googleMap without a check, so this button does
                // nothing until the map is ready.
                if (googleMap != null) {
                    showMapTypeSelectorDialog();
                }
            }
        });


        btnCamera = (Button) findViewById(R.id.camera);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // On a tap without the permission, the request is made and the camera opens from
                // onRequestPermissionsResult once it is granted. With the permission already held,
                // the camera opens at once.
                if (ContextCompat.checkSelfPermission(NewLocActivity.this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {

                    ActivityCompat.requestPermissions(NewLocActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            CAMERA_REQUEST_CODE);
                } else {
                    openCamera();
                }
            }
        });

        // The camera and music buttons appear only during a session. startTracking shows them, and
        // both Stop and route completion hide them again.
        btnCamera.setVisibility(View.GONE);

        btnMusic = (Button) findViewById(R.id.music);

        btnMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // makeMainSelectorActivity asks for the main activity of an app in the music
                    // category. If no app can handle it, startActivity throws and a toast is shown
                    // instead.
                    Intent sIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
                            Intent.CATEGORY_APP_MUSIC);
                    startActivity(sIntent);
                } catch (Exception ex) {
                    Toast.makeText(NewLocActivity.this, "No music player", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnMusic.setVisibility(View.GONE);

        btnStopAudio = (Button) findViewById(R.id.stop_audio);

        btnStopAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the current speech, whether it is the route intro or the completion
                // message. The button is then hidden until another 2021 broadcast shows it.
                TTSHelper ttsHelper = TTSHelper.getInstance(NewLocActivity.this);
                if (ttsHelper != null) {
                    ttsHelper.stopTTS();
                }
                btnStopAudio.setVisibility(View.GONE);
            }
        });

        // Shown only when the tracking broadcast arrives with result code 2021.
        btnStopAudio.setVisibility(View.GONE);
    }


    /**
     * Registers for tracking broadcasts. During a session it also redraws what was tracked while
     * the screen was in the background, since the receiver is unregistered while paused.
     */
    protected void onResume() {
        Log.e(TAG, "Inside onResume() of NewLocActivity");
        log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Inside onResume().");
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so map and text updates
        // only run while the activity is in the foreground.
        IntentFilter intentFilter = new IntentFilter("com.weltefen.digital.vwt.services.TrackingManager");
        LocalBroadcastManager.getInstance(this).registerReceiver(trackingServiceBroadcastReceiver, intentFilter);

        if (recording) {
            // Reads the static list held by TrackingManager directly; its last element is the
            // newest position.
            ArrayList<Location> locationsTracked = TrackingManager.locationsTracked;
            if (locationsTracked != null && locationsTracked.size() > 0) {

                if (googleMap != null) {
                    // Clearing first removes old markers and polylines, since showUserPosition and
                    // drawRouteForCurrentSession add new ones on every call.
                    googleMap.clear();
                }
                Location currentLocation = locationsTracked.get(locationsTracked.size() - 1);
                showUserPosition(currentLocation);

                double distanceCoveredNow = TrackingManager.calculateDistanceCovered();
                log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "distanceCoveredNow=" + distanceCoveredNow);

                // If distance is 0, then it is the initial position, not yet moved, so we need not draw the route.
                if (distanceCoveredNow == 0) {
                    // Don't draw this on UI without change in location
                    return;
                }
                // Passing true fits the camera to all tracked points; the list has at least one
                // point here, which LatLngBounds.Builder.build() needs. The distance is then
                // divided by 1000 for the km label, so 1234.5 gives "1.23km".
                drawRouteForCurrentSession(true);

                // Update TextViews
                txtDistanceCovered.setText(String.format("%.2f", distanceCoveredNow / 1000) + "km");
            }
        }
    }


    @Override
    protected void onPause() {
        Log.e(TAG, "Inside onPause() of NewLocActivity");
        log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Inside onPause().");
        super.onPause();
        // Pairs with the registration in onResume, so a paused screen receives no tracking
        // broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(trackingServiceBroadcastReceiver);
    }


    @Override
    protected void onDestroy() {
        Log.e(TAG, "Inside onDestroy() of NewLocActivity");
        log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Inside onDestroy().");
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Inside onStart() of NewLocActivity.");
    }

    @Override
    protected void onStop() {
        super.onStop();
        log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Inside onStop() of NewLocActivity.");
    }

    /**
     * The map arrives asynchronously. For that reason everything that needs it, including picking
     * up an already running session, is started from onMapReady rather than from onCreate.
     */
    private void configureGoogleMap() {

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                // Restores the map type the user last picked in showMapTypeSelectorDialog.
                googleMap.setMapType(MapSettings.getMapType(NewLocActivity.this));

                // The permission request is asynchronous: the location layer is enabled here only
                // with the permission, else by the request's answer.
                if (ActivityCompat.checkSelfPermission(NewLocActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(NewLocActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(NewLocActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                } else {
                    googleMap.setMyLocationEnabled(true);
                }

                // A saved zoom below 10 is replaced on the map by zoom 15.
                if (MapSettings.getMapZoom(NewLocActivity.this) < 10) {
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                }

                // Show Zoom buttons
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.getUiSettings().setCompassEnabled(true);

                // Saves every zoom change. showUserPosition builds its camera from the saved zoom,
                // so it keeps whatever zoom the user last chose.
                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition position) {
                        MapSettings.setMapZoom(NewLocActivity.this, position.zoom);
                    }
                });


                // Called last so the map type, zoom and camera listener are in place before any
                // tracked route is drawn.
                configureMapToContinueTracking();
            }
        });
    }


    /**
     * Speaks the welcome only if text-to-speech is available and not already talking, so a running
     * message is not started over. The route name is left empty when no route is selected.
     */
    private void playNewRouteAudio() {
        TTSHelper ttsHelper = TTSHelper.getInstance(this);
        if (ttsHelper == null) {
            return;
        }
        if (!ttsHelper.isSpeaking()) {
            String fullName = DBHandlerUser.getLoggedInUser(this).fullName;

            Route route = DBHandlerRoute.getSelectedRoute(this);

            ttsHelper.speak("Hi " + fullName + ", Welcome. You are about to start " + ((route != null) ? route.routename : "") + " journey. Hope, you will enjoy the virtual journey.Have fun. Best wishes. On behalf of Virtual World Travel Team.");
        }
    }


    /**
     * Shows Stop or Start depending on whether the tracking service is running. When it is
     * running, this also draws the position and route collected so far. It must run after
     * googleMap is set, which onMapReady ensures.
     */
    private void configureMapToContinueTracking() {
        TrackingCache trackingCache = new TrackingCache(this);

        // If tracking service is already running
        final boolean isServiceRunning = TrackingManager.isTrackingServiceRunning(this);
        if (isServiceRunning) {
            Log.e(TAG, "Service is already running. Binding to it.");
            btnStart.setVisibility(View.GONE);
            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Service is already running. Binding to it.");

            // Nothing is drawn until TrackingManager has a location list. processNewTrackingData
            // also returns early while the covered distance is 0.
            if (TrackingManager.locationsTracked != null) {
                if (googleMap != null) {
                    ArrayList<Location> locationsTracked = TrackingManager.locationsTracked;
                    if (locationsTracked != null && locationsTracked.size() > 0) {
                        Location currentLocation = locationsTracked.get(locationsTracked.size() - 1);
                        showUserPosition(currentLocation);
                    }
                    // Besides drawing, this checks route completion, so it can stop tracking at
                    // once if the stored distances already reach the route total.
                    processNewTrackingData();
                }
            }
        } else {
            Log.e(TAG, "Tracking service is not running.");
            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Tracking service is not running.");
            btnStop.setVisibility(View.GONE);

        }

    }


    /**
     * Adds a walker marker at the location and animates the camera there, turned to the location's
     * bearing, at the saved zoom and current tilt. Markers are not removed here, so callers clear
     * the map first.
     */
    private void showUserPosition(Location location) {
        if (googleMap == null) {
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        googleMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_walk)));

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .bearing(location.getBearing())
                .target(latLng)
                .zoom(MapSettings.getMapZoom(this))                   // Sets the saved zoom level
                .tilt(googleMap.getCameraPosition().tilt)                   // Keeps the current camera tilt
                .build();

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }


    private void readCurrentLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        }
    }


    /**
     * Show a dialog to let the user select a map type.
     */
    private void showMapTypeSelectorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("Select Map Type");
        // Map type constants run from 1 (NORMAL) to 4 (HYBRID), so subtracting 1 gives the index
        // into MAP_TYPE_ITEMS. MAP_TYPE_NONE (0) gives -1, which checks no item.
        int curMapTypeIndex = googleMap.getMapType() - 1;


        builder.setSingleChoiceItems(MAP_TYPE_ITEMS, curMapTypeIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case 1:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;

                    case 2:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                    case 3:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    default:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }

                // The saved value is applied by configureGoogleMap the next time the map is set
                // up.
                MapSettings.saveMapType(NewLocActivity.this, googleMap.getMapType()); // Save it the user preference.

                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    //============================================================
    //================= Background Service Management ============
    //============================================================
    public void startForegroundService() {
        // Both start and stop are skipped when the user's setting disallows background running;
        // TrackingManager is still started by startTracking without this service.
        if (!(new SetupCache(this)).isBackgroundRunning()) {
            // This is not allowed as per user preference.
            return;
        }
        Intent startIntent = new Intent(getApplication(), ForegroundService.class);
        // From Android 8.0 (API 26) on, a service meant to run in the foreground is started with
        // startForegroundService; older releases use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplicationContext().startForegroundService(startIntent);
        } else {
            getApplicationContext().startService(startIntent);
        }
    }

    /**
     * Uses the same preference check as startForegroundService.
     */
    public void stopForegroundService() {
        if (!(new SetupCache(this)).isBackgroundRunning()) {
            // This is not allowed as per user preference.
            return;
        }
        Intent stopIntent = new Intent(this, ForegroundService.class);
        stopService(stopIntent);

    }


    /**
     * Checks GPS, then branches on the status from getCurrentRouteCompletedStatus. Only the last
     * branch reaches the travel mode dialog, and that dialog is what actually starts tracking.
     */
    private void onStartTapped() {
        if (!isGPSEnabled()) {
            Toast.makeText(getApplicationContext(), "Either GPS is not enabled or Location Permission is not granted. Can not continue.", Toast.LENGTH_LONG).show();
            return;
        }
        log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "START Tracking button tapped.");
        showRouteSelection = false;
        // 1 means there is no user route yet and 2 means the stored distance has reached the route
        // total. Only any other value goes on to the travel mode dialog.
        int notCompleted = getCurrentRouteCompletedStatus();
        if (notCompleted == 1) {
            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Showing RouteSelectionActivity since No UserRoute found.");
            // Show Route selection activity fragment.
            showRouteSelectionActivity();

        } else if (notCompleted == 2) {
            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Distance covered is more than Route's total distance.");
            if (isConnectedToInternet()) {
                // Upload from Realtrail caches
                RealTrailUploader realTrailUploader = RealTrailUploader.getInstance(this, this);
                log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Uploading RealTrail data from LaunchActivity (onCreate()).");

                // uploadRealTrails reports whether an upload started. If it did, the answer
                // arrives in onRealTrailsUploaded, which fetches the next user route;
                // onUserRouteObtained then hides the progress dialog and, with showRouteSelection
                // set, opens route selection. If it did not, route selection opens directly.
                boolean isUploading = realTrailUploader.uploadRealTrails();
                if (isUploading) {
                    // Route selection is shown from the upload callback.
                    showRouteSelection = true;
                    showProgressDialog("Please wait while loading...");
                } else {
                    // Show Route selection activity fragment.
                    log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "*******Showing RouteSelectionActivity. This should tnot happen");
                    showRouteSelectionActivity();
                }
            } else {
                log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "No internet connection, so we are not uploading.");
                (new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT))
                        .setTitle("Alert!")
                        .setMessage("You have completed current route but your data is not synchronized. To proceed further please make sure that you are connected to internet.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }

        }

        // The map is cleared for every status, including the ones that do not start tracking.
        if (googleMap != null) {
            googleMap.clear();
        }

        // Tracking itself starts only from the dialog's Yes button, through startTracking.
        if (notCompleted != 1 && notCompleted != 2) {
            showTravelModeSelectorDialog();
        }
    }


    /**
     * Single-choice list with Walking checked. Each tap stores its index in selectedTravelMode,
     * and Yes passes that field to startTracking. No, or a touch outside, closes the dialog
     * without starting.
     */
    private void showTravelModeSelectorDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        adb.setTitle("Select Travel Mode");
        CharSequence[] travelModes = {"Walking", "Running", "Cycling"};

        adb.setSingleChoiceItems(travelModes, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedTravelMode = which;
            }
        });

        adb.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startTracking(selectedTravelMode);
                dialogInterface.dismiss();
            }
        });
        adb.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        adb.setIcon(android.R.drawable.ic_dialog_alert);

        final AlertDialog dialog = adb.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * The foreground service is requested first, then the RealTrailCache row is inserted, and only
     * then is TrackingManager created and started, so the row is in the database before tracking
     * begins. Finally the buttons switch to recording mode.
     */
    private void startTracking(int selectedTravelMode) {
        // Start Foreground service or notify it to come in forground, if already running in background.
        startForegroundService();

        // Add current realTrailCache details in local DB
        createRealTrailCache(selectedTravelMode);

        log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Creating and starting tracking service.");

        // processStop, stopTracking and finishIfRouteCompleted fetch this instance again with
        // getTrackingManager, and stopTracking calls releaseTrackingManager after stopping it.
        TrackingManager trackingManager = TrackingManager.createTrackingManager(this);

        trackingManager.startTracking(selectedTravelMode);

        // From now on the broadcast receiver draws the route and checks for completion.
        recording = true;

        btnStart.setVisibility(View.GONE);
        btnStop.setVisibility(View.VISIBLE);

        // For video Recording and music player
        btnCamera.setVisibility(View.VISIBLE);
        btnMusic.setVisibility(View.VISIBLE);

    }


    /**
     * Asks for confirmation. Only Yes clears recording, switches the buttons back and runs
     * processStop; No closes the dialog and tracking continues.
     */
    private void onStopTapped() {
        AlertDialog alertDialog = new AlertDialog.Builder(NewLocActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("Alert!")
                .setMessage("Are sure you want to stop your tracking?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // recording is cleared before processStop. Broadcasts that arrive while
                        // the trail name dialog is open then only move the marker; they no longer
                        // draw the route or check completion.
                        recording = false;
                        btnStop.setVisibility(View.GONE);
                        btnStart.setVisibility(View.VISIBLE);
                        // For video Recording and music player
                        btnCamera.setVisibility(View.GONE);
                        btnMusic.setVisibility(View.GONE);
                        processStop();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    /**
     * Stops processing and marks the session's RealTrailCache row complete. It then either
     * discards a session with too little data, or draws the whole route and asks for a trail name.
     * Without a TrackingManager it returns at once and nothing is marked.
     */
    private void processStop() {
        log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "STOP Tracking button tapped.");
        TrackingManager trackingManager = TrackingManager.getTrackingManager(this);
        if (trackingManager == null) {
            return;
        }
        trackingManager.stopProcessing();
        DBHandlerRealTrailCache dbHandlerRealTrailCache = new DBHandlerRealTrailCache(this);
        RealTrailCache realTrailCache = dbHandlerRealTrailCache.getCurrentRealTrail(getLoggedInUserId());
        // Mark it as completed.
        if(realTrailCache != null) {
            dbHandlerRealTrailCache.markAsCompleted(realTrailCache.getRealTrailId());
            // The trail name dialog saves this object back, so it must carry the flag too.
            realTrailCache.setComplete(1);
        }
        // A session is discarded when there is no list, when it has fewer than two points, or when
        // the covered distance is below 0.1. Two points 0.05 apart, for example, take this branch
        // and the row is removed.
        if (TrackingManager.locationsTracked == null
                || TrackingManager.locationsTracked.size() <= 1
                || TrackingManager.calculateDistanceCovered() < 0.1f) {
            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "There is no Tracking data, so we are simply stopping the tracking service.");

            // Remove this error realTrailCache from the database.
            if(realTrailCache != null) {
                dbHandlerRealTrailCache.removeRealTrailCache(realTrailCache.getRealTrailId());
            }
            // stopTracking releases the manager and the service, and finish closes this screen.
            stopTracking();
            finish();

            return;
        } else {

            // Fits the camera to the whole session before the dialog opens.
            drawRouteForCurrentSession(true);

            // Show a dialog for input of trail name.
            Location firstLocation = TrackingManager.locationsTracked.get(0);
            Location lastLocation = TrackingManager.locationsTracked.get(TrackingManager.locationsTracked.size() - 1);
            // Both ends are non-null here because the list has at least two elements. The dialog
            // stops tracking whichever way it is closed.
            showTrailNameDialog(firstLocation, lastLocation, realTrailCache);
        }
    }


    /**
     * The name field is prefilled from the addresses of the first and last points, and the five
     * feeling images set selectedFeeling. OK saves the name and feeling on the row before stopping
     * tracking; Cancel and Back stop tracking without saving.
     */
    private void showTrailNameDialog(Location firstLocation, Location lastLocation, final RealTrailCache realTrailCache) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against the content view only to get layout parameters; false leaves attaching
        // the view to the dialog's setView.
        feelingViewInflated = inflater.inflate(R.layout.alert_input, (ViewGroup) findViewById(android.R.id.content), false);

        // Set up the input
        final EditText input = (EditText) feelingViewInflated.findViewById(R.id.editText);
        alert.setView(feelingViewInflated);
        String str1 = "";
        if (firstLocation != null) {
            str1 = MapHelper.getAddress(this, firstLocation);
        }
        String str2 = "";
        if (lastLocation != null) {
            str2 = MapHelper.getAddress(this, lastLocation);
        }

        // The field is prefilled if either address is non-empty, giving text such as "A to B".
        // When both are empty, the field keeps the text the layout gives it.
        if ((str1 != null && str1.length() > 0) || (str2 != null && str2.length() > 0)) {
            input.setText(str1 + " " + "to" + " " + str2);
        }

        // Must follow the inflate above, since the feeling images are looked up in
        // feelingViewInflated.
        setupFeelingButtons();


        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String trailName = input.getText().toString();
                // realTrailCache is null when processStop found no current row. The typed name is
                // then dropped, but tracking still stops.
                if (realTrailCache != null) {
                    realTrailCache.trailName = trailName;
                    realTrailCache.setFeelings(selectedFeeling);

                    // Update in the local database realTrailCache.
                    DBHandlerRealTrailCache dbHandlerRealTrailCache = new DBHandlerRealTrailCache(NewLocActivity.this);
                    dbHandlerRealTrailCache.editRealTrailCache(realTrailCache);
                }

                // Stop tracking.
                stopTracking();

                dialog.dismiss();
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled. But still the tracking service will stop. Dismissed, not cancelled, so
                // the cancel listener does not stop it a second time.
                stopTracking();
                dialog.dismiss();
            }
        });

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Back button pressed on the dialog.
                stopTracking();
                dialogInterface.cancel();
            }
        });

        final AlertDialog dialog = alert.show();
    }


    /**
     * Sends taps on all five feeling images to this activity's onClick.
     */
    private void setupFeelingButtons() {
        ImageView feelingsBtn1 = (ImageView) feelingViewInflated.findViewById(R.id.feelingsBtn1);
        feelingsBtn1.setOnClickListener(this);

        ImageView feelingsBtn2 = (ImageView) feelingViewInflated.findViewById(R.id.feelingsBtn2);
        feelingsBtn2.setOnClickListener(this);

        ImageView feelingsBtn3 = (ImageView) feelingViewInflated.findViewById(R.id.feelingsBtn3);
        feelingsBtn3.setOnClickListener(this);

        ImageView feelingsBtn4 = (ImageView) feelingViewInflated.findViewById(R.id.feelingsBtn4);
        feelingsBtn4.setOnClickListener(this);

        ImageView feelingsBtn5 = (ImageView) feelingViewInflated.findViewById(R.id.feelingsBtn5);
        feelingsBtn5.setOnClickListener(this);
    }


    /**
     * Sets each of the five images to its grey icon, so that onClick can then color only the
     * tapped one.
     */
    private void deselectAllFeelingButtons() {
        ImageView feelingsBtn1 = (ImageView) feelingViewInflated.findViewById(R.id.feelingsBtn1);
        feelingsBtn1.setImageResource(R.drawable.icon_feelings_1_grey);

        ImageView feelingsBtn2 = (ImageView) feelingViewInflated.findViewById(R.id.feelingsBtn2);
        feelingsBtn2.setImageResource(R.drawable.icon_feelings_2_grey);

        ImageView feelingsBtn3 = (ImageView) feelingViewInflated.findViewById(R.id.feelingsBtn3);
        feelingsBtn3.setImageResource(R.drawable.icon_feelings_3_grey);

        ImageView feelingsBtn4 = (ImageView) feelingViewInflated.findViewById(R.id.feelingsBtn4);
        feelingsBtn4.setImageResource(R.drawable.icon_feelings_4_grey);

        ImageView feelingsBtn5 = (ImageView) feelingViewInflated.findViewById(R.id.feelingsBtn5);
        feelingsBtn5.setImageResource(R.drawable.icon_feelings_5_grey);
    }


    /**
     * Handles only the five feeling images. For the tapped one it greys all five, shows its
     * colored icon and stores its number from 1 to 5 in selectedFeeling; other views are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.feelingsBtn1) {
            deselectAllFeelingButtons();
            ImageView feeling = (ImageView) view;
            feeling.setImageResource(R.drawable.icon_feelings_1);
            selectedFeeling = 1;
        } else if (view.getId() == R.id.feelingsBtn2) {
            deselectAllFeelingButtons();
            ImageView feeling = (ImageView) view;
            feeling.setImageResource(R.drawable.icon_feelings_2);
            selectedFeeling = 2;
        } else if (view.getId() == R.id.feelingsBtn3) {
            deselectAllFeelingButtons();
            ImageView feeling = (ImageView) view;
            feeling.setImageResource(R.drawable.icon_feelings_3);
            selectedFeeling = 3;
        } else if (view.getId() == R.id.feelingsBtn4) {
            deselectAllFeelingButtons();
            ImageView feeling = (ImageView) view;
            feeling.setImageResource(R.drawable.icon_feelings_4);
            selectedFeeling = 4;
        } else if (view.getId() == R.id.feelingsBtn5) {
            deselectAllFeelingButtons();
            ImageView feeling = (ImageView) view;
            feeling.setImageResource(R.drawable.icon_feelings_5);
            selectedFeeling = 5;
        }
    }

    /**
     * Ends the session by stopping and releasing TrackingManager and stopping the foreground
     * service, then always offers to share. A missing manager is only logged; the release and the
     * service stop still run.
     */
    private void stopTracking() {
        log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Stopping Tracking service");
        TrackingManager trackingManager = TrackingManager.getTrackingManager(this);
        if (trackingManager != null) {
            trackingManager.stopTracking();
        } else {
            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Cannot stop tracking service as trackingService bounded is null");
            Log.e(TAG, "Cannot stop tracking service as trackingService bounded is null.");
        }
        TrackingManager.releaseTrackingManager();
        stopForegroundService();
        share();

    }


    /**
     * Yes calls onShare, which captures and shares a screenshot; No just closes the dialog.
     */
    private void share() {
        //Show alert dialog
        (new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT))
                .setTitle("Share")
                .setMessage("Do you want to share your current trail with others?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onShare();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    /**
     * Captures only the map through GoogleMap.snapshot, whose callback runs later with the bitmap,
     * then saves and shares it the same way onShare does. googleMap must be set, since it is used
     * here without a null check.
     */
    protected void snapShot() {

        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            Bitmap bitmap;

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                bitmap = snapshot;
                try {
                    final String dir = SHUtil.getTempPath(NewLocActivity.this);
                    // The temp directory is emptied first so only the new screenshot.png is in it.
                    // The path joins dir and the file name directly, so getTempPath must return a
                    // path ending in a separator.
                    SHUtil.removeDirectoryContents(dir);
                    final File file = new File(dir + "screenshot.png");

                    SHUtil.saveImage(bitmap, file);
                    SHUtil.share(file, NewLocActivity.this);
                } catch (final Exception e) {
                    e.printStackTrace();
                    Toast.makeText(NewLocActivity.this, "Not Capture",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        googleMap.snapshot(callback);
    }


    /**
     * Shares a screenshot of the whole window. It requires a connection and reports any failure
     * with a toast instead of throwing.
     */
    protected void onShare() {
        if (isConnectedToInternet()) {
            try {
                final String dir = SHUtil.getTempPath(NewLocActivity.this);
                SHUtil.removeDirectoryContents(dir);
                final Bitmap bitmap = takeScreenshot();
                final File file = new File(dir + "screenshot.png");

                SHUtil.saveImage(bitmap, file);
                SHUtil.share(file, NewLocActivity.this);
            } catch (final Exception e) {
                log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Exception while sharing: " + e.toString());
                Toast.makeText(this, "Unable to share the screenshot", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Enables the root view's drawing cache and returns its bitmap; the cache stays enabled
     * afterwards.
     */
    protected Bitmap takeScreenshot() {
        View rootView = findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }


    /**
     * BroadcastReceiver to receive messages from the tracking service.
     */
    private BroadcastReceiver trackingServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing resultCode reads as 0, which matches no branch. RESULT_OK carries a
            // location, 1155 only shows a toast that tracking stopped, 1007 carries the elapsed
            // seconds, and 2021 shows the stop-audio button.
            int resultCode = intent.getIntExtra("resultCode", 0);

            if (resultCode == RESULT_OK) {
                log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "New location received as broadcast message.");

                Location location = (Location) intent.getExtras().get("resultValue");

                // Clearing before drawing keeps a single marker and polyline on the map. The route
                // is redrawn only while recording, but the marker always moves to the new
                // location.
                if (googleMap != null) {
                    googleMap.clear();
                }
                // Process only if we are recording
                if (recording) {
                    processNewTrackingData();
                } else {
                    log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "New location: Not processed as 'recording' flag is off.");
                }
                showUserPosition(location);
            } else if (resultCode == 1155) {
                Toast.makeText(getApplicationContext(), "Tracking stopped due to unavailability of location!", Toast.LENGTH_LONG).show();
                log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Tracking stopped due to unavailability of location.");

            } else if (resultCode == 1007) {
                // Each 1007 message recomputes all figures from the current distance. For 10 km
                // walking this gives "450 KCals", "2.5 Kg CO2", "140 H$", "3.0 H EL" and "0.9 lit
                // diesel".
                long duration = intent.getLongExtra("timeValue", 0);
                trackingServiceRunningDuration = duration;
                txtDuration.setText(SHUtil.formatSeconds(trackingServiceRunningDuration));

                // Show the calorie count at this time.
                double distanceCoveredNow = TrackingManager.calculateDistanceCovered();
                double distanceKms = distanceCoveredNow / 1000;
                int caloriesBurnt = calculateCaloriesBurnt(distanceKms);

                txtCalorieBurnt.setText(caloriesBurnt + " KCals");

                txtCO2.setText(String.format("%.1f", (0.2456f * distanceKms)) + " Kg CO2");
                txtHealth.setText((int)(14*distanceKms) + " H$");
                txtExtraLife.setText(String.format("%.1f", (0.3f*distanceKms)) + " H EL");
                txtFuel.setText(String.format("%.1f", (0.09091f*distanceKms)) + " lit diesel");

            } else if (resultCode == 2021) {
                btnStopAudio.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Multiplies kilometres by a per-mode rate and truncates the result. For 5 km this gives 225
     * walking, 310 running (62.11 × 5 = 310.55) and 140 cycling (28.15 × 5 = 140.75). Mode 0, and
     * any value other than 1 or 2, uses the walking rate.
     */
    private int calculateCaloriesBurnt(double distanceKms) {
        float burnRate = 45.0f; // kilo calories burnt per km
        if (selectedTravelMode == 2) {
            // Cycling
            burnRate = 28.15f;
        } else if (selectedTravelMode == 1) {
            // Running
            burnRate = 62.11f;
        }

        return (int) (distanceKms * burnRate);
    }


    /**
     * Runs for each location broadcast while recording, and once when the screen picks up a
     * running service. With distance 0 nothing is drawn. Otherwise the route is redrawn without
     * moving the camera, the distance text is updated and completion is checked.
     */
    private void processNewTrackingData() {
        double distanceCoveredNow = TrackingManager.calculateDistanceCovered();
        log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "distanceCoveredNow=" + distanceCoveredNow);

        // If distance is 0, then it is the initial position, not yet moved, so we need not draw the route.
        if (distanceCoveredNow == 0) {
            // Don't draw this on UI without change in location
            return;
        }

        drawRouteForCurrentSession(false);

        // Update TextViews
        txtDistanceCovered.setText(String.format("%.2f", distanceCoveredNow / 1000) + "km");

        // This may end the whole session, through stopTracking, during an ordinary location
        // broadcast.
        finishIfRouteCompleted(distanceCoveredNow);
    }


    /**
     * Draws all tracked points as one blue polyline of width 16. With zoomTo set it also fits the
     * camera to their bounds, so callers passing true need at least one point;
     * LatLngBounds.Builder.build() throws on an empty builder.
     */
    private void drawRouteForCurrentSession(boolean zoomTo) {
        if (googleMap == null) {
            return;
        }
        ArrayList<Location> locationsTracked = TrackingManager.locationsTracked;

        if (locationsTracked == null) {
            return;
        }
        LatLngBounds.Builder builder = null;
        if (zoomTo) {
            builder = new LatLngBounds.Builder();
        }
        ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
        for (int i = 0; i < locationsTracked.size(); i++) {
            Location location = locationsTracked.get(i);
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            LatLng latLng = new LatLng(lat, lng);
            latLngs.add(latLng);
            if (zoomTo) {
                builder.include(latLng); // This will be used to show in bound in the map
            }
        }

        PolylineOptions rectOptions = new PolylineOptions();
        rectOptions.color(Color.BLUE);
        rectOptions.width(16);
        rectOptions.addAll(latLngs);
        googleMap.addPolyline(rectOptions);

        if (zoomTo) {
            LatLngBounds bounds = builder.build();

            final View v = findViewById(R.id.map);
            // Passing the map view's measured size, with 32 px padding, fits the bounds to the
            // visible map area.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, v.getWidth(), v.getHeight(), 32);
            googleMap.moveCamera(cameraUpdate);
        }
    }


    /**
     * Decides completion from stored totals: the distance summed over the user's trail cache rows
     * plus distanceCoveredFromDB, against the selected route's kilometres times 1000. On
     * completion it stops processing and resets the buttons as Stop does, marks the row complete,
     * speaks a congratulation if text-to-speech is idle, and calls stopTracking.
     */
    private void finishIfRouteCompleted(double distanceCoveredNow) {

        Route route = DBHandlerRoute.getSelectedRoute(this);
        double totalDistanceInKm = 0f;
        if (route != null) {
            totalDistanceInKm = route.getRouteTotalDistance();
        }

        DBHandlerRealTrailCache dbHandlerRealTrailCache = new DBHandlerRealTrailCache(this);
        double totalDistanceCoveredInUserRoute = dbHandlerRealTrailCache.getTotalDistanceCovered(getLoggedInUserId());

        // Example: a 5 km route gives 5000. Stored totals of 3200 and 1900 sum to 5100, which ends
        // the session, while 3200 and 1700 (4900) do not.
        if ((totalDistanceCoveredInUserRoute + distanceCoveredFromDB) >= (totalDistanceInKm * 1000)) {

            TrackingManager trackingManager = TrackingManager.getTrackingManager(this);
            if (trackingManager != null) {
                trackingManager.stopProcessing();
            }
            // Clearing recording keeps later broadcasts from running this check again.
            recording = false;
            btnStop.setVisibility(View.GONE);
            btnStart.setVisibility(View.VISIBLE);
            // For video Recording and music player
            btnCamera.setVisibility(View.GONE);
            btnMusic.setVisibility(View.GONE);

            if (trackingManager != null) {
                trackingManager.stopProcessing();
            }

            // Mark current realtrailCache as completed.
            RealTrailCache realTrailCache = dbHandlerRealTrailCache.getCurrentRealTrail(getLoggedInUserId());
            // Unlike processStop, the row is only marked here; it is never removed for being
            // short.
            if (realTrailCache != null) {
                dbHandlerRealTrailCache.markAsCompleted(realTrailCache.getRealTrailId());
            }

            // Provide voice guidance of completion
            TTSHelper ttsHelper = TTSHelper.getInstance(this);
            // Skipped rather than talking over speech already in progress.
            if (ttsHelper != null && !ttsHelper.isSpeaking()) {
                ttsHelper.speak("Dear " + DBHandlerUser.getLoggedInUser(this).fullName + ", congratulations. You have just completed " + ((route != null) ? route.routename : "") + ". Hope, you have enjoyed the virtual journey. Now you can select another virtual trail journey. Have fun. Best wishes. On behalf of Virtual World Travel Team.");
            }

            String str = "Route Successfully Completed!";
            if (route != null) {
                str = "Route '" + route.routename + "' is Successfully completed!";
            }
            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), str + " Calling stopTrackingService() which will do the rest.");

            // stopTracking releases the manager and the foreground service and then shows the
            // share prompt. Unlike Stop, this path asks for no trail name.
            stopTracking();
        }
    }


    /**
     * Runs when user approves or denies the permissions request(ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE))
     *
     * @param requestCode  request code
     * @param permissions  permissions
     * @param grantResults Result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The location request made with code 1 enables the map's location layer once granted.
        if (requestCode == CAMERA_REQUEST_CODE) {

            // Only the first result is checked because a single permission was requested; a denial
            // shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "Camera permission denied",
                        Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && googleMap != null) {
            googleMap.setMyLocationEnabled(true);
        }
    }


    /**
     * Builds the row for a new session with zero distance, empty legs JSON, duration 0 and the
     * start time, and links it to the user's route and the selected route. It then inserts the row
     * and returns it.
     */
    private RealTrailCache createRealTrailCache(int selectedTravelMode) {
        RealTrailCache realTrailCache = new RealTrailCache();
        realTrailCache.userId = getLoggedInUserId();
        realTrailCache.travelMode = selectedTravelMode;
        UserRoute route = new DBHandlerUserRoute(this).getUserRouteForUser(getLoggedInUserId());
        if (route != null) {
            realTrailCache.userRouteId = route.userRouteId;
        }

        Route route1 = DBHandlerRoute.getSelectedRoute(this);
        if (route1 != null) {
            realTrailCache.routeName = route1.routename;
        }
        TrackingCache trackingCache = new TrackingCache(this);
        // The route id comes from TrackingCache, while the route name comes from DBHandlerRoute's
        // selected route.
        realTrailCache.routeId = trackingCache.getSelectedRouteId();
        // Locale.US keeps Latin digits in the fixed pattern whatever the device locale.
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        realTrailCache.date = dateTime;
        realTrailCache.distCovered = String.valueOf(0.0);
        String latlongArray = SHUtil.getJSONLegs(SHUtil.getLegs(new ArrayList<>()));
        realTrailCache.legs = latlongArray;
        String duration = SHUtil.formatSeconds(0L);
        realTrailCache.time = duration;
        realTrailCache.duration = 0L;

        DBHandlerRealTrailCache dbHandlerRealTrailCache = new DBHandlerRealTrailCache(this);
        dbHandlerRealTrailCache.addRealTrailCache(realTrailCache);
        return realTrailCache;

    }


    /**
     * Limits photos to four per session, then starts the camera app writing to temporary.jpg in
     * the app's external files directory. The result comes back in onActivityResult with
     * CAMERA_CAPTURE_IMAGE_REQUEST_CODE.
     */
    private void openCamera() {

        // Get the current real trail cache if it is there.
        DBHandlerRealTrailCache dbHandlerRealTrailCache = new DBHandlerRealTrailCache(this);
        RealTrailCache realTrailCache = dbHandlerRealTrailCache.getCurrentRealTrail(getLoggedInUserId());
        if (realTrailCache != null) {
            int photoCount = realTrailCache.photoCount;
            // The count comes from the current row; without a row, the limit is not checked.
            if (photoCount >= 4) {
                Toast.makeText(this, "Max photo limit of 4 reached.", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The file name is the same each time, so each capture overwrites the previous file.
        capturedImageFile = new File(getExternalFilesDir(null), "temporary.jpg");
        try {
            // The authority string must match a FileProvider declared in the manifest. If
            // getUriForFile throws, a plain file Uri is used instead.
            fileUri = FileProvider.getUriForFile(this, "com.weltefen.digital.vwt.provider",
                    capturedImageFile);
        } catch (Exception ex) {
            fileUri = Uri.fromFile(capturedImageFile);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // start the image capture Intent
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

    }


    /**
     * Opens RouteSelectionActivity on top of this screen, which stays underneath.
     */
    private void showRouteSelectionActivity() {
        Intent intent = new Intent(this, RouteSelectionActivity.class);
        startActivity(intent);
    }


    /**
     * Here we store the file url as it will be null after returning from camera
     * app
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save file url in bundle as it will be null on screen orientation
        // changes
        outState.putParcelable("file_uri", fileUri);
        // File is Serializable, so it can be stored next to the Uri.
        outState.putSerializable("captured_image_file", capturedImageFile);
    }


    /**
     * Here we restore the fileUri again
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // get the file url
        fileUri = savedInstanceState.getParcelable("file_uri");
        // Both fields come back from the bundle written in onSaveInstanceState, so
        // launchUploadActivity can use them after recreation.
        capturedImageFile = (File) savedInstanceState.getSerializable("captured_image_file");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // if the result is capturing Image
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            // A successful capture hands the photo to SaveImageActivity; a cancel or any other
            // result only shows a toast.
            if (resultCode == RESULT_OK) {
                // successfully captured the image
                // launching upload activity
                launchUploadActivity(true);

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }


    /**
     * Passes the captured file's path and the isImage flag to SaveImageActivity.
     */
    private void launchUploadActivity(boolean isImage) {
        Intent i = new Intent(this, SaveImageActivity.class);
        // This uses the field set in openCamera and kept in onSaveInstanceState, like fileUri.
        i.putExtra("filePath", capturedImageFile.getPath());
        i.putExtra("isImage", isImage);
        startActivity(i);
    }


    /**
     * Acts only when no user route is stored locally: it shows a progress dialog and requests the
     * route from the server, and onUserRouteObtained receives the answer. With a stored route
     * nothing happens.
     */
    private void fetchVirtualRouteSessionIfRequired() {
        UserRoute userRoute = new DBHandlerUserRoute(this).getUserRouteForUser(getLoggedInUserId());
        if (userRoute == null) {
            // Download and save the user_route session data.
            WSHandlerUserTravelRoute wsHandlerUserTravelRoute = new WSHandlerUserTravelRoute(NewLocActivity.this);
            wsHandlerUserTravelRoute.addUserTravelRouteListener(NewLocActivity.this);

            showProgressDialog();
            wsHandlerUserTravelRoute.fetchUserRouteDetails(null, getLoggedInUserId());
        }
    }


    /**
     * Locations reach this screen through trackingServiceBroadcastReceiver, and these
     * LocationListener callbacks are left empty.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }


    @Override
    public void onProviderEnabled(String s) {

    }


    @Override
    public void onProviderDisabled(String s) {

    }


    @Override
    public void onLocationChanged(Location location) {

    }


    // RealTrailUploaderListener interface methods/overrides
    @Override
    public void onRealTrailsUploaded(int errorCode, JSONArray realTrailCacheIdArray, double distanceCovered, int status, JSONObject userTracking, VolleyError volleyError) {
        // Fetch the new route, if required after this route completion and data upload.
        fetchVirtualRouteSessionIfRequired();
    }


    /**
     * Called when a route is picked. The old route's stored distance stops counting towards
     * completion, and the new route name is shown.
     */
    @Override
    public void onRouteSelected(String routeId) {

        // Reset as we are selecting a new route.
        distanceCoveredFromDB = 0f;

        Route route = DBHandlerRoute.getSelectedRoute(this);
        if (route != null) {
            txtRouteName.setText(route.routename);
        }
    }


    @Override
    public void onRouteStarted(int errorCode, UserRoute userRoute, Route route, String message, VolleyError volleyError) {

    }


    @Override
    public void onTotalDistanceCoveredObtained(int errorCode, double distance, String message, VolleyError volleyError) {

    }


    @Override
    public void onUserRouteListObtained(int errorCode, List<UserRoute> userRoutes, String message, VolleyError volleyError) {

    }


    /**
     * Always hides the progress dialog first. On errorCode 0, a null userRoute opens route
     * selection only if Start's upload path set showRouteSelection; otherwise the route data is
     * stored through updateUserRoute and updateRoute. Non-zero codes do nothing more.
     */
    @Override
    public void onUserRouteObtained(int errorCode, UserRoute userRoute, Route route, double walkEquivalent, UserStats userStats, String message, VolleyError volleyError) {
        hideProgressDialog();
        if (errorCode == 0) {
            if (userRoute == null) {

                if (showRouteSelection) {
                    showRouteSelectionActivity();
                }
                return;
            }
            updateUserRoute(userRoute);
            updateRoute(route);
        }
    }
}
