/*
 * Fetches corporate groups and the members of one group from the web service, converting each JSON
 * entry with CorporateGroup.fromJSON or UserMini.fromJSON. Both fetch methods post to a URL built
 * from the inherited base URL, queue the request on the inherited queue and report back
 * asynchronously. They share one listener list, so every listener receives both kinds of result
 * and tells them apart by which callback runs. Unlike the continent handler, a non-zero server
 * code is passed through to listeners unchanged.
 */
package com.weltefen.digital.vwt.wshandler;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weltefen.digital.vwt.corporate.CorporateGroup;
import com.weltefen.digital.vwt.user.UserMini;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSHandlerCorporate extends WSHandlerBase {
    /**
     * Each callback gets a list only when errorCode is ERR_SUCCESS; otherwise the list is null,
     * and rawResult is null only for network errors.
     */
    public interface        WSHandlerCorporateListener  extends WSHandlerBaseListener {
        void    onCorporateListFetched(int              errorCode,
                                       List<CorporateGroup>corporateGroupList,
                                       String           rawResult,   VolleyError volleyError);
        void    onCorporateMemberListFetched(
                                       int              errorCode,
                                       List<UserMini>   memberList,
                                       String           rawResult,   VolleyError volleyError);
    }


    /**
     * Shared by both fetch methods and read at reply time; listeners are notified in the order
     * they were added.
     */
    private ArrayList<WSHandlerCorporateListener> listeners;

    public WSHandlerCorporate(Context context) {
        super(context);

        this.listeners  = new ArrayList<WSHandlerCorporateListener>();
    }

    public void addCorporateListener(WSHandlerCorporateListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Posts with no form parameters; the empty anonymous subclass below adds nothing over a plain
     * StringRequest.
     */
    public void fetchCorporateList() {
        final String WS_FETCH_CORPORATE_LIST_URL    = this.baseURL + "ws_corporate_fetch_list.php";
        StringRequest stringRequest                 = new StringRequest(
                Request.Method.POST,
                WS_FETCH_CORPORATE_LIST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject messageObject    = new JSONObject(response);
                            String errorCodeStr         = messageObject.getString("error_code");
                            // The code is parsed as a number so server codes can be forwarded; a
                            // reply of "10" reaches listeners as 10, the value of
                            // ERR_WRONG_USER_PWD.
                            int errorCode               = Integer.parseInt(errorCodeStr);
                            if (errorCode == WSErrorCode.ERR_SUCCESS) {
                                JSONArray corporateList = messageObject.getJSONArray("corporate_list");
                                ArrayList<CorporateGroup> corporateGroupList = new ArrayList<CorporateGroup>();
                                for (int i = 0; i < corporateList.length(); i++) {
                                    JSONObject corporateObject  =
                                            (JSONObject) corporateList.get(i);
                                    // Field mapping is delegated to CorporateGroup.fromJSON; the
                                    // list is handed to listeners only after every element has
                                    // been converted.
                                    CorporateGroup corporateGroup = CorporateGroup.fromJSON(corporateObject);
                                    corporateGroupList.add(corporateGroup);
                                }
                                for (WSHandlerCorporateListener listener: listeners) {
                                    listener.onCorporateListFetched(WSErrorCode.ERR_SUCCESS, corporateGroupList, response, null);
                                }
                            }
                            else {
                                for (WSHandlerCorporateListener listener: listeners) {
                                    // errorCode here is the server's own value, not ERR_UNKNOWN.
                                    listener.onCorporateListFetched(errorCode, null, response, null);
                                }
                            }
                        }
                        catch (JSONException e) {
                            // Reached when the body is not JSON or lacks error_code or
                            // corporate_list; the raw response is still handed on.
                            e.printStackTrace();
                            for (WSHandlerCorporateListener listener : listeners) {
                                listener.onCorporateListFetched(WSErrorCode.ERR_INVALID_JSON, null, response, null);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        for (WSHandlerCorporateListener listener : listeners) {
                            // Volley failures report a null rawResult and pass the VolleyError
                            // instead.
                            listener.onCorporateListFetched(WSErrorCode.ERR_NETWORK_ERROR, null, null, error);
                        }
                    }
                }
        ) {

        };
        RequestQueue requestQ   = getRequestQueue();
        requestQ.add(stringRequest);
    }

    /**
     * groupId is sent as the group_id form field; it is not echoed in the callback, so a listener
     * with several of these requests in flight can tell replies apart only from rawResult.
     */
    public void fetchCorporateMemberList(final int groupId) {
        final String WS_FETCH_CORPORATE_MEMBER_LIST_URL = this.baseURL + "ws_corporate_member_fetch_list.php";
        StringRequest stringRequest                 = new StringRequest(
                Request.Method.POST,
                WS_FETCH_CORPORATE_MEMBER_LIST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject messageObject    = new JSONObject(response);
                            String errorCodeStr         = messageObject.getString("error_code");
                            // Same numeric handling as the group list: zero yields the parsed
                            // members, any other number is forwarded as is.
                            int errorCode               = Integer.parseInt(errorCodeStr);
                            if (errorCode == WSErrorCode.ERR_SUCCESS) {
                                JSONArray memberList        = messageObject.getJSONArray("member_list");
                                ArrayList<UserMini> memberUserList  = new ArrayList<UserMini>();
                                for (int i = 0; i < memberList.length(); i++) {
                                    JSONObject memberObject = (JSONObject) memberList.get(i);
                                    // Member entries use the same UserMini.fromJSON conversion as
                                    // the friend list.
                                    UserMini userMini       = UserMini.fromJSON(memberObject);
                                    memberUserList.add(userMini);
                                }

                                for (WSHandlerCorporateListener listener : listeners) {
                                    listener.onCorporateMemberListFetched(WSErrorCode.ERR_SUCCESS, memberUserList, response, null);
                                }
                            }
                            else {
                                for (WSHandlerCorporateListener listener : listeners) {
                                    listener.onCorporateMemberListFetched(errorCode, null, response, null);
                                }
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures of the member reply go through the member callback,
                            // never through onCorporateListFetched.
                            for (WSHandlerCorporateListener listener : listeners) {
                                listener.onCorporateMemberListFetched(WSErrorCode.ERR_INVALID_JSON, null, response, null);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        for (WSHandlerCorporateListener listener : listeners) {
                            listener.onCorporateMemberListFetched(WSErrorCode.ERR_NETWORK_ERROR, null, null, error);
                        }
                    }
                }
        ) {
            // Volley calls this when building the POST body and form-encodes the map, so groupId
            // 42 is sent as group_id=42.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("group_id", String.valueOf(groupId));
                return params;
            }
        };
        // The request runs only once queued; listeners hear nothing until Volley delivers the
        // reply.
        RequestQueue requestQ   = getRequestQueue();
        requestQ.add(stringRequest);

    }
}
