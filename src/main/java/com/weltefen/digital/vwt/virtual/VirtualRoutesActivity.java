/*
 * Shows the user's current virtual route on a map. On create it either uses a locally stored user
 * route or asks the service for the user's route session; once a route is known and the device is
 * online, moveOn sets up the map, shows the route name and distance covered, and draws the route
 * legs with milestones, fetching route details or milestones from the service when they are not
 * stored. The service callbacks store what arrives and carry on drawing. googleMap and
 * directionsData are fields inherited from BaseMapActivity.
 */
package com.weltefen.digital.vwt.virtual;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseMapActivity;
import com.weltefen.digital.vwt.dbhandler.DBHandlerMilestone;
import com.weltefen.digital.vwt.dbhandler.DBHandlerRoute;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUserRoute;
import com.weltefen.digital.vwt.dbhandler.classes.Milestone;
import com.weltefen.digital.vwt.dbhandler.classes.Route;
import com.weltefen.digital.vwt.dbhandler.classes.UserRoute;
import com.weltefen.digital.vwt.dbhandler.classes.UserStats;
import com.weltefen.digital.vwt.route.NewLocActivity;
import com.weltefen.digital.vwt.tracking.TrackingCache;
import com.weltefen.digital.vwt.tracking.TrackingManager;
import com.weltefen.digital.vwt.utils.MapSettings;
import com.weltefen.digital.vwt.wshandler.WSHandlerMilestone;
import com.weltefen.digital.vwt.wshandler.WSHandlerRoute;
import com.weltefen.digital.vwt.wshandler.WSHandlerUserTravelRoute;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.List;

public class VirtualRoutesActivity extends BaseMapActivity implements WSHandlerRoute.WSHandlerRouteListener, WSHandlerMilestone.WSHandlerMilestoneListener, WSHandlerUserTravelRoute.WSHandlerUserTravelRouteListener {

    /**
     * Order matches the switch indexes 0 to 3; since the Google Maps constants run NORMAL 1,
     * SATELLITE 2, TERRAIN 3, HYBRID 4, getMapType() - 1 gives the matching index.
     */
    private static final CharSequence[] MAP_TYPE_ITEMS = { "Map", "Satellite", "Terrain", "Hybrid" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_routes);

        // A stored zoom of 0 is treated as never set and replaced with 15.
        if (MapSettings.getMapZoom(VirtualRoutesActivity.this) == 0) {
            MapSettings.setMapZoom(VirtualRoutesActivity.this, 15);
        }

        Button toLocButton = (Button) findViewById(R.id.toloc);
        ImageButton mapTypeButton = (ImageButton) findViewById(R.id.maptypebtn);

        toLocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving on needs a locally stored user route for the logged-in user; without one
                // only a toast is shown.
                if (new DBHandlerUserRoute(VirtualRoutesActivity.this).getUserRouteForUser(getLoggedInUserId()) != null) {
                    // Can proceed to VT
                    startActivity(new Intent(VirtualRoutesActivity.this, NewLocActivity.class));
                    // Finishing removes this screen from the back stack, so Back from
                    // NewLocActivity does not return here.
                    finish();
                } else {
                    // Warn! Cannot proceed
                    Toast.makeText(VirtualRoutesActivity.this, "Please select a route first!", Toast.LENGTH_LONG).show();
                }
            }
        });

        mapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapTypeSelectorDialog();
            }
        });

        // With a stored user route nothing is fetched and the map is drawn only when online;
        // without one the session request is made whatever the connectivity.
        if (new DBHandlerUserRoute(this).getUserRouteForUser(getLoggedInUserId()) != null) {
            // No need to fetch. Check for connectivity and move on.
            if (isConnectedToInternet()) {
                moveOn();
            }
        } else {
            fetchVirtualRouteSessionForUser();
        }

        // The offline toast is shown in both branches above.
        if (!isConnectedToInternet()) {
            Toast.makeText(VirtualRoutesActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
        }
    }

    private void moveOn() {
        // If Play services are unavailable, the error dialog (request code 10) is shown and the
        // map is not configured, yet the steps below still run with googleMap as it was.
        int check = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (check != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance()
                    .getErrorDialog(this, check, 10)
                    .show();
        } else {
            configureGoogleMap();
        }

        // Nothing is drawn unless the selected route has a non-empty name; otherwise the "No
        // routes available." toast is shown.
        Route route = DBHandlerRoute.getSelectedRoute(this);

        String routeNameStr = null;
        if (route != null) {
            routeNameStr = route.routename;
        }

        if (routeNameStr != null && routeNameStr.length() > 0) {
            TextView routeName = (TextView) findViewById(R.id.route_name);
            routeName.setText(routeNameStr);

            TextView distanceCovered = (TextView) findViewById(R.id.distance_covered);
            distanceCovered.setText("");

            UserRoute userRoute = new DBHandlerUserRoute(this).getUserRouteForUser(getLoggedInUserId());
            if (userRoute != null) {
                // Stored metres plus, while the tracking service runs, the distance it has tracked
                // so far. Example: 3500 m stored and 1200 m tracked give 4700 / 1000 = 4.70 KM,
                // shown against routeTotalDistance, which is printed as kilometres unchanged.
                double dCovered = userRoute.distanceCovered;
                if (TrackingManager.isTrackingServiceRunning(this)) {
                    dCovered += TrackingManager.calculateDistanceCovered();
                }

                dCovered /= 1000;
                distanceCovered.setText("Distance covered: " + String.format("%.2f KM", dCovered) + " of " + String.format("%.2f KM", route.routeTotalDistance));
            }

            // Reset together with clearing the map, so the redraw starts from nothing.
            directionsData = "";
            if (googleMap != null) {
                googleMap.clear();
            }

            // Three sources feed drawing: this id comes from the selected route, legs from the
            // first row of the route table, and milestones from the route id in TrackingCache.
            final String routeId = route.routeId;
            final String legs = getSelectedLegs();

            // No stored legs: route details are fetched and onRouteDetailsObtained continues the
            // drawing.
            if (legs == null) {
                showProgressDialog();

                WSHandlerRoute wsHandlerRoute = new WSHandlerRoute(this);
                wsHandlerRoute.addRouteListener(this);
                wsHandlerRoute.fetchRouteDetails(routeId);

            } else {
                final List<Milestone> milestones = getMilestones();
                if (milestones != null) {
                    // The draw is posted one second later on this thread's looper, after onCreate
                    // has returned, by which time onMapReady may already have set googleMap.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addRoutesToMap(legs, milestones);
                        }
                    }, 1000);
                } else {
                    fetchMilestones();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "No routes available.", Toast.LENGTH_LONG).show();
        }
    }

    private void configureGoogleMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously; googleMap stays unset until onMapReady runs.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMap) {
                googleMap = gMap;

                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.setMapType(MapSettings.getMapType(VirtualRoutesActivity.this));

                // Every camera move stores the current zoom in MapSettings.
                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        MapSettings.setMapZoom(VirtualRoutesActivity.this, cameraPosition.zoom);
                    }
                });
            }
        });
    }

    private void fetchVirtualRouteSessionForUser() {
        WSHandlerUserTravelRoute wsHandlerUserTravelRoute = new WSHandlerUserTravelRoute(this);
        wsHandlerUserTravelRoute.addUserTravelRouteListener(this);

        // Asks for the user's route session by user id; the answer arrives in onUserRouteObtained.
        wsHandlerUserTravelRoute.fetchUserRouteDetails(null, getLoggedInUserId());
    }

    @Override
    public void onRouteListObtained(int status, int continentId, List<Route> routeList, String errorMessage, VolleyError errorObject) {

    }

    @Override
    public void onRouteDetailsObtained(int status, Route route, String errorMessage, VolleyError errorObject) {
        // A failed request brings no route: nothing is stored or drawn.
        if (status != 0) {
            hideProgressDialog();
            return;
        }
        // The route reaches the inherited updateRoute before milestones are looked up.
        updateRoute(route);

        // When milestones are stored the dialog is hidden here; otherwise fetchMilestones shows it
        // again and onMilestoneListObtained hides it.
        List<Milestone> milestones = getMilestones();
        if (milestones != null) {
            hideProgressDialog();
            addRoutesToMap(route.legs, milestones);
        } else {
            fetchMilestones();
        }
    }

    /**
     * Milestones are looked up by the route id in TrackingCache; a null or empty list counts as
     * missing, starts a network fetch and returns null.
     */
    private List<Milestone> getMilestones() {
        String selectedRouteId = new TrackingCache(this).getSelectedRouteId();

        List<Milestone> milestoneList = new DBHandlerMilestone(this).getMilestoneList(selectedRouteId);
        if (milestoneList == null || milestoneList.size() == 0) {
            fetchMilestones();

            return null;
        }

        return milestoneList;
    }

    /**
     * The progress dialog shown here is hidden in onMilestoneListObtained whatever the status.
     */
    private void fetchMilestones() {
        showProgressDialog();
        String routeId = new TrackingCache(this).getSelectedRouteId();

        WSHandlerMilestone wsHandlerMilestone = new WSHandlerMilestone(this);
        wsHandlerMilestone.addMilestoneListener(this);
        wsHandlerMilestone.fetchMilestones(routeId);
    }

    @Override
    public void onMilestoneListObtained(int status, String routeId, List<Milestone> milestoneList, String errorMessage, VolleyError errorObject) {
        hideProgressDialog();
        if (status != 0) {
            return;
        }

        DBHandlerMilestone dbHandlerMilestone = new DBHandlerMilestone(this);
        List<Milestone> existingMilestones = dbHandlerMilestone.getMilestoneList(routeId);
        // Milestones are inserted only when none are stored for that route, so repeated fetches
        // add no duplicates.
        if (existingMilestones.size() == 0) {
            dbHandlerMilestone.addMilestones(milestoneList);
        }

        // Draws the list just received, not the stored one; nothing is drawn if no route legs are
        // stored.
        String legs = getSelectedLegs();
        if (legs != null) {
            addRoutesToMap(legs, milestoneList);
        }
    }

    /**
     * Legs come from the first row of the route table; an empty table gives null, which makes
     * moveOn fetch route details.
     */
    private String getSelectedLegs() {
        List<Route> routes = new DBHandlerRoute(this).getRouteList();

        if (routes.size() > 0) {
            return routes.get(0).legs;
        }

        return null;
    }

    @Override
    public void onUserRouteObtained(int status, UserRoute userRoute, Route route, double walkEquivalent, UserStats userStats, String errorMessage, VolleyError errorObject) {
        // On success with no user route, nothing is stored or drawn.
        if (status == 0) {
            if (userRoute == null) {
                return;
            }

            updateUserRoute(userRoute);
            updateRoute(route);

            // Only continue while the route is not yet completed
            if (userRoute.routeDistance * 1000 > userRoute.distanceCovered) {
                // Example: a 10 km route with 9999 m covered is drawn; with 10000 m covered it
                // counts as completed and moveOn is skipped.
                moveOn();
            }
        } else {
            Log.e("====", errorObject.toString());
            // On failure nothing is stored and the progress dialog is closed.
            hideProgressDialog();
        }
    }

    @Override
    public void onUserRouteListObtained(int status, List<UserRoute> userRouteList, String errorMessage, VolleyError errorObject) {

    }

    @Override
    public void onRouteStarted(int status, UserRoute userRoute, Route route, String errorMessage, VolleyError errorObject) {

    }

    @Override
    public void onTotalDistanceCoveredObtained(int status, double distanceCovered, String errorMessage, VolleyError errorObject) {

    }

    private void showMapTypeSelectorDialog() {
        if (googleMap == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("Select Map Type");

        // Example: a satellite map (type 2) preselects item 1, "Satellite".
        int mapSelected = googleMap.getMapType() - 1;

        builder.setSingleChoiceItems(VirtualRoutesActivity.MAP_TYPE_ITEMS, mapSelected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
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
                    // Any index outside 0 to 3 falls back to the normal map.
                    default:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                }

                // The type actually applied is read back from the map and saved, and
                // configureGoogleMap applies it the next time a map is ready.
                MapSettings.saveMapType(VirtualRoutesActivity.this, googleMap.getMapType());
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Hooks read by BaseMapActivity; this screen turns both on.
     */
    @Override
    protected boolean isToAddUserMarker() {
        return true;
    }

    @Override
    protected boolean isToShowCoveredRoute() {
        return true;
    }
}
