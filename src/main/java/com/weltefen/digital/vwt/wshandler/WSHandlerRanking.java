/*
 * Requests a user's ranking, optionally limited to a date range, from the web service. It delivers
 * two lists of UserMini, global_rank and own_rank, to every registered WSHandlerRankingListener.
 * fetchRankings queues a Volley POST and returns at once. The success callback turns each JSON
 * array into a list. Server errors, parse failures and network failures are each mapped to a
 * WSErrorCode.
 */
package com.weltefen.digital.vwt.wshandler;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weltefen.digital.vwt.user.UserMini;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSHandlerRanking extends WSHandlerBase {

    // Listeners
    private ArrayList<WSHandlerRankingListener> listeners = new ArrayList<>();

    // Constructor
    public WSHandlerRanking(Context context) {
        super(context);
    }

    /**
     * Listeners are only appended, so the same listener added twice is notified twice.
     */
    public void addRankingListener(WSHandlerRankingListener listener){
        listeners.add(listener);
    }


    /**
     * Either date may be null to leave that bound out of the request. userId is always sent.
     */
    public void fetchRankings(final int userId, final Date startDate, final Date endDate){

        // Relative URL
        String relativeURL = "ws_ranking.php";
        // Build complete URL
        String completeURL = baseURL + relativeURL;

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, completeURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject json = new JSONObject(response);


                            // error_code is compared as text. Any value other than "0" becomes
                            // ERR_UNKNOWN, so the server's specific code is not passed on.
                            String errorCode = json.getString("error_code");
                            if(errorCode.equals("0")){

                                // GLobal ranks
                                JSONArray jsonGlobalRank = json.getJSONArray("global_rank");
                                // Both global_rank and own_rank must be present. If either array
                                // is missing, JSONException leads to ERR_INVALID_JSON and neither
                                // list is delivered.
                                ArrayList<UserMini> globalRank = new ArrayList<>();
                                for (int i = 0; i< jsonGlobalRank.length(); i++){
                                    UserMini user = UserMini.fromJSON((JSONObject) jsonGlobalRank.get(i));
                                    globalRank.add(user);
                                }

                                // Own ranks
                                JSONArray jsonOwnRank = json.getJSONArray("own_rank");
                                // own_rank is parsed the same way. An empty array gives an empty
                                // list, not null.
                                ArrayList<UserMini> ownRank = new ArrayList<>();
                                for (int i = 0; i< jsonOwnRank.length(); i++){
                                    UserMini user = UserMini.fromJSON((JSONObject) jsonOwnRank.get(i));
                                    ownRank.add(user);
                                }

                                for (WSHandlerRankingListener l : listeners){
                                    // Both lists are non-null here, though either may be empty.
                                    l.onRankingObtained(WSErrorCode.ERR_SUCCESS, globalRank, ownRank, response, null);
                                }



                            }else{

                                for (WSHandlerRankingListener l : listeners){
                                    // Failure callbacks pass null for both lists but still include
                                    // the raw response.
                                    l.onRankingObtained(WSErrorCode.ERR_UNKNOWN, null, null, response, null);
                                }

                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                            for (WSHandlerRankingListener l : listeners){
                                l.onRankingObtained(WSErrorCode.ERR_INVALID_JSON, null, null, response, null);
                            }

                        }



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                for (WSHandlerRankingListener l : listeners){
                    l.onRankingObtained(WSErrorCode.ERR_NETWORK_ERROR, null, null, null, error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams(){

                // Dates are formatted as year-month-day in the default time zone, dropping any
                // time of day.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Prepare the parameter map
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(userId));
                // A null startDate omits start_date entirely instead of sending an empty value.
                // endDate is handled the same way below.
                if(startDate != null){
                    params.put("start_date", dateFormat.format(startDate));
                }
                if(endDate != null){
                    params.put("end_date", dateFormat.format(endDate));
                }

                return  params;
            }
        };


        // Add the request to the RequestQueue.
        getRequestQueue().add(stringRequest);
    }


    // LISTENER Interface
    public  interface WSHandlerRankingListener extends WSHandlerBase.WSHandlerBaseListener{
        /**
         * Both lists are null on every failure path. response is null only with ERR_NETWORK_ERROR.
         */
        void onRankingObtained(int errorCode, List<UserMini> globalRank, List<UserMini> ownRank, String response, VolleyError error);
    }
}
