/*
 * Sends user-account requests (password login, social login, registration, forgot-password,
 * change-password and user search) as form-encoded POSTs through the request queue from the base
 * class, and reports each outcome to the registered listeners. Each public method builds a Volley
 * StringRequest for baseURL plus a script name, supplies its fields through an overridden
 * getParams, and enqueues it. The method returns at once and the result arrives later through a
 * callback. The response handler parses the JSON body, reads "error_code" and turns it into a
 * WSErrorCode result, while malformed bodies and transport failures get their own codes. All
 * requests share one listener list, which is read when a response is delivered, not when the
 * request is sent.
 */
package com.weltefen.digital.vwt.wshandler;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weltefen.digital.vwt.dbhandler.classes.User;
import com.weltefen.digital.vwt.dbhandler.classes.UserStats;
import com.weltefen.digital.vwt.user.UserMini;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every callback receives the raw response body alongside the parsed result, so listeners can
 * inspect fields that are not parsed here.
 */
public class WSHandlerUser extends WSHandlerBase {

    /**
     * Listeners are notified in the order they were added; a listener added twice is called twice
     * for the same response.
     */
    private ArrayList<WSHandlerUserListener> listeners;

    /**
     * Each callback carries a result code, the parsed payload or null, the raw body (null on a
     * network failure) and a VolleyError, which is non-null only on a network failure.
     */
    public interface WSHandlerUserListener extends WSHandlerBase.WSHandlerBaseListener {
        /**
         * Shared by password and social login. On success userStats may still be null when the
         * server omits "user_stats" or sends it as JSON null.
         */
        void onUserLogin(int resultCode, User user, UserStats userStats, String responseBody, VolleyError error);
        void onUserRegistered(int resultCode, User user, String responseBody, VolleyError error);
        void onForgotPasswordResult(int resultCode, String responseBody, VolleyError error);
        void onPasswordChanged(int resultCode, String responseBody, VolleyError error);
        /**
         * On success userList holds one entry per element of the server's "user_list", in server
         * order; on any failure it is null.
         */
        void onUserSearchResult(int resultCode, List<UserMini> userList, String responseBody, VolleyError error);
    }

    public WSHandlerUser(Context context) {
        super(context);
        listeners = new ArrayList<>();
    }

    /**
     * The listener is not checked for null, and a null entry would throw when a response is
     * dispatched to it.
     */
    public void addUserListener(WSHandlerUserListener listener) {
        listeners.add(listener);
    }


