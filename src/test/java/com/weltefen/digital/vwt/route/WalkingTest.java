package com.weltefen.digital.vwt.route;

import static com.weltefen.digital.vwt.AppDriver.click;
import static com.weltefen.digital.vwt.AppDriver.follow;
import static com.weltefen.digital.vwt.AppDriver.map;
import static com.weltefen.digital.vwt.AppDriver.pick;
import static com.weltefen.digital.vwt.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.weltefen.digital.vwt.AppDriver;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.dbhandler.DBHandlerMilestone;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUserRoute;
import com.weltefen.digital.vwt.dbhandler.classes.UserRoute;
import com.weltefen.digital.vwt.home.LaunchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalkingTest {

    private AppDriver app;
    private LaunchActivity home;

    @Before
    public void logIn() throws Exception {
        app = new AppDriver();
        home = app.signUp("Ada Walker", "ada@example.com", "secret1");
    }

    @After
    public void stopBackend() {
        app.stop();
    }

    @Test
    public void browseAContinentsRoutesAndOpenOneOnTheMap() {
        click(home, R.id.btn_virtual_routes);
        RouteListActivity list = follow(home, RouteListActivity.class);
        waitUntil(() -> list.findViewById(R.id.continent_spinner).isEnabled());
        pick(list, R.id.continent_spinner, "Europe");
        ListView routes = list.findViewById(R.id.list_routes);
        waitUntil(() -> routes.getAdapter() != null && routes.getAdapter().getCount() == 2);

        shadowOf(routes).performItemClick(0);
        RouteMapActivity mapScreen = follow(list, RouteMapActivity.class);
        GoogleMap map = map(mapScreen);
        waitUntil(() -> !map.polylines.isEmpty());
        assertEquals(5, map.markers.size());
        assertEquals(5, map.polylines.get(0).points.size());
    }

    @Test
    public void pickAndStartARouteThenTracking() {
        click(home, R.id.btn_ongoing_virtual_travel);
        RouteSelectionActivity selection = follow(home, RouteSelectionActivity.class);
        waitUntil(() -> selection.findViewById(R.id.continent_spinner).isEnabled());
        pick(selection, R.id.continent_spinner, "Asia");
        waitUntil(() -> selection.findViewById(R.id.route_spinner).isEnabled());
        pick(selection, R.id.route_spinner, "Kumano Kodo");
        click(selection, R.id.end_date);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !AppDriver.text(selection, R.id.end_date).isEmpty());
        click(selection, R.id.route_start_btn);

        NewLocActivity tracking = follow(selection, NewLocActivity.class);
        UserRoute userRoute = new DBHandlerUserRoute(tracking).getUserRouteForUser(1);
        assertEquals("AS-KUMANO", userRoute.routeId);
        assertEquals(1, new DBHandlerMilestone(tracking).getMilestoneList("AS-KUMANO").size());
        assertTrue(tracking.getIntent().getBooleanExtra("play_intro", false));
    }
}
