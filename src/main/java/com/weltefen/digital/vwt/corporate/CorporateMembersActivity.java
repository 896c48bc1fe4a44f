/*
 * Lists the members of one corporate group and lets the user switch the distance period shown or
 * open statistics. The group id and display name come from the launching intent, and the members
 * arrive in onCorporateMemberListFetched, which fills memberList and the UserAdapter. The shared
 * timeRange field is set from the tab tags 0 to 2. It decides both which period the adapter shows
 * and which distance keys a member click copies into the StatsActivity intent. Tag 3 instead sums
 * every member's all-time distances.
 */
package com.weltefen.digital.vwt.corporate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.stats.StatsActivity;
import com.weltefen.digital.vwt.user.UserAdapter;
import com.weltefen.digital.vwt.user.UserMini;
import com.weltefen.digital.vwt.wshandler.WSHandlerCorporate;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class CorporateMembersActivity extends BaseActivity implements WSHandlerCorporate.WSHandlerCorporateListener {

    private ListView listView;

    private List<UserMini> memberList;

    private UserAdapter adapter;

    /**
     * Matches both the tag and the position of the selected period tab: 0 is seven days, 1 thirty
     * days, 2 all time. The default 0 lines up with the first tab, which is selected when added,
     * before the listener is attached.
     */
    private int timeRange;
    private boolean ignoreTabSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_corporate_members);

        Button btnBack = (Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String corporateName = this.getIntent().getStringExtra("corporate_name");
        TextView txtCorporateName = (TextView)findViewById(R.id.txtCorporateName);
        txtCorporateName.setText(corporateName);

        this.listView = (ListView)findViewById(R.id.listMembers);
        // Created empty up front so the list has an adapter before the fetch returns; setUserList
        // fills it later.
        this.adapter = new UserAdapter(this, this.getLoggedInUserId());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(CorporateMembersActivity.this, StatsActivity.class);
                UserMini userMini = memberList.get(i);
                intent.putExtra("caption", userMini.fullName);
                intent.putExtra("user_id", userMini.userId);

                // Each period uses its own key prefix; if a lookup throws, the extras put before
                // it stay, the rest are left out, and StatsActivity still opens.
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
                } catch (Exception e) {
                    // do nothing
                }

                startActivity(intent);
            }
        });

        final TabLayout tabLayoutTimeRange = (TabLayout)findViewById(R.id.tabLayoutTimeRange);
        tabLayoutTimeRange.addTab(tabLayoutTimeRange.newTab().setText("7 Days").setTag(0));
        tabLayoutTimeRange.addTab(tabLayoutTimeRange.newTab().setText("30 Days").setTag(1));
        tabLayoutTimeRange.addTab(tabLayoutTimeRange.newTab().setText("All Time").setTag(2));
        // Global is not a period: tag 3 has no matching distance keys, so the listener never
        // stores it in timeRange.
        tabLayoutTimeRange.addTab(tabLayoutTimeRange.newTab().setText("Global").setTag(3));

        tabLayoutTimeRange.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if ((Integer)tab.getTag() == 3) {
                    // Tags equal tab positions, so this goes back to the period tab selected
                    // before, e.g. tapping Global while on 30 Days reselects position 1. That
                    // selection runs this listener again with tag 1, which only sets the same
                    // range.
                    TabLayout.Tab selectedTab = tabLayoutTimeRange.getTabAt(timeRange);
                    selectedTab.select();

                    showGlobalStatistics();
                } else {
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

        // A missing extra gives group id 0, which is still passed to the fetch.
        int groupId = this.getIntent().getIntExtra("group_id", 0);
        fetchGroupMembers(groupId);
    }

    private void showGlobalStatistics() {
        double totalWalkEquivalent = 0.0;
        double totalWalking = 0.0;
        double totalRunning = 0.0;
        double totalCycling = 0.0;
        // Before the members arrive there is nothing to sum, so the Global tab opens nothing.
        if (memberList == null) return;
        for (UserMini userMini : memberList) {
            // A member whose lookup throws keeps the sums added before the failing key, e.g.
            // all_equivalent 5 with no all_walk adds 5 to the first total and nothing to the other
            // three.
            try {
                totalWalkEquivalent += userMini.distances.getDouble("all_equivalent");
                totalWalking += userMini.distances.getDouble("all_walk");
                totalRunning += userMini.distances.getDouble("all_run");
                totalCycling += userMini.distances.getDouble("all_cycle");
            } catch (Exception e) {
                // do nothing
            }
        }

        // Unlike a member click, no user_id extra is put, only the caption and the four totals.
        Intent intent = new Intent(CorporateMembersActivity.this, StatsActivity.class);
        intent.putExtra("caption", "Global");
        intent.putExtra("walk_equivalent", totalWalkEquivalent);
        intent.putExtra("walking", totalWalking);
        intent.putExtra("running", totalRunning);
        intent.putExtra("cycling", totalCycling);

        startActivity(intent);
    }

    private void fetchGroupMembers(int groupId) {
        this.showProgressDialog();

        WSHandlerCorporate wsHandler = new WSHandlerCorporate(this);
        wsHandler.addCorporateListener(this);
        wsHandler.fetchCorporateMemberList(groupId);
    }

    @Override
    public void onCorporateListFetched(int returnCode, List<CorporateGroup> corporateList, String message, VolleyError error) {
    }

    @Override
    public void onCorporateMemberListFetched(int returnCode, List<UserMini> userList, String message, VolleyError error) {
        this.hideProgressDialog();

        // On a non-zero code the dialog closes, memberList stays as it was and the list is left
        // unchanged.
        if (returnCode == 0) {
            this.memberList = userList;
            this.adapter.setUserList(userList);
        }
    }

}
