/*
 * Fetches route data from the server in two forms, the route list for a continent and the full
 * details of one route, and passes each outcome to all registered listeners. Each fetch method
 * queues a Volley POST to a script under baseURL, with form fields supplied later by getParams.
 * Successful replies are turned into Route objects through Route.fromJSON. Server error codes,
 * malformed JSON and network failures are mapped to WSErrorCode values. Both kinds of result go
 * through one listener interface, so every listener receives both list and detail callbacks.
 */
package com.weltefen.digital.vwt.wshandler;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weltefen.digital.vwt.dbhandler.classes.Route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSHandlerRoute extends WSHandlerBase {

    /**
     * Shared by both fetch methods; listeners are never removed, so each sees every later result.
     */
    private ArrayList<WSHandlerRouteListener> listeners = new ArrayList<WSHandlerRouteListener>();

    public WSHandlerRoute(Context ctx) {
        super(ctx);
    }

    public void addRouteListener(WSHandlerRouteListener listener) {
        listeners.add(listener);
    }

    /**
     * continentId is echoed in every callback, failures included. This lets a listener tell apart
     * replies to overlapping requests for different continents.
     */
    public void fetchRoutes(final int continentId) {

        String wsURL = baseURL + "ws_route_list.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, wsURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String errorCode = jsonObject.getString("error_code");
                            // Maps the server code: "0" gives success with the route list, "3"
                            // gives ERR_MISSING_ARGUMENT, and any other value gives ERR_UNKNOWN.
                            if (errorCode.equals("0")) {
                                JSONArray routeList = jsonObject.getJSONArray("route_list");
                                ArrayList<Route> routes = new ArrayList<Route>();
                                // A JSONException thrown inside this loop drops every route parsed
                                // so far. Listeners then get ERR_INVALID_JSON, never a partial
                                // list.
                                for (int i = 0; i < routeList.length(); ++i) {
                                    JSONObject routeObject = (JSONObject)routeList.get(i);
                                    routes.add(Route.fromJSON(routeObject));
                                }
                                for (WSHandlerRouteListener listener : listeners) {
                                    listener.onRouteListObtained(WSErrorCode.ERR_SUCCESS, continentId, routes, response, null);
                                }
                            }
                            else if (errorCode.equals("3")) {
                                for (WSHandlerRouteListener listener : listeners) {
                                    listener.onRouteListObtained(WSErrorCode.ERR_MISSING_ARGUMENT, continentId, null, response, null);
                                }
                            }
                            else {
                                for (WSHandlerRouteListener listener : listeners) {
                                    listener.onRouteListObtained(WSErrorCode.ERR_UNKNOWN, continentId, null, response, null);
                                }
                            }
                        } catch (JSONException e) {
                            // Also reached when error_code or route_list is missing. The raw text
                            // is forwarded with the error code.
                            e.printStackTrace();
                            for (WSHandlerRouteListener listener : listeners) {
                                listener.onRouteListObtained(WSErrorCode.ERR_INVALID_JSON, continentId, null, response, null);
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        for (WSHandlerRouteListener listener : listeners) {
                            // continentId is still passed on a network failure, though routes and
                            // response are null.
                            listener.onRouteListObtained(WSErrorCode.ERR_NETWORK_ERROR, continentId, null, null, error);
                        }
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                // Sent as a decimal string, so continent 12 becomes "12".
                params.put("continent_id", "" + continentId);

                return params;
            }
        };
        // The app's one request queue serves every call.
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(postRequest);

    }

    /**
     * Unlike fetchRoutes, this path has no ERR_MISSING_ARGUMENT branch, so code "3" ends up as
     * ERR_UNKNOWN. The callback does not carry routeId, so with several requests in flight a
     * listener cannot tell which one a reply answers.
     */
    public void fetchRouteDetails(final String routeId) {

        String wsURL = baseURL + "ws_route_details.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, wsURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String errorCode = jsonObject.getString("error_code");
                            if (errorCode.equals("0")) {
                                // If "route" is missing or is not an object, JSONException is
                                // thrown and listeners get ERR_INVALID_JSON.
                                JSONObject routeObject = jsonObject.getJSONObject("route");
                                Route route = Route.fromJSON(routeObject);
                                for (WSHandlerRouteListener listener : listeners) {
                                    listener.onRouteDetailsObtained(WSErrorCode.ERR_SUCCESS, route, response, null);
                                }
                            }
                            else {
                                for (WSHandlerRouteListener listener : listeners) {
                                    listener.onRouteDetailsObtained(WSErrorCode.ERR_UNKNOWN, null, response, null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            for (WSHandlerRouteListener listener : listeners) {
                                listener.onRouteDetailsObtained(WSErrorCode.ERR_INVALID_JSON, null, response, null);
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        for (WSHandlerRouteListener listener : listeners) {
                            listener.onRouteDetailsObtained(WSErrorCode.ERR_NETWORK_ERROR, null, null, error);
                        }
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                // routeId is sent exactly as given.
                params.put("route_id", routeId);

                return params;
            }
        };
        // Queued on the same queue as the list request, so both kinds of fetch can be outstanding
        // at once.
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(postRequest);
    }

    /**
     * Both callbacks reach every listener, so a listener that cares about only one kind must still
     * implement both.
     */
    public interface WSHandlerRouteListener extends WSHandlerBaseListener {
        void onRouteListObtained(int errorCode, int continentId, List<Route> routes, String response, VolleyError error);
        void onRouteDetailsObtained(int errorCode, Route route, String response, VolleyError error);
    }
}
