/*
 * Requests the continent list from the web service and turns each entry of the JSON reply into a
 * Continent. fetchContinents posts to a URL built from the inherited base URL and queues the
 * request on the inherited queue, so the result arrives later in one of two callbacks. Every
 * registered listener is told the outcome through one method, with a WSErrorCode value and, on
 * success only, the parsed list.
 */
package com.weltefen.digital.vwt.wshandler;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weltefen.digital.vwt.dbhandler.classes.Continent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSHandlerContinent extends WSHandlerBase {
    public interface WSHandlerContinentListener     extends WSHandlerBaseListener {
        void onContinentListObtained(int errorCode, List<Continent> continentList, String rawResult, VolleyError volleyError);
    }


    /**
     * Read when a reply arrives, not when the request is made, so listeners added before the
     * callback fires are still notified; this class only ever adds to it.
     */
    private ArrayList<WSHandlerContinentListener> listeners;
    public WSHandlerContinent(Context context) {
        super(context);

        this.listeners                  = new ArrayList<WSHandlerContinentListener>();
    }
    public void addContinentListener(WSHandlerContinentListener listener) {
        this.listeners.add(listener);
    }
    /**
     * Returns at once with no parameters posted; results come only through the listeners, and each
     * call queues a separate request.
     */
    public void fetchContinents() {
        final String WS_CONTINENT_LIST_URL  = this.baseURL + "ws_continent_list.php";

        StringRequest stringRequest         =   new StringRequest(
            Request.Method.POST,
            WS_CONTINENT_LIST_URL,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject messageObject        = new JSONObject(response);
                        String errorCodeStr             = messageObject.getString("error_code");
                        // The code is compared as text, so any value other than "0", even a
                        // numeric one such as "10", reaches listeners as ERR_UNKNOWN and the
                        // server's own code is dropped.
                        if (errorCodeStr.equals("0")) {
                            JSONArray continentArray    = messageObject.getJSONArray("continent_list");
                            ArrayList<Continent> continentList =
                                                          new ArrayList<Continent>();
                            for (int i = 0; i < continentArray.length(); i++) {
                                JSONObject continentObject  = (JSONObject) continentArray.get(i);
                                Continent continent     = new Continent();
                                // getInt and getString throw JSONException when a key is missing
                                // or has the wrong type, which abandons the whole list and reports
                                // ERR_INVALID_JSON.
                                continent.setId(continentObject.getInt("id"));
                                continent.setContinent(continentObject.getString("continent"));

                                continentList.add(continent);
                            }

                            for (WSHandlerContinentListener listener : listeners) {
                                listener.onContinentListObtained(WSErrorCode.ERR_SUCCESS, continentList, response, null);
                            }

                        } else {
                            for (WSHandlerContinentListener listener : listeners) {
                                listener.onContinentListObtained(WSErrorCode.ERR_UNKNOWN, null, response, null);
                            }
                        }
                    } catch (JSONException e) {
                        // Both a malformed body and a well-formed body lacking error_code or
                        // continent_list end up here; the raw text is still passed on for
                        // inspection.
                        e.printStackTrace();
                        for (WSHandlerContinentListener listener : listeners) {
                            listener.onContinentListObtained(WSErrorCode.ERR_INVALID_JSON, null, response, null);
                        }
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley failures report a null rawResult and pass the VolleyError instead.
                    for (WSHandlerContinentListener listener : listeners) {
                        listener.onContinentListObtained(WSErrorCode.ERR_NETWORK_ERROR, null, null, error);
                    }
                }
            }
        );

        RequestQueue requestQ   = getRequestQueue();
        requestQ.add(stringRequest);
    }
}
