/*
 * Shows a leaderboard of walk-equivalent distance for a chosen time window, merged from the
 * server's ranking list and the user's friends list. Selecting a tab sets startDate and timeRange
 * and calls fetchRankings. The web handler then calls back onRankingObtained, which rebuilds
 * totalRankingList and refreshes RankingAdapter, which reads that field directly. timeRange also
 * decides which distance keys a tapped row sends to StatsActivity. The Global tab is not a window:
 * it returns to the previous tab and opens StatsActivity with totals summed from the rows
 * currently loaded.
 */
package com.weltefen.digital.vwt.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.stats.StatsActivity;
import com.weltefen.digital.vwt.user.UserMini;
import com.weltefen.digital.vwt.wshandler.WSHandlerRanking;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RankingActivity extends BaseActivity implements WSHandlerRanking.WSHandlerRankingListener {
    /**
     * Start of the ranking window; null means no lower bound, and fetchRankings then sends no end
     * date either.
     */
    private Date startDate;
    /**
     * Tag of the selected window tab: 0 is 7 days, 1 is 30 days, 2 is all time. It is never set to
     * 3, because the Global tab restores the previous window instead.
     */
    private int timeRange;
    /**
     * Replaced by each fetch result; the adapter and both click handlers index into it, so row
     * positions match list positions.
     */
    private List<UserMini> totalRankingList = new ArrayList<>();
    RankingAdapter adapter;
    private ListView listView;
    /**
     * Set just before the Global tab reselects the previous window tab, so that selection only
     * stores timeRange and does not fetch again.
     */
    private boolean ignoreTabSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rankings);

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The default window matches tab 0. 1000*60*60*24*6 is 518,400,000 ms, six days, which
        // still fits in an int; today plus the six days before it make seven days.
        startDate = new Date(System.currentTimeMillis()-(1000*60*60*24*6) /* last 6 days */);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayoutTimeRange);
        // Tags equal the tab positions, so getTabAt(timeRange) below finds the tab that belongs to
        // a window tag.
        tabLayout.addTab(tabLayout.newTab().setText("7 Days").setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText("30 Days").setTag(1));
        tabLayout.addTab(tabLayout.newTab().setText("All Time").setTag(2));
        tabLayout.addTab(tabLayout.newTab().setText("Global").setTag(3));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tag = (int) tab.getTag();
                // Selecting the previous window tab brings this listener back with that tab's tag.
                // The flag makes that pass store timeRange and return, so the loaded list stays as
                // it is for the global totals.
                if(tag==3) {
                    ignoreTabSelection = true;
                    TabLayout.Tab userTab = tabLayout.getTabAt(timeRange);
                    userTab.select();
                    showGlobalRankings();
                    return;
                }
                timeRange = (int) tab.getTag();
                if(ignoreTabSelection) {
                    ignoreTabSelection = false;
                    return;
                }

                if(timeRange==0) {
                    startDate = new Date(System.currentTimeMillis()-(1000*60*60*24*6) /* last 6 day */);
                }
                else if(timeRange==1) {
                    // The 30-day window goes back 29 days from now, so, like the 7-day window, it
                    // counts today as one of its days.
                    Calendar calendar = Calendar.getInstance();

                    //Get the current date
                    calendar.setTime(new Date());

                    //Move a month back
                    calendar.add(Calendar.DAY_OF_MONTH, -29);
                    startDate = calendar.getTime();
                }
                else {
                    // All time: there is no start date, so the request carries neither bound.
                    startDate = null;
                }
                fetchRankings();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        listView = (ListView) findViewById(R.id.listRankings);
        adapter = new RankingAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Extras carry the caption, the user id and the window's walk-equivalent, walking,
                // running and cycling distances, chosen by timeRange, e.g. the week_* keys for tab
                // 0.
                Intent intent = new Intent(RankingActivity.this, StatsActivity.class);
                UserMini userMini = totalRankingList.get(position);
                intent.putExtra("caption", userMini.fullName);
                intent.putExtra("user_id", userMini.userId);

                try {
                    if (timeRange == 0) {
                        intent.putExtra("walk_equivalent", userMini.distances.getDouble("week_equivalent"));
                        intent.putExtra("walking", userMini.distances.getDouble("week_walk"));
                        intent.putExtra("running", userMini.distances.getDouble("week_run"));
                        intent.putExtra("cycling", userMini.distances.getDouble("week_cycle"));
                    } else if (timeRange == 1) {
                        intent.putExtra("walk_equivalent", userMini.distances.getDouble("month_equivalent"));
                        intent.putExtra("walking", userMini.distances.getDouble("month_walk"));
                        intent.putExtra("running", userMini.distances.getDouble("month_run"));
                        intent.putExtra("cycling", userMini.distances.getDouble("month_cycle"));
                    } else if (timeRange == 2) {
                        intent.putExtra("walk_equivalent", userMini.distances.getDouble("all_equivalent"));
                        intent.putExtra("walking", userMini.distances.getDouble("all_walk"));
                        intent.putExtra("running", userMini.distances.getDouble("all_run"));
                        intent.putExtra("cycling", userMini.distances.getDouble("all_cycle"));
                    }
                } catch(Exception ignored) {
                }

                // A missing or non-numeric key stops the remaining distance extras from being
                // added, but the stats screen still opens with whatever was already put.
                startActivity(intent);
            }
        });

        fetchRankings();
    }

    /**
     * Sums the all_* distances of every loaded row, whichever window was fetched, and opens
     * StatsActivity with the caption Global and no user id.
     */
    private void showGlobalRankings() {
        double walkEquivalent = 0;
        double walking = 0;
        double running = 0;
        double cycling = 0;

        for(UserMini user : totalRankingList) {
            try {
                walkEquivalent += user.distances.getDouble("all_equivalent");
                walking += user.distances.getDouble("all_walk");
                running += user.distances.getDouble("all_run");
                cycling += user.distances.getDouble("all_cycle");
            } catch(Exception ignored) {}
        }

        Intent intent = new Intent(RankingActivity.this, StatsActivity.class);
        intent.putExtra("caption", "Global");
        intent.putExtra("walk_equivalent", walkEquivalent);
        intent.putExtra("walking", walking);
        intent.putExtra("running", running);
        intent.putExtra("cycling", cycling);

        startActivity(intent);
    }

    /**
     * Shows the progress dialog that onRankingObtained hides; a fresh handler is created per call,
     * with this activity as its listener.
     */
    private void fetchRankings() {
        showProgressDialog("Please Wait....");
        WSHandlerRanking handler = new WSHandlerRanking(this);
        handler.addRankingListener(this);
        int userId = getLoggedInUserId();
        Date endDate = null;
        Date now = new Date(System.currentTimeMillis());
        // An end date of now is sent only together with a start date; the all-time window sends
        // both as null.
        if(startDate!=null) {
            endDate = now;
        }
        handler.fetchRankings(userId, startDate, endDate);
    }

    @Override
    public void onRankingObtained(int status, List<UserMini> rankingList, List<UserMini> friendsList, String message, VolleyError error) {
        hideProgressDialog();

        // Status 0 is the only success case; any other status empties the list so rows from an
        // earlier window are not left on screen.
        if(status==0) {
            prepareTotalRankingList(rankingList, friendsList);
        } else {
            totalRankingList = new ArrayList<>();
        }

        // The adapter reads totalRankingList on every call, so replacing the field and then
        // notifying is enough to redraw the list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Friends are removed from the ranking list and appended once each, as far as UserMini
     * equality matches them, and then all rows are sorted by walkEquivalent, largest first.
     * Collections.sort is stable, so equal distances keep their merged order.
     */
    private void prepareTotalRankingList(List<UserMini> rankingList, List<UserMini> friendsList) {
        this.totalRankingList = rankingList;
        rankingList.removeAll(friendsList);
        this.totalRankingList.addAll(friendsList);
        Collections.sort(this.totalRankingList, new Comparator<UserMini>() {
            @Override
            public int compare(UserMini o1, UserMini o2) {
                //sort in reverse order
                if(o1.walkEquivalent < o2.walkEquivalent) {
                    return 1;
                }
                else if(o1.walkEquivalent > o2.walkEquivalent) {
                    return -1;
                }
                else {
                    return 0;
                }
            }
        });
    }

    /**
     * An inner class, so it reads the activity's current totalRankingList and getLoggedInUserId
     * rather than holding its own copy.
     */
    class RankingAdapter extends BaseAdapter {

        private Context context;

        public RankingAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return totalRankingList.size();
        }

        @Override
        public Object getItem(int position) {
            return totalRankingList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the server rank as the row id, so ids follow rank rather than list position.
            return totalRankingList.get(position).rank;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txtSlNo, txtName, txtDistance;
            // A newly inflated row caches its three text views in a holder tag; a recycled row
            // reads them back and skips the view lookups.
            if(convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.ranking_item, parent, false);

                txtSlNo = (TextView) convertView.findViewById(R.id.txtSlNo);
                txtName = (TextView) convertView.findViewById(R.id.txtName);
                txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);

                ViewHolderRanking viewHolder = new ViewHolderRanking(txtSlNo, txtName, txtDistance);
                convertView.setTag(viewHolder);
            }
            else {
                ViewHolderRanking viewHolder = (ViewHolderRanking) convertView.getTag();
                txtSlNo = viewHolder.txtSlNo;
                txtName = viewHolder.txtName;
                txtDistance = viewHolder.txtDistance;
            }

            UserMini userMini = totalRankingList.get(position);

            // Shows the rank from the data, which can differ from the row's position after the
            // merge and sort.
            txtSlNo.setText("" + userMini.rank);
            // walkEquivalent is divided by 1000 and shown with two decimals, e.g. 12345 becomes
            // 12.35 km; String.format uses the default locale, so the separator may be a comma.
            String distance = String.format("%.2f", Double.parseDouble(userMini.walkEquivalent+"")/1000);
            txtDistance.setText(distance + " km");
            txtName.setText(userMini.fullName);

            // Both branches set a colour, because a recycled row would otherwise keep the
            // background of the row it showed last.
            if(userMini.userId==getLoggedInUserId()) {
                convertView.setBackgroundColor(getResources().getColor(R.color.darkyellow));
            }
            else {
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
            }

            return convertView;
        }

        /**
         * Holds the three text views of one inflated ranking_item row.
         */
        private class ViewHolderRanking {
            private TextView txtSlNo, txtName, txtDistance;

            private ViewHolderRanking(TextView txtSlNo, TextView txtName, TextView txtDistance) {
                this.txtSlNo = txtSlNo;
                this.txtName = txtName;
                this.txtDistance = txtDistance;
            }
        }
    }
}
