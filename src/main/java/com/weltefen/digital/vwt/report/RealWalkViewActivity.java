/*
 * Shows one recorded walk on a Google map. The intent supplies the route JSON, the distance in
 * metres and a trail id. The distance is shown in kilometres at once, and the trail's database row
 * decides whether the gallery button appears. Drawing the route needs both a ready map and a
 * laid-out map view, so onMapReady and the first global layout pass share addRouteFlag, and
 * whichever of them runs second calls addRoute. addRoute joins consecutive points with blue
 * segments, marks the start and end, and fits the camera to all points.
 */
package com.weltefen.digital.vwt.report;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseFragmentActivity;
import com.weltefen.digital.vwt.dbhandler.DBHandlerRealTrail;
import com.weltefen.digital.vwt.dbhandler.classes.RealTrail;
import com.google.android.gms.common.ConnectionResult;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealWalkViewActivity extends BaseFragmentActivity
{
    /**
     * Assigned in onMapReady and read by addRoute and the map type buttons; the gate keeps
     * addRoute from running before it is set.
     */
    private GoogleMap googleMap;
    /**
     * False until the first of onMapReady and the first layout pass has run. The second of them
     * finds it true and draws, so the route is drawn at most once.
     */
    private boolean addRouteFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_walk_view);

        // Route JSON, final so both callbacks can hand it to addRoute later.
        final String legs = getIntent().getStringExtra("legs");

        TextView textViewLocation = (TextView) findViewById(R.id.tv_location);
        // The extra is a metre count as text; for example "2345" becomes 2.345 and shows as "2.35
        // km". A missing or non-numeric extra makes parseDouble throw, which ends onCreate.
        double distance = Double.parseDouble(getIntent().getStringExtra("distance_covered")) / 1000.00;
        textViewLocation.setText("Distance Covered: " + String.format("%.2f", distance) + " km");

        // 0 when the extra is absent; used only to look up the trail row below.
        int trailId = getIntent().getIntExtra("trail_id", 0);

        final Button normalButton = (Button) findViewById(R.id.rb_map);
        final Button hybridButton = (Button) findViewById(R.id.rb_ter);
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // Without usable Play services the platform error dialog is shown and the map is never
        // requested, so addRoute never runs. The layout listener still sets the flag, but it
        // always finds it false.
        if (status != ConnectionResult.SUCCESS) {
            int requestCode = 10;
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, status, requestCode);
            dialog.show();
        } else {
            // Getting reference to the SupportMapFragment of activity_real_walk_view.xml
            SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

            // Getting GoogleMap object from the fragment
            fm.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Kept in the field because addRoute and the button listeners use it after
                    // this callback returns.
                    RealWalkViewActivity.this.googleMap = googleMap;
                    RealWalkViewActivity.this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    // The map type buttons get listeners only here, so taps before the map is
                    // ready do nothing.
                    normalButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Change the map type based on the user's selection.
                            RealWalkViewActivity.this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                    });
                    hybridButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Change the map type based on the user's selection.
                            RealWalkViewActivity.this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        }
                    });
                    // Map half of the gate: draws only if the first layout pass has already run,
                    // because addRoute sizes the camera from the map view.
                    if (addRouteFlag) {
                        addRoute(legs);
                    }
                    addRouteFlag = true;
                }
            });
        }


        Button btnGellery = (Button) findViewById(R.id.btnGallery);
        DBHandlerRealTrail handler = new DBHandlerRealTrail(this);
        RealTrail trail = handler.getRealTrail(trailId);

        // No stored trail row, or a photo count of zero or less, hides the gallery button.
        if (trail == null || trail.photoCount <= 0) {
            btnGellery.setVisibility(View.GONE);
        } else {
            btnGellery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        final View rotViewRoot = findViewById(R.id.rootView);
        rotViewRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout half of the gate shared with onMapReady. Only the first layout pass
                // counts, so the route is drawn once and never before the map is ready.
                rotViewRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (addRouteFlag) {
                    addRoute(legs);
                }
                addRouteFlag = true;
            }
        });
    }

    /**
     * Parses legs as a JSON object whose "uniqueArrays" entries are "latitude;longitude" strings,
     * and draws one two-point polyline per entry, from the previous point to the current one. If
     * the JSON does not parse, points stays null and nothing is drawn; a missing array gives an
     * empty list with the same result. An entry without two ';' fields, or with a non-numeric
     * field, throws and stops the drawing.
     */
    private void addRoute(String legs) {
        ArrayList<String> points = null;
        String[] latlong = null;
        LatLng position = null;
        LatLng position1 = null;
        PolylineOptions lineOptions = null;
        try {
            JSONObject jsonObj = new JSONObject(legs);
            JSONArray jsonArray = jsonObj.optJSONArray("uniqueArrays");
            points = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String legString = jsonArray.get (i).toString();
                    points.add(legString);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        if (points != null && points.size() > 0) {
            LatLngBounds.Builder builder  = null;
            // Traversing through all the points
            for (int i = 0; i < points.size(); i++) {
                // Fetching i-th point
                String point = points.get(i);
                lineOptions = new PolylineOptions();

                latlong = point.split(";");
                // Getting latitude and longitude of the point

                if(position==null && position1==null){

                    position = new LatLng(Double.parseDouble(latlong[0]), Double.parseDouble(latlong[1]));

                    position1 = new LatLng(Double.parseDouble(latlong[0]), Double.parseDouble(latlong[1]));

                    if(builder==null){

                        builder = new LatLngBounds.Builder();

                    }

                    builder.include(position1);
                }else{

                    LatLng nextPosition = new LatLng(Double.parseDouble(latlong[0]), Double.parseDouble(latlong[1]));

                    if(builder==null){

                        builder = new LatLngBounds.Builder();

                    }

                    // Every point goes into the bounds so the camera can frame the whole route.
                    builder.include(nextPosition);

                    // Slide the pair forward: the old end becomes the new start.
                    position = position1;
                    position1 = nextPosition;

                }


                // Green start marker on the first point.
                if( i == 0 ){
                    googleMap.addMarker(new MarkerOptions()
                            .position(position)
                            .title("My Starting Point")
                            .snippet("Latitude: " + position.latitude + ",Longitude:" + position.longitude)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                }


                // Rose end marker on the last point; with a single entry both markers sit on the
                // same point.
                if( i == points.size() - 1 ){
                    googleMap.addMarker(new MarkerOptions()
                            .position(position1)
                            .title("My End Point")
                            .snippet("Latitude: " + position1.latitude + ",Longitude:" + position1.longitude)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE)));
                }

                ArrayList<LatLng> list = new ArrayList<>();

                lineOptions = new PolylineOptions();
                lineOptions.color(Color.BLUE);
                // Segment width in screen pixels.
                lineOptions.width(16);

                list.add(position);
                list.add(position1);

                lineOptions.addAll(list);

                googleMap.addPolyline(lineOptions);

            }

            // builder is non-null here because the loop ran at least once and creates it on its
            // first pass. A single point gives bounds of zero size.
            LatLngBounds bounds = builder.build();

            int width = getResources().getDisplayMetrics().widthPixels;              // map width in pixels
            int height = getResources().getDisplayMetrics().heightPixels;
            // Pixels kept clear between the route's bounds and the map edges.
            int padding = 32;

            // The display size read above is replaced by the map view's own size, which is known
            // only after layout; this is why the route waits for the layout pass.
            View rotView = findViewById(R.id.map);
            width = rotView.getWidth();
            height = rotView.getHeight();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            googleMap.animateCamera( cameraUpdate);
        }
    }
}