    /**
     * Asynchronous: the request is only queued here, and onUserLogin fires once for every listener
     * when Volley delivers a response or an error.
     */
    public void performLogin(final String email, final String password) {
        String url = baseURL + "ws_user_login.php";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The code is compared as text, so only "0" counts as success; a
                            // missing "error_code" throws JSONException and is reported as
                            // ERR_INVALID_JSON.
                            String errorCode = jsonObject.getString("error_code");
                            if (errorCode.equals("0")) {
                                // A missing "user" object, or a JSONException from User.fromJSON,
                                // also ends in the catch below, so success is reported only when
                                // the user parses.
                                User user = User.fromJSON(jsonObject.getJSONObject("user"));
                                UserStats userStats = null;
                                // isNull is true both for an absent key and for an explicit JSON
                                // null, so either case leaves userStats null.
                                if (jsonObject.isNull("user_stats") == false)
                                    userStats = UserStats.fromJSON(jsonObject.getJSONObject("user_stats"));
                                for (WSHandlerUserListener listener: listeners) {
                                    listener.onUserLogin(WSErrorCode.ERR_SUCCESS, user, userStats, response, null);
                                }
                            }
                            else {
                                // Any non-zero code except "5" becomes ERR_WRONG_USER_PWD. For
                                // example "3" gives ERR_WRONG_USER_PWD, while "5" passes the
                                // literal 2 to the listener.
                                int requestResult = WSErrorCode.ERR_WRONG_USER_PWD;
                                if (errorCode.equals("5"))
                                    requestResult = 2;
                                for (WSHandlerUserListener listener: listeners)
                                    listener.onUserLogin(requestResult, null, null, response, null);
                            }
                        } catch (JSONException e) {
                            // The unparsable body is still handed on in responseBody so listeners
                            // can log or show it.
                            e.printStackTrace();
                            for (WSHandlerUserListener listener: listeners)
                                listener.onUserLogin(WSErrorCode.ERR_INVALID_JSON, null, null, response, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a transport failure there is no body, so responseBody is null and the
                        // VolleyError is passed instead.
                        for (WSHandlerUserListener listener: listeners)
                            listener.onUserLogin(WSErrorCode.ERR_NETWORK_ERROR, null, null, null, error);
                    }
                }) {
                    @Override
                    protected Map<String,String> getParams(){
                        // Volley calls getParams when it builds the POST body, and the values come
                        // from the final arguments captured by this anonymous subclass.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("password",password);
                        params.put("email", email);
                        return params;
                    }
                };

        // Enqueueing is the last step. Nothing is sent until the request is on the queue, and the
        // method returns before any callback runs.
        RequestQueue queue = getRequestQueue();
        queue.add(request);
    }

    /**
     * Parses the response exactly like performLogin and reports through the same onUserLogin
     * callback, so a listener cannot tell from the callback which kind of login produced it.
     */
    public void performSocialLogin(final String socialID, final int socialType, final String userName, final String userEmail) {
        String url = baseURL + "ws_user_social_login.php";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String errorCode = jsonObject.getString("error_code");
                            if (errorCode.equals("0")) {
                                User user = User.fromJSON(jsonObject.getJSONObject("user"));
                                UserStats userStats = null;
                                if (jsonObject.isNull("user_stats") == false)
                                    userStats = UserStats.fromJSON(jsonObject.getJSONObject("user_stats"));
                                for (WSHandlerUserListener listener: listeners) {
                                    listener.onUserLogin(WSErrorCode.ERR_SUCCESS, user, userStats, response, null);
                                }
                            }
                            else {
                                int requestResult = WSErrorCode.ERR_WRONG_USER_PWD;
                                if (errorCode.equals("5"))
                                    requestResult = 2;
                                for (WSHandlerUserListener listener: listeners)
                                    listener.onUserLogin(requestResult, null, null, response, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            for (WSHandlerUserListener listener: listeners)
                                listener.onUserLogin(WSErrorCode.ERR_INVALID_JSON, null, null, response, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        for (WSHandlerUserListener listener: listeners)
                            listener.onUserLogin(WSErrorCode.ERR_NETWORK_ERROR, null, null, null, error);
                    }
                }) {
                    @Override
                    protected Map<String,String> getParams(){
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("social_id",socialID);
                        // The numeric type is sent as decimal text; for example 2 becomes "2".
                        params.put("social_type", String.valueOf(socialType));
                        params.put("full_name", userName);
                        // When the email is null the field is left out of the form instead of
                        // being sent with a null value.
                        if (userEmail != null)
                            params.put("email", userEmail);
                        return params;
                    }
                };

        RequestQueue queue = getRequestQueue();
        queue.add(request);
    }

    /**
     * Registration callbacks go to onUserRegistered, and unlike login no user stats are parsed.
     */
    public void registerUser(final String fullName, final String email, final String password) {
        String url = baseURL + "ws_user_register.php";

        // The timestamp is taken when registerUser is called, not when the request is sent, so
        // every send of this request carries the same "created" value.
        Calendar c = Calendar.getInstance();
        // The formatter uses the device's default locale, so the full month name written by MMMM
        // follows the device language.
        SimpleDateFormat df = new SimpleDateFormat("dd:MMMM:yyyy HH:mm:ss a");
        final String formattedDate = df.format(c.getTime());

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String errorCode = jsonObject.getString("error_code");
                            if (errorCode.equals("0")) {
                                User user = User.fromJSON(jsonObject.getJSONObject("user"));
                                for (WSHandlerUserListener listener: listeners) {
                                    listener.onUserRegistered(WSErrorCode.ERR_SUCCESS, user, response, null);
                                }
                            }
                            else {
                                // Any non-zero code except "5" is reported as
                                // ERR_REGISTER_DUPLICATE_EMAIL, and "5" passes the literal 2,
                                // following the same pattern as login.
                                int requestResult = WSErrorCode.ERR_REGISTER_DUPLICATE_EMAIL;
                                if (errorCode.equals("5"))
                                    requestResult = 2;
                                for (WSHandlerUserListener listener: listeners)
                                    listener.onUserRegistered(requestResult, null, response, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            for (WSHandlerUserListener listener: listeners)
                                listener.onUserRegistered(WSErrorCode.ERR_INVALID_JSON, null, response, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        for (WSHandlerUserListener listener: listeners)
                            listener.onUserRegistered(WSErrorCode.ERR_NETWORK_ERROR, null, null, error);
                    }
                }) {
                    @Override
                    protected Map<String,String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // The form field names differ from the login request ("upass" and "uemail"
                        // rather than "password" and "email"), so they must match this script's
                        // own names.
                        params.put("full_name", fullName);
                        params.put("upass", password);
                        params.put("uemail", email);
                        // These two fields are fixed values sent with every registration and do
                        // not depend on the caller's input.
                        params.put("status", "1");
                        params.put("type", "user");
                        params.put("created", formattedDate);
                        return params;
                    }
                };

        RequestQueue queue = getRequestQueue();
        queue.add(request);
    }

    /**
     * Only the email is sent, and the result comes back through onForgotPasswordResult with no
     * parsed payload.
     */
    public void performForgotPassword(final String email) {
        String url = baseURL + "ws_forgot_password.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String errorCode = jsonObject.getString("error_code");
                            // Three outcomes: "0" is success, "4" becomes ERR_RECORD_NOT_FOUND,
                            // and any other code, for example "7", becomes ERR_UNKNOWN.
                            if (errorCode.equals("0")) {
                                for (WSHandlerUserListener listener: listeners)
                                    listener.onForgotPasswordResult(WSErrorCode.ERR_SUCCESS, response, null);
                            }
                            else if (errorCode.equals("4")) {
                                for (WSHandlerUserListener listener: listeners)
                                    listener.onForgotPasswordResult(WSErrorCode.ERR_RECORD_NOT_FOUND, response, null);
                            }
                            else {
                                for (WSHandlerUserListener listener: listeners)
                                    listener.onForgotPasswordResult(WSErrorCode.ERR_UNKNOWN, response, null);
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or has no "error_code", is reported as
                            // ERR_INVALID_JSON along with the raw text.
                            e.printStackTrace();
                            for (WSHandlerUserListener listener: listeners)
                                listener.onForgotPasswordResult(WSErrorCode.ERR_INVALID_JSON, response, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        for (WSHandlerUserListener listener: listeners)
                            listener.onForgotPasswordResult(WSErrorCode.ERR_NETWORK_ERROR, null, error);
                    }
                }) {
                    @Override
                    protected Map<String,String> getParams(){
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("email",email);
                        return params;
                    }
                };

        RequestQueue queue = getRequestQueue();
        queue.add(request);
    }

    /**
     * The result goes to onPasswordChanged, and the user is identified by numeric ID rather than
     * by email.
     */
    public void performChangePassword(final int userID, final String existingPassword, final String newPassword) {
        String url = baseURL + "ws_change_password.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String errorCode = jsonObject.getString("error_code");
                            // Four outcomes: "0" is success, "4" is ERR_RECORD_NOT_FOUND, "10" is
                            // ERR_WRONG_USER_PWD, and any other code, for example "6", is
                            // ERR_UNKNOWN.
                            if (errorCode.equals("0")) {
                                for (WSHandlerUserListener listener: listeners)
                                    listener.onPasswordChanged(WSErrorCode.ERR_SUCCESS, response, null);
                            }
                            else if (errorCode.equals("4")) {
                                for (WSHandlerUserListener listener: listeners)
                                    listener.onPasswordChanged(WSErrorCode.ERR_RECORD_NOT_FOUND, response, null);
                            }
                            else if (errorCode.equals("10")) {
                                for (WSHandlerUserListener listener: listeners)
                                    listener.onPasswordChanged(WSErrorCode.ERR_WRONG_USER_PWD, response, null);
                            }
                            else {
                                for (WSHandlerUserListener listener: listeners)
                                    listener.onPasswordChanged(WSErrorCode.ERR_UNKNOWN, response, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            for (WSHandlerUserListener listener: listeners)
                                listener.onPasswordChanged(WSErrorCode.ERR_INVALID_JSON, response, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        for (WSHandlerUserListener listener: listeners)
                            listener.onPasswordChanged(WSErrorCode.ERR_NETWORK_ERROR, null, error);
                    }
                }) {
                    @Override
                    protected Map<String,String> getParams(){
                        Map<String, String> params = new HashMap<String, String>();
                        // The ID is sent as decimal text; for example 42 becomes "42".
                        params.put("user_id", String.valueOf(userID));
                        params.put("existing_password",existingPassword);
                        params.put("new_password",newPassword);
                        return params;
                    }
                };

        RequestQueue queue = getRequestQueue();
        queue.add(request);
    }

    /**
     * The search text is sent unchanged, and matches come back through onUserSearchResult as a
     * list of UserMini.
     */
    public void performSearch(final String searchText) {
        String url = baseURL + "ws_user_search.php";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String errorCode = jsonObject.getString("error_code");
                            if (errorCode.equals("0")) {
                                // On success "user_list" must be present as an array, or the
                                // JSONException routes to ERR_INVALID_JSON. An empty array gives
                                // an empty, non-null list.
                                JSONArray usersArray = jsonObject.getJSONArray("user_list");
                                ArrayList<UserMini> userList = new ArrayList<>();
                                for (int i=0; i<usersArray.length(); i++) {
                                    // Each element must be a JSON object for this cast to succeed,
                                    // and each is converted by UserMini.fromJSON, whose
                                    // JSONException also ends in the catch below.
                                    JSONObject jsonUser = (JSONObject)usersArray.get(i);
                                    UserMini userMini = UserMini.fromJSON(jsonUser);
                                    userList.add(userMini);
                                }
                                // The list is fully built before any listener is called, so every
                                // listener sees the same complete list instance.
                                for (WSHandlerUserListener listener: listeners) {
                                    listener.onUserSearchResult(WSErrorCode.ERR_SUCCESS, userList, response, null);
                                }
                            }
                            else {
                                // Non-zero codes map the same way as in login: "5" passes the
                                // literal 2 and every other code passes ERR_WRONG_USER_PWD.
                                int requestResult = WSErrorCode.ERR_WRONG_USER_PWD;
                                if (errorCode.equals("5"))
                                    requestResult = 2;
                                for (WSHandlerUserListener listener: listeners)
                                    listener.onUserSearchResult(requestResult, null, response, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            for (WSHandlerUserListener listener: listeners)
                                listener.onUserSearchResult(WSErrorCode.ERR_INVALID_JSON, null, response, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        for (WSHandlerUserListener listener: listeners)
                            listener.onUserSearchResult(WSErrorCode.ERR_NETWORK_ERROR, null, null, error);
                    }
                }) {
                    @Override
                    protected Map<String,String> getParams(){
                        Map<String, String> params = new HashMap<String, String>();
                        // The only form field is "search_text", taken from the final argument
                        // captured when the request was built.
                        params.put("search_text",searchText);
                        return params;
                    }
                };

        RequestQueue queue = getRequestQueue();
        queue.add(request);
    }

}
