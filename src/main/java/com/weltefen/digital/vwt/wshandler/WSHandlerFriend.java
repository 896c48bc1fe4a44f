/*
 * Loads a user's friend list and sends friend requests through the web service. Each method posts
 * form fields to a URL built from the inherited base URL, queues the request, and later reports to
 * every registered listener through the callback matching that method. A reply counts as success
 * only when its error_code is the text "0"; other codes collapse to ERR_UNKNOWN, a parse failure
 * gives ERR_INVALID_JSON and a Volley failure gives ERR_NETWORK_ERROR.
 */
package com.weltefen.digital.vwt.wshandler;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weltefen.digital.vwt.user.UserMini;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSHandlerFriend extends WSHandlerBase {
    /**
     * friendList is non-null only on success; userIdTo is 0 in every failure case, so errorCode
     * must be checked before trusting it.
     */
    public interface WSHandlerFriendListener    extends WSHandlerBaseListener {
        void onFriendListObtained       (int errorCode, List<UserMini>  friendList,    String  JSONResult, VolleyError volleyError);
        void onFriendRequestSent        (int errorCode, int userIdTo,   String JSONResult,  VolleyError volleyError);
    }

    /**
     * One list serves both operations, so each listener receives friend-list results and
     * friend-request results alike.
     */
    private ArrayList<WSHandlerFriendListener> listeners;


    public WSHandlerFriend(Context context) {
        super(context);
        this.listeners  = new ArrayList<WSHandlerFriendListener>();
    }

    public void addFriendListener(WSHandlerFriendListener listener) {
        this.listeners.add(listener);
    }

    /**
     * userId is sent as the user_id form field; the callback does not repeat it.
     */
    public void fetchFriends(final int userId) {
        final String WS_FRIEND_LIST_URL = this.baseURL + "ws_get_friend_list.php";
        StringRequest stringRequest     = new StringRequest(Request.Method.POST, WS_FRIEND_LIST_URL,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject messageObject    = new JSONObject(s);
                        String errorCode            = messageObject.getString("error_code");
                        // Text comparison: "0" succeeds, while "00" or any other code is reported
                        // as ERR_UNKNOWN.
                        if (errorCode.equals("0")) {
                            JSONArray friendList        = messageObject.getJSONArray("friend_list");
                            ArrayList<UserMini> userList= new ArrayList<UserMini>();
                            for (int i = 0; i < friendList.length(); i++) {
                                JSONObject friendObject         = (JSONObject) friendList.get(i);
                                // Each entry is converted by UserMini.fromJSON; a JSONException
                                // from any entry discards the entries already converted.
                                userList.add(UserMini.fromJSON(friendObject));
                            }
                            for (WSHandlerFriendListener listener : listeners) {
                                listener.onFriendListObtained(WSErrorCode.ERR_SUCCESS, userList, s, null);
                            }

                        } else {
                            for (WSHandlerFriendListener listener : listeners) {
                                listener.onFriendListObtained(WSErrorCode.ERR_UNKNOWN, null, s, null);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        for (WSHandlerFriendListener listener : listeners) {
                            // s is still passed on so a listener can inspect the body that failed
                            // to parse.
                            listener.onFriendListObtained(WSErrorCode.ERR_INVALID_JSON, null, s, null);
                        }
                    }
                }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                for (WSHandlerFriendListener listener : listeners) {
                    listener.onFriendListObtained(WSErrorCode.ERR_NETWORK_ERROR, null, null, volleyError);
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params  = new HashMap<String, String>();
                // Volley form-encodes this map into the POST body, so user 7 is sent as user_id=7.
                params.put("user_id", String.valueOf(userId));
                return params;
            }
        };
        RequestQueue requestQ   = getRequestQueue();
        requestQ.add(stringRequest);
    }

    /**
     * Both ids are posted as form fields; the reply decides which id reaches listeners.
     */
    public void sendFriendRequest(final int userIdFrom, final int userIdTo) {
        final String WS_SEND_FRIEND_REQUEST_URL = this.baseURL + "ws_send_friend_request.php";
        StringRequest stringRequest             = new StringRequest(Request.Method.POST, WS_SEND_FRIEND_REQUEST_URL,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject messageObject    = new JSONObject(s);
                        String errorCode            = messageObject.getString("error_code");
                        if (errorCode.equals("0")) {
                            // The id given to listeners is the one the server echoes back as
                            // user_id_to, not the userIdTo argument; a reply without that key is
                            // treated as invalid JSON.
                            int userIdToRet         = messageObject.getInt("user_id_to");
                            for (WSHandlerFriendListener listener : listeners) {
                                listener.onFriendRequestSent(WSErrorCode.ERR_SUCCESS, userIdToRet, s, null);
                            }
                        } else {
                            for (WSHandlerFriendListener listener : listeners) {
                                // 0 is passed in place of an id, since failures do not parse
                                // user_id_to.
                                listener.onFriendRequestSent(WSErrorCode.ERR_UNKNOWN, 0, s, null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        for (WSHandlerFriendListener listener : listeners) {
                            listener.onFriendRequestSent(WSErrorCode.ERR_INVALID_JSON, 0, s, null);
                        }
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    for (WSHandlerFriendListener listener : listeners) {
                        // Network failures also pass 0 and a null body, with the Volley error
                        // attached.
                        listener.onFriendRequestSent(WSErrorCode.ERR_NETWORK_ERROR, 0, null, volleyError);
                    }
                }
            }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params  = new HashMap<String, String>();
                // Ids are sent in decimal, so a request from 3 to 9 posts user_id_from=3 and
                // user_id_to=9.
                params.put("user_id_from", String.valueOf(userIdFrom));
                params.put("user_id_to", String.valueOf(userIdTo));

                return params;
            }
        };
        RequestQueue requestQ   = getRequestQueue();
        requestQ.add(stringRequest);
    }
}
