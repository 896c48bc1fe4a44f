/*
 * Keeps one shared in-memory copy of route data as org.json values: all routes, a milestone array
 * and the selected route. Callers reach it through getInstance and replace each value by reference
 * with plain setters; each value starts as null.
 */
package com.weltefen.digital.vwt.route;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteCache {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static RouteCache singleInstance = new RouteCache();
    private JSONArray allRoutes;
    private JSONArray mileStones;
    private JSONObject selectedRoute;

    public static RouteCache getInstance() {

        return singleInstance;
    }

    private RouteCache() {}

    public JSONArray getAllRoutes() {
        return allRoutes;
    }

    public void setAllRoutes(JSONArray allRoutes) {
        this.allRoutes = allRoutes;
    }

    public JSONObject getSelectedRoute() {
        return selectedRoute;
    }

    public void setSelectedRoute(JSONObject selectedRoute) {
        this.selectedRoute = selectedRoute;
    }

    public JSONArray getMileStones() {
        return mileStones;
    }

    public void setMileStones(JSONArray mileStones) {
        this.mileStones = mileStones;
    }
}
