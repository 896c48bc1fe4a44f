/*
 * Drives the app end to end under Robolectric: before each test a new AppDriver signs up a user,
 * and tests move between screens by clicking views, following the activity each click starts, and
 * waiting until views settle. startRoute chooses a continent, route and end date and returns the
 * tracking screen. walk feeds it simulated GPS fixes, answer presses a button on the newest
 * dialog, and stopAndName ends and names a walk. Outcomes are checked on views, on the local
 * database handlers for user id 1, and on the driver's backend. The same driver is stopped after
 * each test.
 */
package com.weltefen.digital.vwt.route;

import static com.weltefen.digital.vwt.AppDriver.click;
import static com.weltefen.digital.vwt.AppDriver.follow;
import static com.weltefen.digital.vwt.AppDriver.map;
import static com.weltefen.digital.vwt.AppDriver.pick;
import static com.weltefen.digital.vwt.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.weltefen.digital.vwt.AppDriver;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.dbhandler.DBHandlerLog;
import com.weltefen.digital.vwt.dbhandler.DBHandlerMilestone;
import com.weltefen.digital.vwt.dbhandler.DBHandlerRealTrailCache;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUserRoute;
import com.weltefen.digital.vwt.dbhandler.classes.UserRoute;
import com.weltefen.digital.vwt.home.LaunchActivity;
import com.weltefen.digital.vwt.tracking.TTSHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WalkingTest {

    /**
     * Created fresh for each test in logIn. Its backend, post and stop calls reach the server side
     * the app talks to.
     */
    private AppDriver app;
    /**
     * The screen signUp returns. Tests begin their navigation here and come back to it, for
     * example to try logging out.
     */
    private LaunchActivity home;

    @Before
    public void logIn() throws Exception {
        app = new AppDriver();
        home = app.signUp("Ada Walker", "ada@example.com", "secret1");
    }

    /**
     * Runs even when a test fails, so no test leaves the driver's backend running for the next
     * one.
     */
    @After
    public void stopBackend() {
        app.stop();
    }

    @Test
    public void browseAContinentsRoutesAndOpenOneOnTheMap() {
        // Europe is expected to list two routes. The first one's map should show 5 markers and one
        // polyline of 5 points.
        click(home, R.id.btn_virtual_routes);
        RouteListActivity list = follow(home, RouteListActivity.class);
        // The list loads after the screen opens, so picking waits until the continent spinner is
        // enabled.
        waitUntil(() -> list.findViewById(R.id.continent_spinner).isEnabled());
        pick(list, R.id.continent_spinner, "Europe");
        ListView routes = list.findViewById(R.id.list_routes);
        // The adapter is null until the routes arrive, so both the null check and the count are
        // needed.
        waitUntil(() -> routes.getAdapter() != null && routes.getAdapter().getCount() == 2);

        shadowOf(routes).performItemClick(0);
        RouteMapActivity mapScreen = follow(list, RouteMapActivity.class);
        GoogleMap map = map(mapScreen);
        // Shapes are added to the map after it opens, so counting waits for the first polyline.
        waitUntil(() -> !map.polylines.isEmpty());
        assertEquals(5, map.markers.size());
        assertEquals(5, map.polylines.get(0).points.size());
    }

    /**
     * The route spinner becomes usable only after a continent is picked, hence the second wait.
     * The date picker's positive button accepts its preset date, and the wait confirms the end
     * date field was filled before Start is pressed.
     */
    private NewLocActivity startRoute(String continent, String route) {
        click(home, R.id.btn_ongoing_virtual_travel);
        RouteSelectionActivity selection = follow(home, RouteSelectionActivity.class);
        waitUntil(() -> selection.findViewById(R.id.continent_spinner).isEnabled());
        pick(selection, R.id.continent_spinner, continent);
        waitUntil(() -> selection.findViewById(R.id.route_spinner).isEnabled());
        pick(selection, R.id.route_spinner, route);
        click(selection, R.id.end_date);
        // The latest dialog is the one the end date click opened. The cast fails the test if some
        // other dialog came up.
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !AppDriver.text(selection, R.id.end_date).isEmpty());
        click(selection, R.id.route_start_btn);
        return follow(selection, NewLocActivity.class);
    }

    /**
     * Idling the main looper runs whatever the click posted, including a follow-up dialog.
     * stopAndName relies on this when it reads the naming dialog straight after answering.
     */
    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Walks north from the route's start in steps of about 55 m, as GPS fixes 6 s apart. */
    private static void walk(int steps) {
        // Fixes go through the shadowed system location service, so they reach the listeners the
        // app registered.
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The loop runs steps + 1 times, and every call starts again at latitude 33.7330. walk(4)
        // sends 5 fixes up to 33.7350: 0.0020° of latitude, about 222 m.
        for (int i = 0; i <= steps; i++) {
            // The app asks for a fix every few seconds at most.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(33.7330 + i * 0.0005);
            fix.setLongitude(135.3770);
            fix.setAccuracy(5);
            // Both times are stamped after idleFor has moved the clock on, so each fix is later
            // than the one before.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            // Lets the app handle the fix before the next six seconds pass.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The first positive answer confirms stopping. The dialog that follows holds the name field,
     * and a second positive answer saves the walk under that name.
     */
    private static void stopAndName(NewLocActivity tracking, String name) {
        click(tracking, R.id.stop);
        answer(AlertDialog.BUTTON_POSITIVE);
        AlertDialog naming = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) naming.findViewById(R.id.editText)).setText(name);
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void trackAWalkThenNameItAndItIsUploaded() {
        NewLocActivity tracking = startRoute("Asia", "Kumano Kodo");
        click(tracking, R.id.start);
        // Confirms the dialog that Start opens, which begins tracking.
        answer(AlertDialog.BUTTON_POSITIVE);
        walk(4);
        // 222 m shows as a distance containing "0.2".
        waitUntil(() -> AppDriver.text(tracking, R.id.distance_covered).contains("0.2"));
        // 222 m walking at 45 KCals, 0.2456 Kg CO2 and 14 H$ a km, shown at each second's tick.
        waitUntil(() -> "9 KCals|0.1 Kg CO2|3 H$".equals(AppDriver.text(tracking, R.id.calorie_burnt) + "|" + AppDriver.text(tracking, R.id.txtCO2) + "|" + AppDriver.text(tracking, R.id.txtHealth)));

        stopAndName(tracking, "Morning walk");
        // Answering the dialog that follows saving leads to a chooser intent, checked next as the
        // share step.
        answer(AlertDialog.BUTTON_POSITIVE);
        android.content.Intent share = shadowOf(tracking).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, share.getAction());
        DBHandlerUserRoute userRoutes = new DBHandlerUserRoute(tracking);
        // The upload finishes after the dialogs close, so the check waits for the stored route to
        // show more than 200 m.
        waitUntil(() -> userRoutes.getUserRouteForUser(1).distanceCovered > 200);
        // An uploaded walk leaves nothing in the trail cache for user 1.
        assertTrue(new DBHandlerRealTrailCache(tracking).getRealTrailCacheList(1).isEmpty());
        // Requires a log row written by TrackingManager.java during the run.
        assertTrue(new DBHandlerLog(tracking).getLogList().stream().anyMatch(entry -> "TrackingManager.java".equals(entry.getClassName())));
    }

    /**
     * Reads TTSHelper's private textToSpeech field from its singleton, so the test can reach the
     * shadow's init listener. A renamed field turns into an AssertionError that carries the cause.
     */
    private static TextToSpeech speechOf(Context context) {
        try {
            java.lang.reflect.Field engine = TTSHelper.class.getDeclaredField("textToSpeech");
            engine.setAccessible(true);
            return (TextToSpeech) engine.get(TTSHelper.getInstance(context));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void passingAMilestoneSpeaksItAndFinishingTheDistanceCompletesTheRoute() {
        NewLocActivity tracking = startRoute("Asia", "Philosopher's Path");
        // The device's speech engine finishes starting up.
        TextToSpeech speech = speechOf(tracking);
        // Calls the listener the helper registered with SUCCESS, as the engine would once it is
        // ready.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        click(tracking, R.id.start);
        answer(AlertDialog.BUTTON_POSITIVE);
        // 23 fixes cover 0.011°, about 1.2 km. That is enough to pass the first milestone, which
        // shows the stop audio button and speaks its text.
        walk(22);
        waitUntil(() -> tracking.findViewById(R.id.stop_audio).getVisibility() == android.view.View.VISIBLE);
        assertEquals("A quiet temple in the woods", shadowOf(speech).getLastSpokenText());

        // This call starts back at the first latitude and adds about 1.2 km more, about 2.4 km in
        // all, matching the total that home shows below.
        walk(22);
        DBHandlerUserRoute userRoutes = new DBHandlerUserRoute(tracking);
        // Either outcome counts as completion: the route gone from storage, or still stored with
        // status 1.
        waitUntil(() -> userRoutes.getUserRouteForUser(1) == null || userRoutes.getUserRouteForUser(1).status == 1);
        assertTrue(shadowOf(speech).getLastSpokenText().contains("completed Philosopher's Path"));

        // Home asks the server for the figures once no route is stored.
        LaunchActivity again = AppDriver.launch(LaunchActivity.class);
        waitUntil(() -> AppDriver.text(again, R.id.total_distance_txt).contains("Walk Equivalent: 2.4"));
        // The text keeps its leading space.
        assertEquals(" 2.4 KM", AppDriver.text(again, R.id.distance_walking));
    }

    @Test
    public void takeAPhotoOnTheTrailAndUploadIt() throws Exception {
        NewLocActivity tracking = startRoute("Asia", "Kumano Kodo");
        click(tracking, R.id.start);
        answer(AlertDialog.BUTTON_POSITIVE);
        // Two steps so that a trail is under way before the photo is taken.
        walk(2);
        click(tracking, R.id.camera);
        android.content.Intent capture = shadowOf(tracking).getNextStartedActivity();
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        // Plays the camera app's part by writing a 64×48 JPEG at quality 90 to temporary.jpg in
        // the screen's external files directory.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(tracking.getExternalFilesDir(null), "temporary.jpg"))) {
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The system recreates the screen while the camera app is open.
        android.os.Bundle state = new android.os.Bundle();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(tracking, state);
        // A new instance is built from the same intent and the saved bundle, and the camera result
        // goes to it rather than to the old one. This checks that the screen restores what it
        // needs to handle the photo.
        NewLocActivity recreated = org.robolectric.Robolectric.buildActivity(NewLocActivity.class, tracking.getIntent()).setup(state).get();
        shadowOf(recreated).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        SaveImageActivity save = follow(recreated, SaveImageActivity.class);
        AppDriver.type(save, R.id.editName, "Torii gate");
        click(save, R.id.btnSave);
        // Saving finishes the screen, so waiting for that lets the upload complete before the
        // backend is checked.
        waitUntil(save::isFinishing);
        assertTrue(app.backend.trailPhotoNames().contains("Torii gate"));
        // More fixes let the current trail record pick up the photo count.
        walk(2);
        assertEquals(1, new DBHandlerRealTrailCache(tracking).getCurrentRealTrail(1).photoCount);
        stopAndName(tracking, "Shrine walk");
    }

    @Test
    public void aWalkSavedOfflineIsUploadedOnTheNextStart() {
        NewLocActivity tracking = startRoute("Asia", "Kumano Kodo");
        click(tracking, R.id.start);
        answer(AlertDialog.BUTTON_POSITIVE);
        walk(4);
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) tracking.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the app sees itself offline, so the stopped walk stays in the
        // cache, marked for upload.
        shadowOf(network).setActiveNetworkInfo(null);
        stopAndName(tracking, "Offline walk");
        DBHandlerRealTrailCache cache = new DBHandlerRealTrailCache(tracking);
        assertEquals(1, cache.getRealTrailCacheListToUpload(1).size());

        shadowOf(network).setActiveNetworkInfo(online);
        // Starting again from the splash screen while online is expected to upload the cached walk
        // before the launch screen is reached.
        follow(AppDriver.launch(com.weltefen.digital.vwt.home.SplashScreenActivity.class), LaunchActivity.class);
        assertTrue(cache.getRealTrailCacheList(1).isEmpty());
        assertTrue(new DBHandlerUserRoute(tracking).getUserRouteForUser(1).distanceCovered > 200);
    }

    @Test
    public void theRouteMapShowsProgressAlongTheRoute() {
        NewLocActivity tracking = startRoute("Asia", "Kumano Kodo");
        click(tracking, R.id.tomap);
        com.weltefen.digital.vwt.virtual.VirtualRoutesActivity progress = follow(tracking, com.weltefen.digital.vwt.virtual.VirtualRoutesActivity.class);
        GoogleMap map = map(progress);
        waitUntil(() -> !map.polylines.isEmpty());
        // At least a start and an end marker are expected; the exact count is left open.
        assertTrue(map.markers.size() >= 2);

        // Offline and with no milestones stored, the failed request only closes the wait.
        app.stop();
        new DBHandlerMilestone(tracking).removeAllMilestones();
        click(tracking, R.id.tomap);
        follow(tracking, com.weltefen.digital.vwt.virtual.VirtualRoutesActivity.class);
        // The request's failure must still dismiss the waiting dialog.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new DBHandlerMilestone(tracking).getMilestoneList("AS-KUMANO").isEmpty());
    }

    @Test
    public void logoutIsRefusedWhileAWalkIsTracked() {
        NewLocActivity tracking = startRoute("Asia", "Kumano Kodo");
        click(tracking, R.id.start);
        answer(AlertDialog.BUTTON_POSITIVE);
        walk(2);
        // A walk is being tracked but not saved, so logout shows this message and leaves the user
        // logged in.
        click(home, R.id.btn_logout);
        assertEquals("Your walk is not saved. Please save your walk.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(com.weltefen.digital.vwt.user.UserCache.isLoggedIn(home));
        // Saves the walk so the test ends with no walk being tracked.
        stopAndName(tracking, "Short walk");
    }

    @Test
    public void virtualHistoryListsTheRouteAndItsWalks() throws Exception {
        // Runs that test's steps first, so one Kumano Kodo walk is already saved.
        trackAWalkThenNameItAndItIsUploaded();
        // A route started elsewhere that begins and ends on one day.
        String today = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        // Starts a second route for user 1 directly on the backend, with today as both start and
        // end date in dd/MM/yyyy form.
        app.post("ws_start_new_route.php", "user_id=1&route_id=AS-PATH&start_date=" + today + "&end_date=" + today, "application/x-www-form-urlencoded");
        click(home, R.id.btn_history_real);
        com.weltefen.digital.vwt.report.HistoryPageActivity history = follow(home, com.weltefen.digital.vwt.report.HistoryPageActivity.class);
        click(history, R.id.btn_virtual_history);
        com.weltefen.digital.vwt.virtual.VirtualHistoryActivity routes = follow(history, com.weltefen.digital.vwt.virtual.VirtualHistoryActivity.class);
        ListView list = routes.findViewById(R.id.listVT);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The list order isn't fixed, so the row for Philosopher's Path is found by its name. Its
        // progress should read 0.00%.
        int oneDay = AppDriver.text(list.getAdapter().getView(0, null, list), R.id.route_name).equals("Philosopher's Path") ? 0 : 1;
        assertEquals("0.00%", AppDriver.text(list.getAdapter().getView(oneDay, null, list), R.id.ed));
        // The other row is Kumano Kodo. Its walks list should hold the one walk saved earlier.
        shadowOf(list).performItemClick(1 - oneDay);
        com.weltefen.digital.vwt.virtual.VirtualToRealHistoryActivity walks = follow(routes, com.weltefen.digital.vwt.virtual.VirtualToRealHistoryActivity.class);
        ListView trails = walks.findViewById(R.id.listRT);
        waitUntil(() -> trails.getAdapter() != null && trails.getAdapter().getCount() == 1);
    }

    @Test
    public void pickAndStartARouteThenTracking() {
        // Without a route, Start leads to route selection alone, with no travel mode to pick.
        NewLocActivity early = AppDriver.launch(NewLocActivity.class);
        click(early, R.id.start);
        follow(early, RouteSelectionActivity.class);
        // Passes when no dialog was ever shown or the latest one is closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        NewLocActivity tracking = startRoute("Asia", "Kumano Kodo");
        UserRoute userRoute = new DBHandlerUserRoute(tracking).getUserRouteForUser(1);
        assertEquals("AS-KUMANO", userRoute.routeId);
        // Starting the route stores its one milestone locally. The play_intro extra asks the
        // tracking screen to play its introduction.
        assertEquals(1, new DBHandlerMilestone(tracking).getMilestoneList("AS-KUMANO").size());
        assertTrue(tracking.getIntent().getBooleanExtra("play_intro", false));
    }
}
