/*
 * Screen for finding users by name and sending them friend requests. The search button checks the
 * typed text, shows a progress dialog and asks WSHandlerUser for matches; a successful result
 * replaces the list in a FriendAdapter built in add mode. Tapping a row's add button calls back
 * into sendFriendRequest, which goes through WSHandlerFriend and reports the outcome in a toast.
 */
package com.weltefen.digital.vwt.friend;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.dbhandler.classes.User;
import com.weltefen.digital.vwt.dbhandler.classes.UserStats;
import com.weltefen.digital.vwt.user.UserMini;
import com.weltefen.digital.vwt.wshandler.WSHandlerFriend;
import com.weltefen.digital.vwt.wshandler.WSHandlerUser;

import java.util.List;

public class FriendAddActivity extends BaseActivity implements WSHandlerUser.WSHandlerUserListener, FriendAdapter.FriendActionListener, WSHandlerFriend.WSHandlerFriendListener {

    private EditText editTextSearch;
    private ListView listView;
    /**
     * Latest successful search result, the same list the adapter shows.
     */
    private List<UserMini> friendList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_add);

        ((Button)findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editTextSearch = (EditText) findViewById(R.id.editTextSearch);
        ((ImageButton)findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, no search starts and only a toast is shown.
                if(isConnectedToInternet()){
                    String name = editTextSearch.getText().toString().trim();

                    // The text is trimmed first, so input with fewer than three visible characters
                    // is refused, however many spaces surround it.
                    if (name.length() < 3){
                        editTextSearch.setError(Html.fromHtml("<font color='black'>Minimum 3 characters!</font>"));
                        return;
                    }
                    if (TextUtils.isEmpty(name)) {
                        editTextSearch.setError(Html.fromHtml("<font color='black'>Empty field!</font>"));
                        return;
                    }

                    processSearch();
                }else{
                    Toast.makeText(FriendAddActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        listView = (ListView) findViewById(R.id.listFriends);

        // true selects add mode, which shows add buttons and all-time distances; this activity
        // becomes the button listener.
        FriendAdapter adapter = new FriendAdapter(this, getLoggedInUserId(), true);
        adapter.setFriendActionListener(this);
        listView.setAdapter(adapter);
    }

    private void processSearch() {
        showProgressDialog();

        // The query is read and trimmed again here rather than passed in from the click handler.
        String searchQuery = editTextSearch.getText().toString().trim();
        WSHandlerUser p = new WSHandlerUser(this);
        p.addUserListener(this);
        p.performSearch(searchQuery);
    }

    @Override
    public void onUserSearchResult(int statusCode, List<UserMini> users, String message, VolleyError error) {
        hideProgressDialog();
        // Only status 0 updates the list. On any other status the previous results stay, and the
        // dialog is just hidden.
        if(statusCode == 0){
            friendList = users;
            ((FriendAdapter) listView.getAdapter()).setFriendList(friendList);
        }
    }

    @Override
    public void sendFriendRequest(UserMini u) {
        showProgressDialog();
        WSHandlerFriend p = new WSHandlerFriend(this);
        p.addFriendListener(this);
        // The request goes from the logged-in user to the tapped user's id; the reply arrives in
        // onFriendRequestSent.
        p.sendFriendRequest(getLoggedInUserId(), u.userId);
    }

    @Override
    public void onFriendRequestSent(int statusCode, int userIdTo, String message, VolleyError error) {
        hideProgressDialog();

        if(statusCode == 0){
            //successfully sent friend request
            Toast.makeText(this, "Friend Request sent.", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(this, "Friend Request failed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Left empty, since this screen only starts searches and friend requests.
     */
    @Override
    public void onFriendListObtained(int statusCode, List<UserMini> friends, String message, VolleyError error) {}

    @Override
    public void onUserLogin(int statusCode, User loggedInUser, UserStats stats, String message, VolleyError error) {}

    @Override
    public void onUserRegistered(int statusCode, User registeredUser, String message, VolleyError error) {}

    @Override
    public void onPasswordChanged(int statusCode, String jsonResponse, VolleyError error) {}

    @Override
    public void onForgotPasswordResult(int statusCode, String jsonResponse, VolleyError error) {}
}
