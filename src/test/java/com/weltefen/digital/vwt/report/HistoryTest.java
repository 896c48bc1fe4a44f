/*
 * Tests the history screens, friends, rankings, corporate groups, the list of real walks and the
 * weekly report, against two users. Bea is registered straight on the backend with a 3 km walk
 * today, then Ada signs up through the app and a 1.2 km walk of hers is posted; the trail uid
 * values 1 and 2 rely on Bea being registered first. Figures reach StatsActivity as the
 * walk_equivalent extra in metres, so checks are sums of walks, such as 1200 + 4000 = 5200 for Ada
 * over 30 days with olderWalk.
 */
package com.weltefen.digital.vwt.report;

import static com.weltefen.digital.vwt.AppDriver.click;
import static com.weltefen.digital.vwt.AppDriver.follow;
import static com.weltefen.digital.vwt.AppDriver.text;
import static com.weltefen.digital.vwt.AppDriver.type;
import static com.weltefen.digital.vwt.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import com.weltefen.digital.vwt.AppDriver;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.corporate.CorporateHomeActivity;
import com.weltefen.digital.vwt.corporate.CorporateMembersActivity;
import com.weltefen.digital.vwt.friend.FriendAddActivity;
import com.weltefen.digital.vwt.friend.FriendHomeActivity;
import com.weltefen.digital.vwt.home.LaunchActivity;
import com.weltefen.digital.vwt.stats.StatsActivity;
import com.weltefen.digital.vwt.user.UserMini;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private static final String FORM = "application/x-www-form-urlencoded";
    private AppDriver app;
    private HistoryPageActivity history;

    @Before
    public void logIn() throws Exception {
        app = new AppDriver();
        // Bea walks 3 km today with the app on her own phone.
        app.post("ws_user_register.php", "full_name=Bea+Strider&uemail=bea%40example.com&upass=secret2", FORM);
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // uid 1 is Bea, since she is registered before Ada.
        app.post("ws_real_trail_add_multiple.php", "{\"trails\":[" + trail(1, 1, "Park", 3000, today) + "]}", "application/json");
        LaunchActivity home = app.signUp("Ada Walker", "ada@example.com", "secret1");
        // Ada's own walk of 1.2 km, made on another phone, comes with her history.
        app.post("ws_real_trail_add_multiple.php", "{\"trails\":[" + trail(2, 2, "River", 1200, today) + "]}", "application/json");
        click(home, R.id.btn_history_real);
        history = follow(home, HistoryPageActivity.class);
    }

    /**
     * Builds one trail object by concatenation, values unescaped, so names must hold no quotes.
     * Legs is a JSON string nested inside the JSON, hence its quotes are escaped twice: \\\" in
     * the source becomes \" in the body. The two points run from 33.7;135.3 to 33.72;135.3, the
     * end point that the walk map's last marker has to show.
     */
    private static String trail(int reference, int userId, String name, int metres, String date) {
        return "{\"reference_code\":\"" + reference + "\",\"trail_name\":\"" + name + "\",\"travel_mode\":\"0\",\"uid\":\"" + userId
                + "\",\"session_id\":\"0\",\"date\":\"" + date + "\",\"dist_covered\":\"" + metres + "\",\"legs\":\"{\\\"uniqueArrays\\\":"
                + "[\\\"33.7;135.3\\\",\\\"33.72;135.3\\\"]}\",\"time\":\"00:40:00\",\"duration\":\"2400\"}";
    }

    @After
    public void stopBackend() {
        app.stop();
    }

    @Test
    public void searchAUserAddThemAsFriendAndTheyAreListed() {
        click(history, R.id.btn_friends);
        FriendHomeActivity friends = follow(history, FriendHomeActivity.class);
        ListView list = friends.findViewById(R.id.listFriends);
        // Before any request the friends list already holds one entry.
        waitUntil(() -> list.getAdapter().getCount() == 1);

        click(friends, R.id.btn_add_friend);
        FriendAddActivity add = follow(friends, FriendAddActivity.class);
        type(add, R.id.editTextSearch, "be");
        click(add, R.id.btn_search);
        // "be" has two characters and is rejected on the screen with a field error, before any
        // search is sent.
        assertEquals("Minimum 3 characters!", ((android.widget.EditText) add.findViewById(R.id.editTextSearch)).getError().toString());
        type(add, R.id.editTextSearch, "bea");
        click(add, R.id.btn_search);
        ListView found = add.findViewById(R.id.listFriends);
        waitUntil(() -> found.getAdapter().getCount() == 1);
        // getView with no row to reuse builds a new row, and its own add button is clicked to send
        // the request.
        found.getAdapter().getView(0, null, found).findViewById(R.id.btnAddFriend).performClick();
        waitUntil(() -> "Friend Request sent.".equals(ShadowToast.getTextOfLatestToast()));

        // Opening the friends screen again from history reloads the list, which must now hold two
        // entries.
        click(history, R.id.btn_friends);
        FriendHomeActivity again = follow(history, FriendHomeActivity.class);
        ListView both = again.findViewById(R.id.listFriends);
        waitUntil(() -> both.getAdapter().getCount() == 2);
        shadowOf(both).performItemClick(indexOf(both, "Bea Strider"));
        StatsActivity stats = follow(again, StatsActivity.class);
        // 3000 metres is Bea's one walk of today.
        assertEquals(3000.0, stats.getIntent().getDoubleExtra("walk_equivalent", 0), 0.01);
        // Every call went through one request queue: its four network dispatchers, not four a call.
        assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count());
    }

    /**
     * Matches items by fullName and fails the test when no item has the name.
     */
    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((UserMini) list.getAdapter().getItem(i)).fullName.equals(name)) return i;
        throw new AssertionError("no " + name);
    }

    /** Ada's 4 km walk of 20 days ago: in the 30-day and all-time ranges, not in the last 7 days. */
    private void olderWalk() throws Exception {
        // 20 days of 86,400,000 ms each, 1,728,000,000 ms, with 20L keeping the product in long.
        String old = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 20L * 86400000));
        app.post("ws_real_trail_add_multiple.php", "{\"trails\":[" + trail(3, 2, "Hills", 4000, old) + "]}", "application/json");
    }

    private static double walkEquivalentShown(Activity from) {
        return follow(from, StatsActivity.class).getIntent().getDoubleExtra("walk_equivalent", -1);
    }

    @Test
    public void rankingTabsRankByTheirRangeAndGlobalSumsAllTime() throws Exception {
        olderWalk();
        click(history, R.id.btn_ranking);
        RankingActivity ranking = follow(history, RankingActivity.class);
        ListView list = ranking.findViewById(R.id.listRankings);
        // Tab 0 holds both users with Bea first, her 3000 m ahead of Ada's 1200 m: the 4000 m walk
        // of 20 days ago is outside this range, or Ada would lead with 5200.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Bea Strider", text(list.getAdapter().getView(0, null, list), R.id.txtName));

        TabLayout tabs = ranking.findViewById(R.id.tabLayoutTimeRange);
        tabs.getTabAt(1).select();
        // Tab 1 takes in the older walk, so Ada leads with 1200 + 4000 = 5200 metres.
        waitUntil(() -> "Ada Walker".equals(text(list.getAdapter().getView(0, null, list), R.id.txtName)));
        shadowOf(list).performItemClick(0);
        // walkEquivalentShown reads -1 if the stats screen was started without the extra.
        assertEquals(5200.0, walkEquivalentShown(ranking), 0.01);

        tabs.getTabAt(3).select();
        // Tab 3 opens stats straight away with the sum over both users and all time, 3000 + 1200 +
        // 4000 = 8200, while tab 1 stays the selected one.
        assertEquals(8200.0, walkEquivalentShown(ranking), 0.01);
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void corporateGroupListsItsMembersAndTheirStatsPerRange() throws Exception {
        olderWalk();
        click(history, R.id.btn_corporate);
        CorporateHomeActivity groups = follow(history, CorporateHomeActivity.class);
        ListView list = groups.findViewById(R.id.listCorporates);
        // The adapter is null until the groups have loaded, so it is tested before its count.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        CorporateMembersActivity members = follow(groups, CorporateMembersActivity.class);
        ListView people = members.findViewById(R.id.listMembers);
        waitUntil(() -> people.getAdapter().getCount() == 2);
        ((TabLayout) members.findViewById(R.id.tabLayoutTimeRange)).getTabAt(1).select();
        shadowOf(people).performItemClick(indexOf(people, "Ada Walker"));
        // The member stats follow the tab chosen, here the same 5200 metres as Ada's ranking in
        // tab 1.
        assertEquals(5200.0, walkEquivalentShown(members), 0.01);

        // With the backend stopped, selecting tab 3 on a freshly opened members screen must start
        // no stats screen.
        app.stop();
        shadowOf(list).performItemClick(0);
        CorporateMembersActivity offline = follow(groups, CorporateMembersActivity.class);
        ((TabLayout) offline.findViewById(R.id.tabLayoutTimeRange)).getTabAt(3).select();
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void realHistoryListsTheUsersWalksAndShowsOneOnTheMap() {
        click(history, R.id.btn_real_history);
        RealHistoryActivity walks = follow(history, RealHistoryActivity.class);
        ListView list = walks.findViewById(R.id.listRT);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // Only Ada's River walk is listed, not Bea's Park walk.
        assertEquals("River", text(list.getAdapter().getView(0, null, list), R.id.trail_name));
        shadowOf(list).performItemClick(0);
        RealWalkViewActivity walk = follow(walks, RealWalkViewActivity.class);
        com.google.android.gms.maps.GoogleMap map = AppDriver.map(walk);
        // The route is drawn after the map arrives, so its polyline is polled for.
        waitUntil(() -> !map.polylines.isEmpty());
        // The last marker stands at the trail's end point, 33.72;135.3.
        assertEquals("Latitude: 33.72,Longitude:135.3", map.markers.get(map.markers.size() - 1).options.snippet);
        int markers = map.markers.size();
        // A further layout pass must not add markers a second time.
        walk.findViewById(R.id.rootView).getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(markers, map.markers.size());
    }

    @Test
    public void reportSumsTheWeeksWalking() {
        click(history, R.id.btn_reports);
        ReportActivity report = follow(history, ReportActivity.class);
        ListView figures = report.findViewById(R.id.listStats);
        waitUntil(() -> figures.getAdapter() != null && figures.getAdapter().getCount() > 0);
        // The first figure is today's 1200 m shown in kilometres.
        assertEquals("1.2 KM", text(figures.getAdapter().getView(0, null, figures), R.id.txtValue));
        org.eazegraph.lib.charts.BarChart chart = report.findViewById(R.id.barchartSummary);
        // Seven bars, one a day, the last of them, index 6, holding today's 1.2.
        assertEquals(7, chart.getData().size());
        assertEquals(1.2f, chart.getData().get(6).getValue(), 0.01f);

        ((TabLayout) report.findViewById(R.id.tabLayoutBottom)).getTabAt(1).select();
        // The second bottom tab scales the same bar by 46, 1.2 × 46 = 55.2.
        assertEquals(1.2f * 46, chart.getData().get(6).getValue(), 0.01f);

        // The week before holds no walk.
        click(report, R.id.btnPrevious);
        // The previous week loads asynchronously, so its zero total is polled for.
        waitUntil(() -> "0.0 KM".equals(text(figures.getAdapter().getView(0, null, figures), R.id.txtValue)));
    }
}
