/*
 * Checks where the splash screen leads when nobody is logged in, with and without storage access
 * granted. Each test grants permissions on the Robolectric application, builds the splash
 * activity, moves the main looper's clock on by 600 ms so the splash's delayed work can run, and
 * then reads the activities it started.
 */
package com.weltefen.digital.vwt.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;


import com.weltefen.digital.vwt.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void withNobodyLoggedInTheSplashHandsOnToLogin() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Only tasks due within these 600 ms run, so both tests rely on the splash's hand-off
        // being scheduled inside that time.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutStorageAccessSetupRunsOnceAfterTheAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage access is left out here, so the test itself answers the permission request
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Calls the result callback as the system would after the user refused, with request code
        // 101 and a denial.
        splash.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);

        // Drains every started intent; exactly one LoginActivity start is required, since a second
        // would mean the hand-off ran again after the answer.
        int logins = 0;
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; )
            if (String.valueOf(next.getComponent()).contains(LoginActivity.class.getName())) logins++;
        assertEquals(1, logins);
    }
}
