/*
 * Uploads locally cached real trails to the web service and fetches a user's trail list back,
 * reporting each result to every registered WSHandlerRealTrailListener. uploadRealTrails sends one
 * JSON body holding all the given trails through a JsonObjectRequest. fetchUserTrails posts form
 * fields through a StringRequest and parses the reply into RealTrail objects. Both return right
 * after queuing the request on the inherited request queue. Results arrive later through the
 * anonymous Volley listeners, which map server codes, JSON failures and network errors to
 * WSErrorCode values.
 */
package com.weltefen.digital.vwt.wshandler;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.weltefen.digital.vwt.dbhandler.classes.RealTrail;
import com.weltefen.digital.vwt.dbhandler.classes.RealTrailCache;
import com.weltefen.digital.vwt.utils.TraceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSHandlerRealTrail extends WSHandlerBase {

    // Listeners
    private ArrayList<WSHandlerRealTrailListener> listeners = new ArrayList<WSHandlerRealTrailListener>();


    /**
     * Whenever an upload does not succeed, the upload callbacks receive 0 for distance and -1 for
     * status.
     */
    public interface WSHandlerRealTrailListener extends WSHandlerBase.WSHandlerBaseListener {
        void onRealTrailUploaded(int errorCode, int trail_id, double netDistance, int status, String response, VolleyError error);
        /**
         * json is the parsed response object rather than text, because the upload uses a
         * JsonObjectRequest.
         */
        void onRealTrailsUploaded(int errorCode, JSONArray referenceCodes, double netDistance, int status, JSONObject json, VolleyError error);
        /**
         * userId echoes the requested user on every outcome. realTrails is null on every failure.
         */
        void onRealTrailListReceived(int errorCode, int userId, List<RealTrail> realTrails, String response, VolleyError error);
    }



    // Constructor
    public WSHandlerRealTrail(Context context){
        super(context);
    }

    // Add Listener
    public void addRealTrailListener(WSHandlerRealTrailListener listener){
        // Listeners are only appended, so the same listener added twice is notified twice.
        listeners.add(listener);
    }


    /**
     * Sends all given caches in one request as {"trails": [...]}, with one toJSON object per cache
     * in list order. An empty list sends an empty array. On success listeners get the server's
     * reference_codes array, the distance_covered value and status.
     */
    public void uploadRealTrails(List<RealTrailCache> realTrails){

        // Relative URL
        String relativeURL = "ws_real_trail_add_multiple.php";

        // Build complete URL
        String completeURL = baseURL + relativeURL;

        // Prepare the JSON Object directly
        JSONObject jsonData = new JSONObject();

        // Create the trails array
        JSONArray jsonArray = new JSONArray();

        // Add each RealTrailCache element to the array
        for (RealTrailCache rtc : realTrails){
            jsonArray.put(rtc.toJSON());
        }

        try {
            // putOpt declares JSONException, so the call needs the try. A non-null array value
            // does not trigger that exception.
            jsonData.putOpt("trails", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // JsonObjectRequest sends jsonData as the body and parses the reply itself. A reply that
        // is not a JSON object therefore reaches the error listener and is reported as
        // ERR_NETWORK_ERROR, not ERR_INVALID_JSON.
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                completeURL, jsonData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse) {

                try {

                    // Any error_code other than "0" is reported as ERR_UNKNOWN, and the server's
                    // code is not passed on.
                    String errorCode = jsonResponse.getString("error_code");

                    // errorCode is returned as a string
                    if(errorCode.equals("0")){

                        // Get the current distance
                        double distance_covered = jsonResponse.getDouble("distance_covered");
                        int status = jsonResponse.getInt("status");
                        // If a success reply lacks distance_covered, status or reference_codes, a
                        // JSONException is thrown. It is reported as ERR_INVALID_JSON, with the
                        // response object still attached.
                        JSONArray referenceCodes = jsonResponse.getJSONArray("reference_codes");
                        // Notify listeners
                        for (WSHandlerRealTrailListener l : listeners){
                            l.onRealTrailsUploaded(WSErrorCode.ERR_SUCCESS, referenceCodes, distance_covered, status, jsonResponse, null);
                        }

                    } else {
                        // Notify listeners
                        for (WSHandlerRealTrailListener l : listeners){
                            l.onRealTrailsUploaded(WSErrorCode.ERR_UNKNOWN, null, 0, -1, jsonResponse, null);
                        }
                    }


                } catch (JSONException e) {

                    e.printStackTrace();
                    // Notify listeners
                    for (WSHandlerRealTrailListener l : listeners){
                        l.onRealTrailsUploaded(WSErrorCode.ERR_INVALID_JSON, null, 0, -1, jsonResponse, null);
                    }
                    // Only the parse failure is logged, tagged with the current file and method
                    // names obtained from TraceHelper.
                    log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "JSON Parsing exception:" + e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Notify listeners
                for (WSHandlerRealTrailListener l : listeners){
                    // Network failures pass a null JSON object together with the VolleyError.
                    l.onRealTrailsUploaded(WSErrorCode.ERR_NETWORK_ERROR, null, 0, -1, null, error);
                }

            }
        });

        // Add the request to the RequestQueue.
        getRequestQueue().add(jsonRequest);

    }

    /**
     * Starts from lastTrailId 0 with no timestamp.
     */
    public void fetchUserTrails(final int userId){
       fetchUserTrails(userId, 0, null);
    }

    /**
     * Keeps the given lastTrailId and passes no timestamp.
     */
    public void fetchUserTrails(final int userId, final int lastTrailId){
        fetchUserTrails(userId, lastTrailId, null);
    }

    /**
     * Posts user_id and last_trail_id as decimal text; for example, userId 7 with lastTrailId 120
     * sends "7" and "120". Listeners get the parsed trail list, or a failure code with a null
     * list.
     */
    public void fetchUserTrails(final int userId, final int lastTrailId, final String lastUpdateTimestamp){

        // Build complete URL
        String completeURL = baseURL + "ws_real_trail_list.php";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, completeURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject json = new JSONObject(response);


                            String errorCode = json.getString("error_code");
                            // Server code "0" means success and "3" becomes ERR_MISSING_ARGUMENT.
                            // Every other code becomes ERR_UNKNOWN.
                            if(errorCode.equals("0")){

                                // JSON trail list
                                JSONArray jsonTrailList = json.getJSONArray("trail_list");
                                // Parsed list
                                ArrayList<RealTrail> realTrails = new ArrayList<>();
                                // Entries whose parsing throws JSONException are skipped, so the
                                // delivered list can be shorter than trail_list. For example, 5
                                // entries with one bad entry give 4 trails and still ERR_SUCCESS.
                                for (int i = 0; i< jsonTrailList.length(); ++i){
                                    try {
                                        // Skip entries that fail to parse
                                        realTrails.add(RealTrail.fromJSON((JSONObject) jsonTrailList.get(i)));
                                    }catch(JSONException ignored){}
                                }

                                for (WSHandlerRealTrailListener l : listeners){
                                    l.onRealTrailListReceived(WSErrorCode.ERR_SUCCESS, userId, realTrails, response, null);
                                }

                            }
                            else if(errorCode.equals("3")){

                                for (WSHandlerRealTrailListener l : listeners){
                                    l.onRealTrailListReceived(WSErrorCode.ERR_MISSING_ARGUMENT, userId, null, response, null);
                                }

                            }else {

                                for (WSHandlerRealTrailListener l : listeners){
                                    l.onRealTrailListReceived(WSErrorCode.ERR_UNKNOWN, userId, null, response, null);
                                }

                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                            for (WSHandlerRealTrailListener l : listeners){
                                // Only a failure at the top level, such as an unparsable body or a
                                // missing error_code or trail_list, lands here. Per-entry failures
                                // were already skipped above.
                                l.onRealTrailListReceived(WSErrorCode.ERR_INVALID_JSON, userId, null, response, null);
                            }

                        }



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                for (WSHandlerRealTrailListener l : listeners){
                    l.onRealTrailListReceived(WSErrorCode.ERR_NETWORK_ERROR, userId, null, null, error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams(){
                // Prepare the parameter map
                Map<String, String> params = new HashMap<String, String>();
                // userId + "" produces the decimal text, the same as String.valueOf.
                params.put("user_id", userId + "");
                params.put("last_trail_id", lastTrailId + "");
                return  params;
            }
        };


        // Add the request to the RequestQueue.
        getRequestQueue().add(stringRequest);
    }


}
