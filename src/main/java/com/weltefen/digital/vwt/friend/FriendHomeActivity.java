/*
 * Friends screen: it loads the logged-in user's friends in onCreate, shows them through a
 * FriendAdapter in list mode, and opens StatsActivity for a tapped friend or for summed "Global"
 * figures. A tab row picks 7-day, 30-day or all-time distances. The chosen index is kept in
 * timeRange, passed to the adapter, and also decides which JSON keys a tap reads. friendList and
 * the adapter hold the same list, so list positions map straight to friends.
 */
package com.weltefen.digital.vwt.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.stats.StatsActivity;
import com.weltefen.digital.vwt.user.UserMini;
import com.weltefen.digital.vwt.wshandler.WSHandlerFriend;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class FriendHomeActivity extends BaseActivity implements WSHandlerFriend.WSHandlerFriendListener {

    private ListView listView;
    private List<UserMini> friendList;
    private FriendAdapter adapter;
    /**
     * 0, 1 and 2 mean 7 days, 30 days and all time. It starts at 0, matching the first tab, and is
     * never set to 3.
     */
    private int timeRange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_home);

        ((Button)findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button)findViewById(R.id.btn_add_friend)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FriendHomeActivity.this, FriendAddActivity.class);
                startActivity(i);
            }
        });

        listView = (ListView) findViewById(R.id.listFriends);
        adapter = new FriendAdapter(this, getLoggedInUserId(), false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { //goto stats activity
                Intent i = new Intent(FriendHomeActivity.this, StatsActivity.class);
                // The extras carry caption and user_id, then four distances read from the friend's
                // distances JSON for the current range.
                UserMini u = friendList.get(position);
                i.putExtra("caption", u.fullName);
                i.putExtra("user_id", u.userId);

                //pass distances
                try{
                    // If a key is missing, the exception ends the block: extras put before it
                    // stay, later ones are absent, and the activity still starts. For example,
                    // without "week_run", walk_equivalent and walking are sent but running and
                    // cycling are not.
                    if(timeRange == 0) {
                        i.putExtra("walk_equivalent", u.distances.getDouble("week_equivalent"));
                        i.putExtra("walking", u.distances.getDouble("week_walk"));
                        i.putExtra("running", u.distances.getDouble("week_run"));
                        i.putExtra("cycling", u.distances.getDouble("week_cycle"));
                    }
                    else if(timeRange == 1) {
                        i.putExtra("walk_equivalent", u.distances.getDouble("month_equivalent"));
                        i.putExtra("walking", u.distances.getDouble("month_walk"));
                        i.putExtra("running", u.distances.getDouble("month_run"));
                        i.putExtra("cycling", u.distances.getDouble("month_cycle"));
                    }
                    else if(timeRange == 2) {
                        i.putExtra("walk_equivalent", u.distances.getDouble("all_equivalent"));
                        i.putExtra("walking", u.distances.getDouble("all_walk"));
                        i.putExtra("running", u.distances.getDouble("all_run"));
                        i.putExtra("cycling", u.distances.getDouble("all_cycle"));
                    }
                }catch (Exception ex){}

                startActivity(i);
            }
        });

        // These tags are the values the listener below reads; 0 to 2 match the timeRange values
        // and 3 marks Global.
        final TabLayout tabLayoutTimeRange = (TabLayout) findViewById(R.id.tabLayoutTimeRange);
        tabLayoutTimeRange.addTab(tabLayoutTimeRange.newTab().setText("7 Days").setTag(0));
        tabLayoutTimeRange.addTab(tabLayoutTimeRange.newTab().setText("30 Days").setTag(1));
        tabLayoutTimeRange.addTab(tabLayoutTimeRange.newTab().setText("All Time").setTag(2));
        tabLayoutTimeRange.addTab(tabLayoutTimeRange.newTab().setText("Global").setTag(3));

        tabLayoutTimeRange.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Global does not stay selected. The previous range tab is selected first, which
                // re-enters this listener with its own tag and leaves timeRange unchanged. So a
                // later tap on Global fires onTabSelected again instead of the empty
                // onTabReselected.
                if((int)tab.getTag() == 3){ //global
                    tabLayoutTimeRange.getTabAt(timeRange).select();
                    showGlobalStatistics();
                }else{
                    timeRange = (int)tab.getTag();
                    adapter.setTimeRange(timeRange);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        fetchFriends();
    }

    /**
     * Sums the all-time values over every loaded friend; if no list has arrived yet, all four
     * totals are 0. No user_id extra is sent.
     */
    private void showGlobalStatistics(){
        double walkEquivalent = 0.0;
        double walking = 0.0;
        double running = 0.0;
        double cycling = 0.0;
        if(friendList != null){
            for(UserMini u: friendList){
                // A missing key stops only this friend's remaining sums; values already added for
                // this friend stay in the totals.
                try {
                    walkEquivalent += u.distances.getDouble("all_equivalent");
                    walking += u.distances.getDouble("all_walk");
                    running += u.distances.getDouble("all_run");
                    cycling += u.distances.getDouble("all_cycle");
                }catch (Exception ex){}
            }
        }

        Intent i = new Intent(FriendHomeActivity.this, StatsActivity.class);
        i.putExtra("caption", "Global");
        i.putExtra("walk_equivalent", walkEquivalent);
        i.putExtra("walking",walking);
        i.putExtra("running", running);
        i.putExtra("cycling", cycling);

        startActivity(i);
    }

    /**
     * Shows the progress dialog, which onFriendListObtained hides whatever the status.
     */
    public void fetchFriends(){
        showProgressDialog();

        WSHandlerFriend p = new WSHandlerFriend(this);
        p.addFriendListener(this);
        p.fetchFriends(getLoggedInUserId());
    }

    @Override
    public void onFriendListObtained(int statusCode, List<UserMini> friends, String message, VolleyError error) {
        hideProgressDialog();
        // Only status 0 replaces the list. The same reference goes to the adapter, so row
        // positions match friendList in onItemClick.
        if(statusCode == 0){
            friendList = friends;
            this.adapter.setFriendList(friends);
        }
    }

    @Override
    public void onFriendRequestSent(int statusCode, int userIdTo, String message, VolleyError error) {}
}
