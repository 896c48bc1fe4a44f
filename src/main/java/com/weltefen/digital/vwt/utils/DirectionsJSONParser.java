/*
 * Turns a directions JSON reply into one list of points per route. parse walks routes, then legs,
 * then steps, and calls point to turn each location into a map of "lat" and "lng" strings. Points
 * are appended in order, so each list traces its route from start to end.
 */
package com.weltefen.digital.vwt.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a directions reply: each route's legs hold steps, and each step's start and end location
 * become points with "lat" and "lng".
 */
public class DirectionsJSONParser {

    /**
     * Returns an empty list when "routes" is missing. On a JSON error it returns only the routes
     * completed before the error.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        try {
            JSONArray jRoutes = jObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                List<HashMap<String, String>> path = new ArrayList<>();
                JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
                for (int j = 0; j < jLegs.length(); j++) {
                    JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                    for (int k = 0; k < jSteps.length(); k++) {
                        JSONObject step = jSteps.getJSONObject(k);
                        // Only the route's very first step adds its start point. Every other start
                        // equals the previous end, so three steps give four points and no
                        // duplicates.
                        if (path.isEmpty())
                            path.add(point(step.getJSONObject("start_location")));
                        path.add(point(step.getJSONObject("end_location")));
                    }
                }
                // A route is added only after all its steps are read, so a route that fails
                // partway is dropped whole.
                routes.add(path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routes;
    }

    private HashMap<String, String> point(JSONObject location) throws JSONException {
        HashMap<String, String> point = new HashMap<>();
        // Coordinates are stored as text through Double.toString, so readers must parse them back
        // into doubles.
        point.put("lat", Double.toString(location.getDouble("lat")));
        point.put("lng", Double.toString(location.getDouble("lng")));
        return point;
    }
}
