/*
 * Requests a user's per-day distance report from the server and passes the outcome to every
 * registered listener. fetchReports queues a Volley POST whose form fields are built later in
 * getParams. The success callback parses the JSON reply into Report objects, and the error
 * callback handles network failures. Every outcome, good or bad, reaches listeners through the
 * single onReportObtained method. The error code says which of reports, response and error are
 * set, and a listener must be added before the reply arrives to hear it.
 */
package com.weltefen.digital.vwt.wshandler;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weltefen.digital.vwt.report.Report;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSHandlerReport extends WSHandlerBase {

    /**
     * Listeners are only ever added, never removed, so each one receives the outcome of every
     * later fetch.
     */
    private ArrayList<WSHandlerReportListener> listeners = new ArrayList<WSHandlerReportListener>();

    public WSHandlerReport(Context ctx) {
        super(ctx);
    }

    public void addReportListener(WSHandlerReportListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns at once; the result comes later through the listeners. userId and travelMode go out
     * as decimal strings, and both dates are cut down to day precision.
     */
    public void fetchReports(final int userId, final Date startDate, final Date endDate, final int travelMode) {

        String wsURL = baseURL + "ws_report.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, wsURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String errorCode = jsonObject.getString("error_code");
                            // Only the exact string "0" counts as success. Any other code,
                            // including "3", is reported as ERR_UNKNOWN with no report list.
                            if (errorCode.equals("0")) {
                                JSONArray distanceList = jsonObject.getJSONArray("distance_list");
                                ArrayList<Report> reportList = new ArrayList<Report>();
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                for (int i = 0; i < distanceList.length(); ++i) {
                                    JSONObject reportObj = (JSONObject)distanceList.get(i);
                                    // ParseException is caught per entry, so an entry whose date
                                    // does not match yyyy-MM-dd is dropped and the rest are kept:
                                    // three entries with one bad date give a list of two. A
                                    // missing or non-numeric distance throws JSONException
                                    // instead, which leaves the loop and turns the whole reply
                                    // into ERR_INVALID_JSON.
                                    try {
                                        Report r = new Report();
                                        r.date = simpleDateFormat.parse(reportObj.getString("date"));
                                        r.distance = reportObj.getDouble("distance");
                                        reportList.add(r);
                                    }
                                    catch (ParseException e) {
                                        // ignore
                                    }
                                }
                                for (WSHandlerReportListener listener : listeners) {
                                    // Every listener gets the same list instance, so a change made
                                    // by one listener is seen by the others. An empty
                                    // distance_list still gives ERR_SUCCESS with an empty list.
                                    listener.onReportObtained(WSErrorCode.ERR_SUCCESS, reportList, response, null);
                                }
                            }
                            else {
                                for (WSHandlerReportListener listener : listeners) {
                                    listener.onReportObtained(WSErrorCode.ERR_UNKNOWN, null, response, null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            for (WSHandlerReportListener listener : listeners) {
                                listener.onReportObtained(WSErrorCode.ERR_INVALID_JSON, null, response, null);
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure has no response text to pass, only the VolleyError.
                        for (WSHandlerReportListener listener : listeners) {
                            listener.onReportObtained(WSErrorCode.ERR_NETWORK_ERROR, null, null, error);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Map<String, String>  params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(userId));
                params.put("start_date", simpleDateFormat.format(startDate));
                params.put("end_date", simpleDateFormat.format(endDate));
                params.put("travel_mode", String.valueOf(travelMode));

                return params;
            }
        };
        // The app's one request queue serves every call.
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(postRequest);
    }

    /**
     * Callers implement this to receive report results, using errorCode to know whether to expect
     * reports, response or error.
     */
    public interface WSHandlerReportListener extends WSHandlerBaseListener {

        void onReportObtained(int errorCode, List<Report> reports, String response, VolleyError error);
    }

}
