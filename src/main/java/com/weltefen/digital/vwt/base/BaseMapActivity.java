/*
 * Places route markers on a Google map, fetches a walking path between the first two route points
 * from the Google Directions API and draws it, with the part the user has already covered shown
 * separately. A subclass calls addRoutesToMap once googleMap is set; that adds the markers, frames
 * the camera on the start and end points and starts DirectionsDownloadTask. The downloaded text is
 * stored in directionsData and handed to ParserTask, which turns the JSON into point lists on a
 * background thread. Back on the UI thread, ParserTask draws a red full-route line, a blue covered
 * line and optionally a user marker. The two abstract flags let each subclass decide whether the
 * covered part and the marker are shown. The progress dialog is hidden once the parsed result has
 * been handled, also when no route came back.
 */
package com.weltefen.digital.vwt.base;

import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUserRoute;
import com.weltefen.digital.vwt.dbhandler.classes.Milestone;
import com.weltefen.digital.vwt.dbhandler.classes.UserRoute;
import com.weltefen.digital.vwt.tracking.TrackingManager;
import com.weltefen.digital.vwt.utils.DirectionsJSONParser;
import com.weltefen.digital.vwt.utils.MapSettings;
import com.weltefen.digital.vwt.utils.SHUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseMapActivity - activity class that runs the Google Maps API
 */

public abstract class BaseMapActivity extends BaseFragmentActivity {

    /**
     * Points parsed from the uniqueArrays JSON, in order: index 0 is the start, index 1 the end,
     * later ones milestones; null until addRoutesToMap runs, and rebuilt on each call.
     */
    protected ArrayList<LatLng> routeLegs = null;
    /**
     * Walking marker at the user's virtual position on the route; kept so a later draw can remove
     * the old one before adding a new one.
     */
    protected Marker userMarker;
    /**
     * Raw Directions API response from the latest download, or an empty string when the download
     * failed.
     */
    protected String directionsData;

    /**
     * Map that all markers, lines and camera moves go to; it must be assigned before
     * addRoutesToMap is called, since it is used without a null check.
     */
    protected GoogleMap googleMap;

    // Download JSON data from google as background task
    private class DirectionsDownloadTask extends AsyncTask<String, Void, String> {

