package com.weltefen.digital.vwt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weltefen.digital.vwt.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Runs the app as its start joins it: the backend replacement on this machine, the host setting pointed at it, screens followed as they start one another. */
public class AppDriver {

    public final BackendServer backend;
    public final File mails;

    public AppDriver() throws Exception {
        mails = File.createTempFile("sent-mails", ".txt");
        backend = new BackendServer(0, mails);
        System.setProperty("vwt.host", backend.getHostURL());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // FileProvider keeps its roots in a static cache, while each test gets a new data directory.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    public void stop() {
        backend.stop();
    }

    /** Posts a form or JSON body to the backend, as another device of the app would. */
    public String post(String call, String body, String type) throws java.io.IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(backend.getHostURL() + call).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        connection.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Lets the main looper and the network run until the condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Registers and logs in through the app's own screens, and returns the home screen. */
    public com.weltefen.digital.vwt.home.LaunchActivity signUp(String name, String email, String password) {
        Activity login = follow(launch(com.weltefen.digital.vwt.home.SplashScreenActivity.class), com.weltefen.digital.vwt.login.LoginActivity.class);
        click(login, R.id.link_register);
        Activity register = follow(login, com.weltefen.digital.vwt.login.RegisterActivity.class);
        type(register, R.id.ed_name, name);
        type(register, R.id.ed_email, email);
        type(register, R.id.ed_password, password);
        click(register, R.id.btn_register);
        login = follow(register, com.weltefen.digital.vwt.login.LoginActivity.class);
        type(login, R.id.ed_email, email);
        type(login, R.id.ed_password, password);
        click(login, R.id.btn_login);
        com.weltefen.digital.vwt.home.LaunchActivity home = follow(follow(login, com.weltefen.digital.vwt.home.SplashScreenActivity.class), com.weltefen.digital.vwt.home.LaunchActivity.class);
        waitUntil(() -> text(home, R.id.total_distance_txt).startsWith("Hello!"));
        return home;
    }

    /** The map the screen's map fragment hands out. */
    public static com.google.android.gms.maps.GoogleMap map(androidx.fragment.app.FragmentActivity screen) {
        com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    /** Taps a spinner and picks the item with the given text from the list it opens. */
    public static void pick(Activity screen, int spinnerId, String item) {
        click(screen, spinnerId);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(item)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    public static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen to start the next one, and starts it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!next[0].getComponent().getClassName().equals(expected.getName()))
            throw new AssertionError("started " + next[0].getComponent().getClassName() + ", expected " + expected.getName());
        return launch(expected, next[0]);
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.performClick();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
