/*
 * Fetches quotes changed since a given date from the web service, stores each one in the local
 * database through DBHandlerQuote, and hands the parsed list to every registered
 * WSHandlerQuoteListener. fetchQuoteList queues a Volley POST and returns at once. The anonymous
 * response listener then parses the JSON, writes the quotes to the database and notifies
 * listeners. The error listener reports network failures.
 */
package com.weltefen.digital.vwt.wshandler;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weltefen.digital.vwt.dbhandler.DBHandlerQuote;
import com.weltefen.digital.vwt.dbhandler.classes.Quote;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSHandlerQuote extends WSHandlerBase {

    // Listeners
    private ArrayList<WSHandlerQuoteListener> listeners = new ArrayList<>();

    // Constructor
    public WSHandlerQuote(Context context) {
        super(context);
    }

    /**
     * Listeners are only appended, so the same listener added twice is notified twice.
     */
    public void addQuoteListener(WSHandlerQuoteListener listener){
        listeners.add(listener);
    }


    /**
     * lastUpdated must be non-null, because getParams formats it without a check when Volley
     * builds the body.
     */
    public void fetchQuoteList(final Date lastUpdated){

        // Relative URL
        String relativeURL = "ws_quote_fetch_list.php";
        // Build complete URL
        String completeURL = baseURL + relativeURL;

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, completeURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject json = new JSONObject(response);

                            // The server's code is parsed to an int so that, on failure, it can be
                            // forwarded to listeners unchanged.
                            int error_code = Integer.parseInt(json.getString("error_code"));
                            if(error_code == WSErrorCode.ERR_SUCCESS) {

                                // A success reply without quote_list throws JSONException and is
                                // reported as ERR_INVALID_JSON.
                                JSONArray json_quote_list = json.getJSONArray("quote_list");
                                ArrayList<Quote> quoteList = new ArrayList<>();

                                // Create DBHandler
                                DBHandlerQuote dbHandlerQuote = new DBHandlerQuote(context);

                                // Each quote is saved as soon as it is parsed. If a later entry
                                // fails, the earlier quotes are already in the database, even
                                // though listeners receive ERR_INVALID_JSON and no list.
                                for (int i = 0; i< json_quote_list.length(); i++){

                                    Quote quote = Quote.fromJSON((JSONObject) json_quote_list.get(i));
                                    quoteList.add(quote);
                                    // Save to DB
                                    dbHandlerQuote.addQuote(quote);
                                }

                                // Listeners are notified only after every quote has been stored.
                                for (WSHandlerQuoteListener l : listeners){
                                    l.onQuoteListFetched(WSErrorCode.ERR_SUCCESS, quoteList, response, null);
                                }

                            } else{

                                // Failure signal
                                for (WSHandlerQuoteListener l : listeners){
                                    l.onQuoteListFetched(error_code, null, response, null);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Failure signal
                            for (WSHandlerQuoteListener l : listeners){
                                l.onQuoteListFetched(WSErrorCode.ERR_INVALID_JSON, null, response, null);
                            }

                        }



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Failure signal
                for (WSHandlerQuoteListener l : listeners){
                    l.onQuoteListFetched(WSErrorCode.ERR_NETWORK_ERROR, null, null, error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams(){
                // Parameters
                Map<String, String> parameters = new HashMap<>();

                // Only the calendar day of lastUpdated is sent, and its time of day is dropped.
                // SimpleDateFormat works in the device's default time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                parameters.put("lastUpdated", formatter.format(lastUpdated));
                return parameters;
            }
        };


        // Add the request to the RequestQueue.
        getRequestQueue().add(stringRequest);
    }


    // LISTENER Interface
    public  interface WSHandlerQuoteListener extends WSHandlerBase.WSHandlerBaseListener{
        /**
         * quotes is non-null only with ERR_SUCCESS. response is null only for ERR_NETWORK_ERROR.
         */
        void onQuoteListFetched(int errorCode, List<Quote> quotes, String response, VolleyError error);
    }
}
