/*
 * Sends profile requests to the web service with Volley and reports each result to every
 * registered WSHandlerProfileListener. Each public method builds a URL, queues a request on the
 * inherited request queue and returns at once. Most URLs come from the inherited baseURL; the
 * photo download uses SHUtil's host URL. The result arrives later through an anonymous success or
 * error listener. Those callbacks turn the server's error_code, JSON parse failures and network
 * errors into WSErrorCode values and pass them to every entry of the shared listeners list. As a
 * result, each registered listener receives the results of every request made on this instance,
 * whoever started it.
 */
package com.weltefen.digital.vwt.wshandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.weltefen.digital.vwt.dbhandler.classes.Profile;
import com.weltefen.digital.vwt.network.DataPart;
import com.weltefen.digital.vwt.network.VolleyMultipartRequest;
import com.weltefen.digital.vwt.utils.SHUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WSHandlerProfile extends WSHandlerBase {

    // Listeners
    private ArrayList<WSHandlerProfileListener> listeners = new ArrayList<>();

    // Constructor
    public WSHandlerProfile(Context context) {
        super(context);
    }

    /**
     * Listeners are only appended and never removed. Adding the same listener twice makes it
     * receive every callback twice.
     */
    public void addProfileListener(WSHandlerProfileListener listener){
        listeners.add(listener);
    }



    /**
     * Posts the profile as form fields, plus action=upload and the given name. On success
     * listeners get the userId the server returns. On a server error they get the server's own
     * code with userId 0.
     */
    public void uploadProfile(final Profile profile, final String name){

        // Relative URL
        String relativeURL = "ws_profile_action.php";
        // Build complete URL
        String completeURL = baseURL + relativeURL;

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, completeURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject json = new JSONObject(response);

                            // getString accepts error_code as a JSON string or a number. The text
                            // is then parsed to an int so it can be compared with WSErrorCode
                            // constants and passed through unchanged on failure.
                            int errorCode = Integer.parseInt(json.getString("error_code"));
                            if(errorCode == WSErrorCode.ERR_SUCCESS){

                                // A success reply without userId throws JSONException, so
                                // listeners get ERR_INVALID_JSON instead of a success.
                                int userId = json.getInt("userId");

                                // Signal Profile Uploaded
                                for (WSHandlerProfileListener l : listeners){
                                    l.onProfileUploaded(WSErrorCode.ERR_SUCCESS, userId, response, null);
                                }

                            }else{

                                // Signal Upload failed
                                for (WSHandlerProfileListener l : listeners){
                                    l.onProfileUploaded(errorCode, 0, response, null);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Signal JSON parsing issue
                            for (WSHandlerProfileListener l : listeners){
                                l.onProfileUploaded(WSErrorCode.ERR_INVALID_JSON, 0, response, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // Signal Error
                for (WSHandlerProfileListener l : listeners){
                    // Network failures carry the VolleyError and a null response string, since no
                    // body was received to parse.
                    l.onProfileUploaded(WSErrorCode.ERR_NETWORK_ERROR, 0, null, error);
                }

            }
        }) {
            // Volley calls getParams when it builds the POST body, so profile and name are read at
            // that point, not when uploadProfile is called.
            @Override
            protected Map<String, String> getParams(){
                // Parameters
                Map<String, String> params = profile.toParams();
                // put replaces existing keys, so action and name override any same-named entries
                // that profile.toParams() produced.
                params.put("action", "upload");
                params.put("name", name);
                return params;
            }


        };

        // Add the request to the RequestQueue.
        getRequestQueue().add(stringRequest);
    }


    /**
     * Asks for one user's profile by userId. Listeners get ERR_SUCCESS with a Profile, or
     * ERR_SUCCESS with null when the reply has no profile. On any other outcome they get a failure
     * code and null.
     */
    public void fetchProfile(final int userId){

        // Relative URL
        String relativeURL = "ws_profile_fetch.php";
        // Build complete URL
        String completeURL = baseURL + relativeURL;

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, completeURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject json = new JSONObject(response);

                            int errorCode = Integer.parseInt(json.getString("error_code"));
                            if(errorCode == WSErrorCode.ERR_SUCCESS){

                                // isNull is true both for an explicit JSON null and for a missing
                                // profile key. Both cases reach the null-profile branch below.
                                if(!json.isNull("profile")){
                                    Profile profile = Profile.fromJSON(json.getJSONObject("profile"));
                                    for (WSHandlerProfileListener l : listeners ) {
                                        l.onProfileFetched(WSErrorCode.ERR_SUCCESS, profile, response, null);
                                    }
                                }
                                // Special case: profile is NULL
                                else{
                                    for (WSHandlerProfileListener l : listeners ) {
                                        // Callers must therefore null-check the profile even when
                                        // errorCode is ERR_SUCCESS.
                                        l.onProfileFetched(WSErrorCode.ERR_SUCCESS, null, response, null);
                                    }
                                }


                            }else{

                                // Signal Fetch failed
                                for (WSHandlerProfileListener l : listeners ) {
                                    // Any non-success code from the server is forwarded as is,
                                    // with a null profile.
                                    l.onProfileFetched(errorCode, null, response, null);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Signal JSON parsing issue
                            for (WSHandlerProfileListener l : listeners ) {
                                l.onProfileFetched(WSErrorCode.ERR_INVALID_JSON, null, response, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Signal Error
                for (WSHandlerProfileListener l : listeners ) {
                    l.onProfileFetched(WSErrorCode.ERR_NETWORK_ERROR, null, null, error);
                }


            }
        }) {
            @Override
            protected Map<String, String> getParams(){
                // Parameters
                Map<String, String> params = new HashMap<String, String>();
                // userId is sent as its decimal text, so 42 becomes "42".
                params.put("userId", String.valueOf(userId));
                return params;
            }


        };

        // Add the request to the RequestQueue.
        getRequestQueue().add(stringRequest);
    }



    /**
     * Sends the bitmap as a multipart POST: a text field user_id plus one file part named profile,
     * holding fileName and the bytes from getFileDataFromDrawable. Unlike uploadProfile, this
     * method maps server codes itself: "0" to ERR_SUCCESS, "3" to ERR_MISSING_ARGUMENT and any
     * other code to ERR_UNKNOWN. The server's original code is therefore not passed on.
     */
    public void uploadProfilePhoto(final int userId, final String fileName, final Bitmap bitmap){


        // Relative URL
        String relativeURL = "ws_profile_upload_photo.php";
        // Build complete URL
        String completeURL = baseURL + relativeURL;


        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, completeURL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        // The raw body bytes are decoded with the platform default charset before
                        // JSON parsing. This decoded text is also what listeners receive.
                        String responseString = new String(response.data);


                        try {
                            JSONObject json = new JSONObject(responseString);
                            // error_code is compared as text here, not parsed to an int. A numeric
                            // 0 still matches, because getString turns it into "0".
                            String errorCode = json.getString("error_code");

                            if(errorCode.equals("0")){

                                for (WSHandlerProfileListener l : listeners) {
                                    // The userId passed in is echoed back on every outcome, so
                                    // listeners can tell which user's photo the result concerns.
                                    l.onProfilePhotoUploaded(WSErrorCode.ERR_SUCCESS, userId, responseString, null);
                                }

                            }else if(errorCode.equals("3")){

                                for (WSHandlerProfileListener l : listeners) {
                                    l.onProfilePhotoUploaded(WSErrorCode.ERR_MISSING_ARGUMENT, userId, responseString, null);
                                }

                            }else{

                                for (WSHandlerProfileListener l : listeners) {
                                    l.onProfilePhotoUploaded(WSErrorCode.ERR_UNKNOWN, userId, responseString, null);
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Signal JSON parsing issue
                            for (WSHandlerProfileListener l : listeners) {
                                l.onProfilePhotoUploaded(WSErrorCode.ERR_INVALID_JSON, userId, responseString, null);
                            }

                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The trace is printed here because on this path listeners receive null
                        // for both the response and the VolleyError.
                        error.printStackTrace();

                        // Signal Error
                        for (WSHandlerProfileListener l : listeners){
                            l.onProfilePhotoUploaded(WSErrorCode.ERR_NETWORK_ERROR, userId, null, null);
                        }

                    }
                }) {

            /*
             * Text parameters sent along with the image
             * */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(userId));
                return params;
            }

            /*
             *pass files using below method
             * */
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The bitmap is turned into bytes only when Volley asks for the body, not when
                // uploadProfilePhoto is called.
                DataPart file1 = new DataPart(fileName, getFileDataFromDrawable(bitmap));
                // profile is the multipart field name under which the file part is sent.
                params.put("profile", file1);
                return params;
            }
        };


        getRequestQueue().add(volleyMultipartRequest);

    }


    /**
     * Downloads the photo from a fixed path under the host URL, not through a web-service script.
     * With userId 42 the URL is the host URL followed by profile_photos/42.jpg. Listeners get
     * ERR_SUCCESS with the decoded Bitmap. Any failure, such as a missing file, gives
     * ERR_NETWORK_ERROR with a null bitmap and the VolleyError.
     */
    public void fetchProfilePhoto(final int userId){

        //Build URL
        String imageURL = SHUtil.getHostURL() + "profile_photos/" +  userId + ".jpg" ;


        // A max width and height of 0 tell Volley not to downscale, so the image is decoded at
        // full size. The null decode config sets no preferred bitmap format.
        ImageRequest imageRequest = new ImageRequest(imageURL,

                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {

                        for (WSHandlerProfileListener l : listeners ) {
                            l.onProfilePhotoFetched(WSErrorCode.ERR_SUCCESS, response, null);
                        }

                    }
                }, 0, 0, ImageView.ScaleType.MATRIX, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        for (WSHandlerProfileListener l : listeners ) {
                            l.onProfilePhotoFetched(WSErrorCode.ERR_NETWORK_ERROR, null, error);
                        }

                    }
                });

        getRequestQueue().add(imageRequest);

    }



    // LISTENER Interface
    public  interface WSHandlerProfileListener extends WSHandlerBase.WSHandlerBaseListener{
        /**
         * Success carries the server's userId; failures pass 0. response is null only on network
         * errors.
         */
        void onProfileUploaded(int errorCode, int userId, String response, VolleyError error);
        /**
         * profile can be null even with ERR_SUCCESS, when the server sent no profile.
         */
        void onProfileFetched(int errorCode, Profile profile, String response, VolleyError error);
        void onProfilePhotoUploaded(int errorCode, int userId, String response, VolleyError error);
        /**
         * There is no response string here because this request yields a Bitmap, not text.
         */
        void onProfilePhotoFetched(int errorCode, Bitmap bitmap, VolleyError error);
    }

}