        /**
         * Runs off the UI thread; any failure is logged and the empty string is returned, so
         * onPostExecute always receives a non-null string.
         */
        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                // retrieve the data from the URL passed as an argument, in this case the Google directions API URL.
                data = downloadDirectionsDataFromGoogle(url[0]);
            } catch (Exception e) {
                Log.e("Background Task", e.toString());
            }
            return data;
        }

        // Executed after the complete execution of doInBackground method
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; parsing is handed to a second background task so the JSON is
            // not parsed on the UI thread.
            super.onPostExecute(result);

            // Instantiating ParserTask which parses the json data from Google Directions API
            directionsData = result;

            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(directionsData);
        }
    }

    /**
     * DownloadDirectionsDataFromGoogle - download the directions data from Google
     *
     * @param directionsApiUrl - String representing URL of the Google directions API with the source and destination parameters
     * @return String with the response from the Google Directions API
     * @throws IOException - exception
     */
    protected String downloadDirectionsDataFromGoogle(String directionsApiUrl) throws IOException {
        // Download the data via HTTP
        String data = "";
        // Both are declared outside the try so the finally block can release them whether the read
        // succeeded or not.
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(directionsApiUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            inputStream = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            // Lines are joined without separators, which keeps JSON content intact because line
            // breaks in JSON are only whitespace between tokens.
            StringBuffer stringBuilder = new StringBuffer();

            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            data = stringBuilder.toString();
            Log.e("BaseMapActivity", "Downloaded Data: " + data);
            bufferedReader.close();
        } catch (Exception e) {
            // Any failure, including an error status that makes getInputStream throw, is logged
            // and leaves data as the empty string.
            Log.e("BaseMapActivity", e.toString());
        } finally {
            // Closing can still throw IOException, which is the only way this method lets an
            // exception out.
            if (inputStream != null) {
                inputStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * ParserTask - parsing the JSON
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data from Google Directions API in JSON format
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            // Stays null when the JSON cannot be built or parsed, for example on the empty string
            // from a failed download; onPostExecute treats null like an empty result.
            List<List<HashMap<String, String>>> routes = null;

            try {
                // Create an instance of the JSON Object
                jObject = new JSONObject(jsonData[0]);

                // Instantiate the Directions JSON parser
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Start parsing the data
                routes = parser.parse(jObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        /**
         * onPostExecute - show the path on the map by plotting the markings and adding polyline on the points
         *
         * @param routes - parsed data
         */
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> routes) {
            ArrayList<LatLng> points;
            PolylineOptions polylineOptions = null;
            PolylineOptions polylineCoverOptions = null;
            LatLng point = null;
            LatLng markerPoint = null;
            LatLng startingPoint = null;
            LatLng endPoint = null;
            // Running length along the route so far, summed from Location.distanceTo, which
            // returns metres.
            float distance = 0;
            // True until the covered distance has been passed; while true, points go to the
            // covered line, and clearing it stops the marker from being placed twice.
            boolean flag = true;
            // With no route, only the progress dialog is hidden and nothing is drawn.
            if(routes == null || routes.size() == 0)
            {
                hideProgressDialog();
                return;
            }
            ArrayList<LatLng> coveredPoints = new ArrayList<>();
            // Covered distance from the stored user route plus what TrackingManager has measured;
            // it stays 0 when the covered route is not shown, which turns off both the blue line
            // and the marker.
            double calDistance = 0;

            if (isToShowCoveredRoute()) {

                DBHandlerUserRoute db = new DBHandlerUserRoute(BaseMapActivity.this);
                UserRoute r = db.getUserRouteForUser(getLoggedInUserId());

                if (r != null) {
                    calDistance = r.getDistanceCovered();
                }
                calDistance += TrackingManager.calculateDistanceCovered();
            }
            int routeSize = routes.size();
            // Only the first route is drawn, even when the response holds several.
            if (routes.size() > 1) {
                routeSize = 1;
            } else {
                routeSize = routes.size();
            }

            for (int i = 0; i < routeSize; i++) {

                // Fetching i-th route
                List<HashMap<String, String>> routePoint = routes.get(i);
                // Fetching all the points in i-th route
                points = new ArrayList<LatLng>();
                polylineOptions = new PolylineOptions();
                polylineCoverOptions = new PolylineOptions();

                for (int j = 0; j < routePoint.size(); j++) {

                    HashMap<String, String> points2 = routePoint.get(j);

                    double lat = Double.parseDouble(points2.get("lat"));
                    double lng = Double.parseDouble(points2.get("lng"));
                    point = new LatLng(lat, lng);
                    points.add(point);

                    // Points up to the covered distance are collected for the covered route line
                    if (flag && calDistance > 0) {
                        coveredPoints.add(point);
                    }
                    // startingPoint and endPoint slide along as the previous and current point, so
                    // each later step measures one segment; at j == 0 both are the first point and
                    // no segment is measured.
                    if (j == 0) {
                        endPoint = point;
                        startingPoint = endPoint;
                    } else if (j > 0) {
                        startingPoint = endPoint;
                        endPoint = point;
                    }
                    if (j > 0) {

                        Location locationA = new Location("point A");
                        locationA.setLatitude(startingPoint.latitude);
                        locationA.setLongitude(startingPoint.longitude);

                        Location locationB = new Location("point B");
                        locationB.setLatitude(endPoint.latitude);
                        locationB.setLongitude(endPoint.longitude);
                        float dist = locationA.distanceTo(locationB);
                        distance += dist;

                        // The running distance first exceeds the covered distance here. For
                        // example, with 100 m segments and calDistance 250, points 0 to 3 join the
                        // covered line and the marker goes at point 3, where distance reaches 300.
                        // The crossing point is added before this check, so the blue line ends at
                        // the first point past the covered distance.
                        if (calDistance < distance && flag && calDistance > 0) {
                            Log.e("==B==", "hello!!");
                            // When the subclass wants no marker, flag is still cleared, so
                            // markerPoint stays null and the camera does not move.
                            if (BaseMapActivity.this.isToAddUserMarker()) {
                                // Removing the previous marker keeps a single virtual position on
                                // the map across redraws.
                                if (userMarker != null) {
                                    userMarker.remove();
                                }

                                userMarker = googleMap.addMarker(new MarkerOptions().position(point)
                                        .title("Virtual Position")
                                        .snippet("Latitude:" + point.latitude + "," + "Longitude:" + point.longitude)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_walk)));
                                markerPoint = point;
                            }
                            flag = false;
                        }
                    }
                }

                // Adding all the points in the route to LineOptions
                polylineOptions.addAll(points);
                polylineOptions.width(16);
                polylineOptions.color(Color.RED);


                // The blue line is styled only when there are covered points; otherwise it stays
                // an empty, unstyled options object.
                if (coveredPoints.size() > 0) {
                    polylineCoverOptions.addAll(coveredPoints);
                    polylineCoverOptions.width(16);
                    polylineCoverOptions.color(Color.BLUE);
                }
            }

            // Drawing polyline in the Google Map for the i-th route
            try {
                googleMap.addPolyline(polylineOptions);

                googleMap.addPolyline(polylineCoverOptions);

                // The camera centres on the virtual position at a fixed zoom of 15, and only when
                // a marker was placed.
                if (markerPoint != null) {

                    MapSettings.getMapZoom(BaseMapActivity.this);
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                            markerPoint, 15);

                    googleMap.animateCamera(cameraUpdate);
                }
            } catch (Exception e) {
                // Map errors are only logged, so the progress dialog below is still hidden.
                Log.d("errror=", e.toString());

            }
            hideProgressDialog();
        }
    }

    /**
     * Subclasses return whether the walking marker should be placed at the covered distance.
     */
    protected abstract boolean isToAddUserMarker();

    /**
     * Subclasses return whether the covered distance is read; when false, neither the blue line
     * nor the marker appears, since both need a covered distance above zero.
     */
    protected abstract boolean isToShowCoveredRoute();

    /**
     * addRoutesToMap - add the routes to map
     *
     * @param uniqueArrays - route points
     */
    protected void addRoutesToMap(String uniqueArrays, List<Milestone> milestones) {
        // Expects an object whose uniqueArrays array holds strings of the form latitude;longitude;
        // a missing array leaves routeLegs empty, and then nothing is drawn or downloaded.
        try {
            JSONObject jObject = new JSONObject(uniqueArrays);
            JSONArray jPlaces = jObject.optJSONArray("uniqueArrays");
            routeLegs = new ArrayList<>();
            MarkerOptions markerOptions;
            Log.e("BaseMapActivity", String.valueOf(jPlaces != null ? jPlaces.length() : 0));
            if (jPlaces != null) {
                for (int i = 0; i < jPlaces.length(); i++) {
                    String strLatLng = jPlaces.get(i).toString();
                    String[] strLatLngArr = strLatLng.split(";");
                    // Splitting on ';' gives latitude at index 0 and longitude at index 1, so
                    // "52.5;13.4" becomes LatLng(52.5, 13.4); a malformed entry throws an
                    // unchecked exception that the JSONException handler does not catch.
                    LatLng position = new LatLng(Double.parseDouble(strLatLngArr[0]), Double.parseDouble(strLatLngArr[1]));
                    routeLegs.add(position);
                    markerOptions = new MarkerOptions();
                    markerOptions.position(position);
                    if (i == 0) {
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                        markerOptions.title("Starting point");
                        markerOptions.snippet("This is your starting point.");
                    } else if (i == 1) {
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                        markerOptions.title("End point");
                        markerOptions.snippet("This is your end point.");
                    } else {
                        // Points from index 2 on map to milestones by an offset of two, so point 4
                        // uses milestone 2; points without a matching milestone get a plain azure
                        // marker with no title.
                        if (milestones != null && milestones.size() > i - 2) {
                            Milestone m = milestones.get(i - 2);
                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                            markerOptions.title(m.name);
                            markerOptions.snippet(m.distance + " KM");
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                        }
                    }
                    googleMap.addMarker(markerOptions);

                }
            }

        } catch (JSONException e) {
            // A JSON error part-way through keeps the points already read in routeLegs.
            e.printStackTrace();
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng startingPoint = null;
        LatLng endPoint = null;
        // Needs at least a start and an end point; otherwise the camera stays put and no
        // directions are requested.
        if (routeLegs != null && routeLegs.size() >= 2) {
            startingPoint = routeLegs.get(0);
            endPoint = routeLegs.get(1);
            builder.include(startingPoint);
            builder.include(endPoint);

            LatLngBounds bounds = builder.build();
            // Frames the start and end with 50 pixels of padding, sized to the full screen rather
            // than the map view.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds,
                    getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 50);
            googleMap.animateCamera(cameraUpdate);
            /** getting URL to the Google Directions API */
            String url = SHUtil.getDirectionsUrl(routeLegs, startingPoint, endPoint);

            // The download runs asynchronously; the path is drawn later, in
            // ParserTask.onPostExecute.
            DirectionsDownloadTask downloadTask = new DirectionsDownloadTask();

            // Start downloading json data from Google Directions API
            downloadTask.execute(url);
        }
    }



}
