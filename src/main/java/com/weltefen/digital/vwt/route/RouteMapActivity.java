/*
 * Shows one route, passed in the intent by RouteListActivity, on a Google map. onCreate fills the
 * name and distance labels and keeps the legs string. Each onResume checks Google Play services
 * and either shows its error dialog or asks the map fragment for its map, then sets the hybrid
 * type and passes the legs to the inherited addRoutesToMap. addRoute draws a route from a JSON
 * string: start and end markers, one blue segment per pair of consecutive points, and a camera
 * move that fits them all.
 */
package com.weltefen.digital.vwt.route;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseMapActivity;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteMapActivity extends BaseMapActivity {

    /**
     * Kept from onCreate so the map callback in onResume can draw it; it is null if the extra is
     * absent.
     */
    private String legs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_map);

        TextView routeName = (TextView) findViewById(R.id.tv_route_name);
        routeName.setText(getIntent().getStringExtra("route_name"));

        TextView distance = (TextView) findViewById(R.id.tv_distance);
        // A missing extra falls back to 0.0, which shows as Distance: 0.00 KM.
        distance.setText("Distance: " + String.format("%.2f", getIntent().getDoubleExtra("distance",0.0)) + " KM");

        legs = getIntent().getStringExtra("legs");
    }

    @Override
    protected void onResume() {
        super.onResume();

        int isMapSupported = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        // 0 is ConnectionResult.SUCCESS; any other code goes to getErrorDialog with request code
        // 10, and no map is loaded.
        if (isMapSupported != 0) {
            GoogleApiAvailability.getInstance()
                    .getErrorDialog(this, isMapSupported, 10)
                    .show();
        } else {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    // googleMap is the field declared in BaseMapActivity that the drawing code
                    // uses; it is set here before anything is drawn.
                    googleMap = map;
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    addRoutesToMap(legs,null);
                }
            });
        }

    }

    @Override
    protected boolean isToAddUserMarker() {
        return false;
    }

    @Override
    protected boolean isToShowCoveredRoute() {
        return false;
    }

    /**
     * Expects a JSON object whose uniqueArrays array holds strings of the form latitude;longitude.
     * Invalid JSON or a missing array leaves uniqueList empty, and then nothing is drawn and the
     * camera stays put.
     */
    private void addRoute(String polylineString) {
        JSONObject obj = null;
        JSONArray unique = null;
        List<String> uniqueList = new ArrayList<String>();
        try {
            obj = new JSONObject(polylineString);
            unique = obj.optJSONArray("uniqueArrays");
            if (unique != null) {
                for (int i = 0; i < unique.length(); i++) {
                    uniqueList.add(unique.get(i).toString());
                }

            }
        } catch (JSONException e) {
            // An exception partway through the array keeps the points read before it.
            e.printStackTrace();
        }

        if (uniqueList.size() > 0) {

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng source = null;
            LatLng destination = null;
            // source and destination slide along the points. For A, B, C, step 0 sets both to A,
            // giving a zero-length segment; step 1 gives A to B; step 2 gives B to C.
            for (int t = 0; t < uniqueList.size(); t++) {

                String route = uniqueList.get(t);

                // Each string needs at least two parts around ';', both parseable as doubles, with
                // latitude first.
                String start[] = route.split(";");
                if (source == null) {
                    source = new LatLng(Double.parseDouble(start[0]), Double.parseDouble(start[1]));
                    destination = new LatLng(Double.parseDouble(start[0]), Double.parseDouble(start[1]));
                    builder.include(source);
                } else {
                    LatLng newPoint = new LatLng(Double.parseDouble(start[0]), Double.parseDouble(start[1]));
                    builder.include(newPoint);
                    source = destination;
                    destination = newPoint;
                }

                // The start marker sits on the first point; with a single point, the start and end
                // markers both sit on it.
                if (t == 0) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(source)
                            .title("My Starting Point")
                            .snippet("Latitude: " + source.latitude + ",Longitude:" + source.longitude)
                            .icon(BitmapDescriptorFactory
                                    .defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                }

                if (t == uniqueList.size() - 1) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(destination)
                            .title("My End Point")
                            .snippet("Latitude: " + destination.latitude + ",Longitude:" + destination.longitude)
                            .icon(BitmapDescriptorFactory
                                    .defaultMarker(BitmapDescriptorFactory.HUE_ROSE)));
                }

                // Adding the segment's two end points to LineOptions
                PolylineOptions lineOptions = new PolylineOptions();
                lineOptions.color(Color.BLUE);
                // Each segment is its own polyline, 16 pixels wide.
                lineOptions.width(16);
                List<LatLng> points = new ArrayList<>();
                points.add(source);
                points.add(destination);
                lineOptions.addAll(points);

                // Drawing the segment's polyline in the Google Map
                googleMap.addPolyline(lineOptions);

            }

            // zoom the camera to fit the whole route on the screen
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 32);
            // The 32 is padding in pixels around the fitted bounds.
            googleMap.animateCamera(cameraUpdate);

        }
    }
}
