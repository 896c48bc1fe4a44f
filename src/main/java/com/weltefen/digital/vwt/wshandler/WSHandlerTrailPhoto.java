/*
 * Uploads a trail photo to the server as a multipart POST: text fields describing the photo, plus
 * the bitmap's bytes in a part named "pic". uploadTrailPhoto builds a VolleyMultipartRequest and
 * queues it. Its getParams and getByteData are read later, when the request body is built. The
 * reply bytes are decoded, their error_code is mapped to a WSErrorCode, and the outcome goes to
 * every registered listener through onTrailPhotoUploaded.
 */
package com.weltefen.digital.vwt.wshandler;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.dbhandler.classes.TrailPhoto;
import com.weltefen.digital.vwt.network.DataPart;
import com.weltefen.digital.vwt.network.VolleyMultipartRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WSHandlerTrailPhoto extends WSHandlerBase {

    /**
     * Only ever grows; each registered listener hears about every later upload.
     */
    private ArrayList<WSHandlerTrailPhotoListener> listeners = new ArrayList<WSHandlerTrailPhotoListener>();

    public WSHandlerTrailPhoto(Context ctx) {
        super(ctx);
    }

    /**
     * The only way to register for upload results, despite its name.
     */
    public void addRealTrailListener(WSHandlerTrailPhotoListener listener) {
        listeners.add(listener);
    }

    /**
     * trailPhoto and bitmap are captured by the anonymous request and read only when the body is
     * built. Changes made to them before then alter what is sent.
     */
    public void uploadTrailPhoto(final TrailPhoto trailPhoto, final Bitmap bitmap) {

        String wsURL = baseURL + "ws_trail_photo_add.php";
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, wsURL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // new String(byte[]) decodes with the platform's default charset.
                        String responseStr = new String(response.data);
                        try {
                            JSONObject jsonObject = new JSONObject(responseStr);
                            String errorCode = jsonObject.getString("error_code");
                            // "0" gives success, "3" gives ERR_MISSING_ARGUMENT, and any other
                            // code gives ERR_UNKNOWN. Each case forwards the decoded text.
                            if (errorCode.equals("0")) {
                                for (WSHandlerTrailPhotoListener listener : listeners) {
                                    listener.onTrailPhotoUploaded(WSErrorCode.ERR_SUCCESS, responseStr, null);
                                }
                            }
                            else if (errorCode.equals("3")) {
                                for (WSHandlerTrailPhotoListener listener : listeners) {
                                    listener.onTrailPhotoUploaded(WSErrorCode.ERR_MISSING_ARGUMENT, responseStr, null);
                                }
                            }
                            else {
                                for (WSHandlerTrailPhotoListener listener : listeners) {
                                    listener.onTrailPhotoUploaded(WSErrorCode.ERR_UNKNOWN, responseStr, null);
                                }
                            }
                        } catch (JSONException e) {
                            // Also reached when error_code is missing; the decoded text still goes
                            // to listeners.
                            e.printStackTrace();
                            for (WSHandlerTrailPhotoListener listener : listeners) {
                                listener.onTrailPhotoUploaded(WSErrorCode.ERR_INVALID_JSON, responseStr, null);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure prints its stack trace, and listeners are then called
                        // with no response text.
                        error.printStackTrace();
                        for (WSHandlerTrailPhotoListener listener : listeners) {
                            listener.onTrailPhotoUploaded(WSErrorCode.ERR_INVALID_JSON, null, null);
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("user_id", "" + trailPhoto.getUserId());
                params.put("trail_id", "" + trailPhoto.getTrailId());
                params.put("name", trailPhoto.getName());
                // The date sent is the device's current time, to the second and in its default
                // time zone, taken when the body is built rather than when the photo was taken.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar cal = Calendar.getInstance();
                params.put("date", simpleDateFormat.format(cal.getTime()));
                // String.valueOf writes each coordinate in Java's shortest decimal form for a
                // double.
                params.put("latitude", String.valueOf(trailPhoto.getLatitude()));
                params.put("longitude", String.valueOf(trailPhoto.getLongitude()));
                params.put("file_name", trailPhoto.getFileName());
                params.put("reference_id", trailPhoto.getReferenceId());

                return params;
            }

            /*
             *pass files using below method
             * */
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();

                // The uploaded part reuses the photo's file name, so it matches the file_name form
                // field. The bytes come from getFileDataFromDrawable applied to the bitmap.
                params.put("pic", new DataPart(trailPhoto.getFileName(), getFileDataFromDrawable(bitmap)));
                return params;
            }
        };

        getRequestQueue().add(volleyMultipartRequest);
    }

    /**
     * The callback returns no TrailPhoto, so a caller with several uploads in flight can tell them
     * apart only from the response text.
     */
    public interface WSHandlerTrailPhotoListener extends WSHandlerBaseListener {
        void onTrailPhotoUploaded(int errorCode, String response, VolleyError error);
    }
}
