/*
 * Starts user travel routes, fetches their details and lists, and fetches distance totals by
 * sending Volley POST form requests to server scripts under baseURL. Each JSON reply is read for
 * its "error_code" field and turned into model objects. The result goes to every listener in the
 * shared listeners list through the callback that matches the request. A reply of "0" counts as
 * success. A JSON parse failure, or a transport failure reported by Volley, is turned into its own
 * WSErrorCode. Listeners must be registered before a reply is delivered, because each callback
 * loop only sees the listeners present at that moment.
 */
package com.weltefen.digital.vwt.wshandler;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weltefen.digital.vwt.dbhandler.classes.Route;
import com.weltefen.digital.vwt.dbhandler.classes.UserRoute;
import com.weltefen.digital.vwt.dbhandler.classes.UserStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSHandlerUserTravelRoute extends WSHandlerBase{
    /**
     * Listeners are only ever added, never removed. Adding the same listener twice makes it
     * receive every callback twice.
     */
    private ArrayList<WSHandlerUserTravelRouteListener> listeners;

    public interface WSHandlerUserTravelRouteListener extends WSHandlerBase.WSHandlerBaseListener {
        /**
         * In every callback, the parsed values are filled only on ERR_SUCCESS and are null or 0
         * otherwise. response is the raw body, or null on a network error. error is the
         * VolleyError, or null unless the network failed.
         */
        void onRouteStarted(int errorCode,UserRoute userRoute,Route route,String response,VolleyError error);
        void onTotalDistanceCoveredObtained(int errorCode,double distance,String response,VolleyError error);
        void onUserRouteObtained(int errorCode,UserRoute userRoute,Route route,double walkEquivalent,UserStats userStats,String response,VolleyError error);
        void onUserRouteListObtained(int errorCode,List<UserRoute> userTravelRouteList,String response,VolleyError error);
    }

    public WSHandlerUserTravelRoute(Context context) {
        super(context);
        this.listeners = new ArrayList<WSHandlerUserTravelRouteListener>();
    }

    public void addUserTravelRouteListener(WSHandlerUserTravelRouteListener listener) {
        listeners.add(listener);
    }

    /**
     * Asks the server to open a new travel route for userId. route must not be null, because
     * getParams reads its id to build the form body.
     */
    public void requestRouteStart(final Route route, final int userId, final String startDate, final String endDate) {
        String url = baseURL + "ws_start_new_route.php";
        // Same reference as route. It is handed back to listeners on every outcome, failures
        // included, so a caller can tell which route the reply belongs to even when no UserRoute
        // was parsed.
        final Route fRoute = route;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("====", response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String errorCode = jsonObj.getString("error_code");
                    // error_code is compared as text. Android's getString turns a numeric 0 into
                    // "0", so either form matches, and any other code becomes ERR_UNKNOWN.
                    if (errorCode.equals("0")) {
                        // A success reply without a user_travel_route object throws here. It is
                        // then reported as ERR_INVALID_JSON rather than success, and no listener
                        // hears of it twice, because parsing finishes before any loop runs.
                        JSONObject jObjUserTravelRoute = jsonObj.getJSONObject("user_travel_route");
                        UserRoute userRoute = UserRoute.fromJSON(jObjUserTravelRoute);
                        for (WSHandlerUserTravelRouteListener listener: listeners) {
                            listener.onRouteStarted(WSErrorCode.ERR_SUCCESS,userRoute,fRoute,response,null);
                        }
                    } else {
                        for (WSHandlerUserTravelRouteListener listener: listeners) {
                            listener.onRouteStarted(WSErrorCode.ERR_UNKNOWN,null,fRoute,response,null);
                        }
                    }
                } catch (JSONException e) {
                    // The trace is only printed. Listeners are still notified, so a caller waiting
                    // on this callback is not left hanging.
                    e.printStackTrace();
                    for (WSHandlerUserTravelRouteListener listener : listeners) {
                        listener.onRouteStarted(WSErrorCode.ERR_INVALID_JSON,null,fRoute,response,null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                for (WSHandlerUserTravelRouteListener listener: listeners) {
                    listener.onRouteStarted(WSErrorCode.ERR_NETWORK_ERROR,null,fRoute,null,error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as decimal text, e.g. userId 42 becomes "42". The two date strings are
                // passed through exactly as the caller formatted them.
                params.put("user_id",Integer.toString(userId));
                params.put("route_id",fRoute.getRouteId());
                params.put("start_date",startDate);
                params.put("end_date",endDate);
                return params;
            }
        };
        // The app's one RequestQueue is shared by every call. Volley delivers the
        // responses on the main thread, so listener callbacks run there.
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(strReq);
    }

    /**
     * Looks up the current travel route of a user, identified by session, by user id, or by both.
     */
    public void fetchUserRouteDetails(final String sessionId, final int userId) {
        String url = baseURL + "ws_get_user_travel_route.php";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String errorCode = jsonObj.getString("error_code");
                    if (errorCode.equals("0")) {
                        // isNull is true both for a missing key and for a JSON null. Each of the
                        // three objects may therefore be absent on success, and listeners can
                        // receive a null UserRoute, Route or UserStats together with ERR_SUCCESS.
                        JSONObject jObjUserRoute = jsonObj.isNull("user_travel_route") ? null : jsonObj.getJSONObject("user_travel_route");
                        JSONObject jObjRoute = jsonObj.isNull("route") ? null : jsonObj.getJSONObject("route");
                        // Unlike the three objects, walk_equivalent is required. If it is missing,
                        // or is not convertible to a number, getDouble throws and the whole
                        // success reply is reported as ERR_INVALID_JSON.
                        double walkEquivalent = jsonObj.getDouble("walk_equivalent");
                        JSONObject jObjUserStats = jsonObj.isNull("user_stats") ? null : jsonObj.getJSONObject("user_stats");
                        UserRoute userRoute = jObjUserRoute == null ? null : UserRoute.fromJSON(jObjUserRoute);
                        Route route = jObjRoute == null ? null : Route.fromJSON(jObjRoute);
                        UserStats userStats = jObjUserStats == null ? null : UserStats.fromJSON(jObjUserStats);
                        for (WSHandlerUserTravelRouteListener listener:listeners) {
                            listener.onUserRouteObtained(WSErrorCode.ERR_SUCCESS,userRoute,route,walkEquivalent,userStats,response,null);
                        }
                    } else if (errorCode.equals("3")) {
                        for (WSHandlerUserTravelRouteListener listener: listeners) {
                            // walkEquivalent is 0 on every failure path, so listeners must check
                            // errorCode before treating 0 as a real value.
                            listener.onUserRouteObtained(WSErrorCode.ERR_MISSING_ARGUMENT,null,null,0,null,response,null);
                        }
                    } else {
                        for (WSHandlerUserTravelRouteListener listener: listeners) {
                            listener.onUserRouteObtained(WSErrorCode.ERR_UNKNOWN,null,null,0,null,response,null);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("==== session error",e.toString());
                    for (WSHandlerUserTravelRouteListener listener:listeners) {
                        listener.onUserRouteObtained(WSErrorCode.ERR_INVALID_JSON,null,null,0,null,response,null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                for (WSHandlerUserTravelRouteListener listener: listeners) {
                    listener.onUserRouteObtained(WSErrorCode.ERR_NETWORK_ERROR,null,null,0,null,null,error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // A null sessionId or a userId of 0 leaves that field out of the form entirely. If
                // both are missing, an empty body is sent.
                if (sessionId!=null) {
                    params.put("session_id",sessionId);
                }
                if (userId!=0) {
                    params.put("user_id",String.valueOf(userId));
                }
                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(strReq);
    }

    /**
     * Fetches the travel route list of a user. lastUserRouteId is sent along with it as
     * last_user_travel_route_id.
     */
    public void fetchVirtualRoutes(final int userId, final int lastUserRouteId) {
        String url = baseURL + "ws_user_travel_route_list.php";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String errorCode = jsonObj.getString("error_code");
                    if (errorCode.equals("0")) {
                        JSONArray jArrUserRoutes = jsonObj.getJSONArray("user_travel_route_list");
                        ArrayList<UserRoute> userRouteArrayList = new ArrayList<UserRoute>();
                        // Elements are parsed in the order the server sent them. An empty array
                        // yields an empty list, not null, so success always delivers a non-null
                        // list.
                        for (int i=0;i<jArrUserRoutes.length();++i) {
                            UserRoute userRoute = UserRoute.fromJSON((JSONObject)jArrUserRoutes.get(i));
                            userRouteArrayList.add(userRoute);
                        }
                        for (WSHandlerUserTravelRouteListener listener: listeners) {
                            listener.onUserRouteListObtained(WSErrorCode.ERR_SUCCESS,userRouteArrayList,response,null);
                        }
                    } else {
                        for (WSHandlerUserTravelRouteListener listener: listeners) {
                            listener.onUserRouteListObtained(WSErrorCode.ERR_UNKNOWN,null,response,null);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("==== session error",e.toString());
                    for (WSHandlerUserTravelRouteListener listener:listeners) {
                        listener.onUserRouteListObtained(WSErrorCode.ERR_INVALID_JSON,null,response,null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                for (WSHandlerUserTravelRouteListener listener: listeners) {
                    listener.onUserRouteListObtained(WSErrorCode.ERR_NETWORK_ERROR,null,null,error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // String concatenation renders the ints in decimal, e.g. 42 and 0 become "42" and
                // "0".
                params.put("user_id",""+userId);
                params.put("last_user_travel_route_id",""+lastUserRouteId);
                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(strReq);
    }

    /**
     * Fire-and-forget. The response and any error are only logged, and no listener is notified, so
     * callers get no signal of the outcome.
     */
    private void updateUserTravelRouteNotUsed(final String distanceCovered, final int userId, final String userRouteId) {
        String url = baseURL + "update_user_travel_route_by_status";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("====",response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("====",error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // distanceCovered and userRouteId go out exactly as given. Nothing formats or
                // checks them here.
                params.put("distance_covered",distanceCovered);
                params.put("user_id",""+userId);
                params.put("id",userRouteId);
                // The status field is always sent as "1", whatever the caller passes.
                params.put("status","1");
                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(strReq);
    }

    //TODO esto no se està utilizando
    public void fetchTotalDistanceCoveredNotUsed(final int userId) {
        // Fetches the total distance covered by a user and reports it through
        // onTotalDistanceCoveredObtained.
        String url = baseURL + "ws_user_total_distance.php";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String errorCode = jsonObj.getString("error_code");
                    if (errorCode.equals("0")) {
                        // The total is required on success. If it is missing, the reply becomes
                        // ERR_INVALID_JSON, and listeners receive a distance of 0 as on every
                        // other failure.
                        double distance = jsonObj.getDouble("total_distance_covered");
                        for (WSHandlerUserTravelRouteListener listener: listeners) {
                            listener.onTotalDistanceCoveredObtained(WSErrorCode.ERR_SUCCESS,distance,response,null);
                        }
                    } else {
                        for (WSHandlerUserTravelRouteListener listener: listeners) {
                            listener.onTotalDistanceCoveredObtained(WSErrorCode.ERR_UNKNOWN,0,response,null);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("==== session error",e.toString());
                    for (WSHandlerUserTravelRouteListener listener:listeners) {
                        listener.onTotalDistanceCoveredObtained(WSErrorCode.ERR_INVALID_JSON,0,response,null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport failure, listeners get a distance of 0, a null response and the
                // VolleyError, matching the other endpoints.
                for (WSHandlerUserTravelRouteListener listener: listeners) {
                    listener.onTotalDistanceCoveredObtained(WSErrorCode.ERR_NETWORK_ERROR,0,null,error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id",""+userId);
                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(strReq);
    }
}
