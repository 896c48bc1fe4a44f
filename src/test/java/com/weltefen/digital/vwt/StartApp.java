/*
 * Drives the app under Robolectric in one test, from the manifest's launcher activity to the
 * greeted home screen, and prints each screen it opens. The walk is a chain of calls: next waits
 * until the current activity has started another and passes that intent to show, which builds the
 * activity class the intent names and prints it; print walks the view tree through collect. Unlike
 * AppDriver.follow, next never checks which screen came, so the clicks in start rely on the
 * screens arriving in the order splash, login, register, login, splash, home.
 */
package com.weltefen.digital.vwt;

import static com.weltefen.digital.vwt.AppDriver.click;
import static com.weltefen.digital.vwt.AppDriver.type;
import static com.weltefen.digital.vwt.AppDriver.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app (README): the backend replacement, then the launcher activity from the manifest
 * under Robolectric, walking on from each screen it shows (registering and logging in a demo
 * user) and printing each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        System.out.println("Backend replacement at " + app.backend.getHostURL());
        // The start is taken from the package manager, so the run begins wherever the manifest's
        // launcher entry points.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity screen = show(launcher);
        screen = next(screen);
        click(screen, R.id.link_register);
        screen = next(screen);
        type(screen, R.id.ed_name, "Demo Walker");
        type(screen, R.id.ed_email, "demo@example.com");
        type(screen, R.id.ed_password, "walk123");
        click(screen, R.id.btn_register);
        screen = next(screen);
        type(screen, R.id.ed_email, "demo@example.com");
        type(screen, R.id.ed_password, "walk123");
        click(screen, R.id.btn_login);
        // Two hops: after login the app starts the splash screen again, and that one starts the
        // home screen.
        screen = next(next(screen));
        final Activity home = screen;
        // The greeting fills in after the screen is shown, so the final print waits for it instead
        // of catching the earlier state.
        waitUntil(() -> AppDriver.text(home, R.id.total_distance_txt).startsWith("Hello!"));
        print(home);
        app.stop();
    }

    private static Activity next(Activity from) {
        Intent[] next = new Intent[1];
        // waitUntil also idles the main looper between polls; the one-element array lets the
        // lambda hand the started intent out.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return show(next[0]);
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) {
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume, so its views exist
            // before print reads them.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            print(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== Screen: " + activity.getClass().getSimpleName() + texts);
    }

    /**
     * Depth-first walk: a view that is not VISIBLE is skipped together with all its children; each
     * non-empty TextView, buttons and edit fields included as subclasses, adds one indented line
     * with its line breaks turned into spaces.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("\n   ").append(((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
