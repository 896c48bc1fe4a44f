/*
 * Fetches the milestones of one route from the web service and converts each JSON entry with
 * Milestone.fromJSON. fetchMilestones posts the route id as a form field and queues the request on
 * the inherited queue; the reply is reported to every registered listener. Each callback carries
 * the routeId the request was made with, so listeners can match replies to routes even when
 * several fetches overlap.
 */
package com.weltefen.digital.vwt.wshandler;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weltefen.digital.vwt.dbhandler.classes.Milestone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSHandlerMilestone extends WSHandlerBase {
    public interface WSHandlerMilestoneListener extends WSHandlerBaseListener {
        /**
         * routeId is the caller's argument, present in every outcome; milestoneList is non-null
         * only for ERR_SUCCESS.
         */
        void onMilestoneListObtained(int errorCode, String routeId, List<Milestone> milestoneList, String JSONResult, VolleyError volleyError);
    }

    private ArrayList<WSHandlerMilestoneListener> listeners;

    public WSHandlerMilestone(Context context) {
        super(context);
        this.listeners  = new ArrayList<WSHandlerMilestoneListener>();
    }

    public void addMilestoneListener(WSHandlerMilestoneListener listener) {
        this.listeners.add(listener);
    }

    /**
     * routeId is a string and is sent unchanged, with no conversion or checking.
     */
    public void fetchMilestones(final String routeId) {
        final String WS_MILESTONE_LIST_URL  = this.baseURL + "ws_milestone_list.php";
        StringRequest stringRequest         = new StringRequest(Request.Method.POST, WS_MILESTONE_LIST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject messageObject    = new JSONObject(s);
                            String errorCode            = messageObject.getString("error_code");
                            // Only the exact text "0" is success; every other server code becomes
                            // ERR_UNKNOWN.
                            if (errorCode.equals("0")) {
                                JSONArray milestoneListJSONArray =
                                        messageObject.getJSONArray("milestone_list");
                                ArrayList<Milestone> milestoneList  = new ArrayList<Milestone>();
                                for (int i = 0; i < milestoneListJSONArray.length(); i++) {
                                    JSONObject milestoneObject  = (JSONObject) milestoneListJSONArray.get(i);
                                    // A JSONException thrown while converting any milestone
                                    // abandons the whole list and reports ERR_INVALID_JSON.
                                    Milestone milestone         = Milestone.fromJSON(milestoneObject);
                                    milestoneList.add(milestone);
                                }

                                for (WSHandlerMilestoneListener listener : listeners) {
                                    // routeId comes from the captured parameter, not from the
                                    // reply, so it is reported even if the server omits it.
                                    listener.onMilestoneListObtained(WSErrorCode.ERR_SUCCESS, routeId, milestoneList, s, null);
                                }
                            } else {
                                for (WSHandlerMilestoneListener listener : listeners) {
                                    listener.onMilestoneListObtained(WSErrorCode.ERR_UNKNOWN, routeId, null, s, null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            for (WSHandlerMilestoneListener listener : listeners) {
                                listener.onMilestoneListObtained(WSErrorCode.ERR_INVALID_JSON, routeId, null, s, null);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        for (WSHandlerMilestoneListener listener : listeners) {
                            // Both rawResult and milestoneList are null here; only routeId and the
                            // Volley error are given.
                            listener.onMilestoneListObtained(WSErrorCode.ERR_NETWORK_ERROR, routeId, null, null, volleyError);
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters  = new HashMap<String, String>();
                // Volley form-encodes this map into the POST body, so route "R1" is sent as
                // route_id=R1.
                parameters.put("route_id", routeId);

                return parameters;
            }
        };
        // Nothing is sent until the request is queued; results arrive only through the listeners.
        RequestQueue requestQ = getRequestQueue();
        requestQ.add(stringRequest);
    }
}
