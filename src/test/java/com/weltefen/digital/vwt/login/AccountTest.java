/*
 * Covers accounts end to end on the app's screens: registering, password login and its errors,
 * Google and Facebook sign-in, the mailed temporary password, and logout. A new AppDriver is made
 * before and stopped after each test, so every test has its own backend and sent-mail file. The
 * helpers register, logIn and home chain AppDriver.follow calls, which fail when a different
 * activity starts than the one named, so each test also pins down the order of screens. Google and
 * Facebook accounts are set beforehand through GoogleSignIn.setAccount and
 * LoginManager.setProfile.
 */
package com.weltefen.digital.vwt.login;

import static com.weltefen.digital.vwt.AppDriver.click;
import static com.weltefen.digital.vwt.AppDriver.follow;
import static com.weltefen.digital.vwt.AppDriver.launch;
import static com.weltefen.digital.vwt.AppDriver.text;
import static com.weltefen.digital.vwt.AppDriver.type;
import static com.weltefen.digital.vwt.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltefen.digital.vwt.AppDriver;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.home.LaunchActivity;
import com.weltefen.digital.vwt.home.SplashScreenActivity;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.weltefen.digital.vwt.profile.ChangePasswordActivity;
import com.weltefen.digital.vwt.user.UserCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private AppDriver app;

    @Before
    public void startBackend() throws Exception {
        // Each test gets its own backend and mail file, and the FileProvider cache is cleared for
        // its new data directory.
        app = new AppDriver();
    }

    @After
    public void stopBackend() {
        app.stop();
    }

    /**
     * Goes splash, login, register, then back to login, and returns that last login screen so the
     * caller can log in on it.
     */
    private LoginActivity register(String name, String email, String password) {
        LoginActivity login = follow(launch(SplashScreenActivity.class), LoginActivity.class);
        click(login, R.id.link_register);
        RegisterActivity register = follow(login, RegisterActivity.class);
        type(register, R.id.ed_name, name);
        type(register, R.id.ed_email, email);
        type(register, R.id.ed_password, password);
        click(register, R.id.btn_register);
        return follow(register, LoginActivity.class);
    }

    /**
     * Only fills in and submits; the caller decides which screen has to follow.
     */
    private void logIn(LoginActivity login, String email, String password) {
        type(login, R.id.ed_email, email);
        type(login, R.id.ed_password, password);
        click(login, R.id.btn_login);
    }

    @Test
    public void registerThenLogInGreetsTheUserOnTheHomeScreen() {
        LoginActivity login = register("Ada Walker", "ada@example.com", "secret1");
        logIn(login, "ada@example.com", "secret1");
        // A successful login starts the splash screen again, which then starts the home screen.
        LaunchActivity home = follow(follow(login, SplashScreenActivity.class), LaunchActivity.class);
        waitUntil(() -> text(home, R.id.total_distance_txt).startsWith("Hello! Ada Walker"));
        // The password typed at login must not appear among the values kept in the default shared
        // preferences.
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(home).getAll().containsValue("secret1"));
    }

    @Test
    public void wrongPasswordAndTakenEmailShowTheScreensErrors() {
        LoginActivity login = register("Ada Walker", "ada@example.com", "secret1");
        logIn(login, "ada@example.com", "wrong-password");
        // The backend answers asynchronously, so the toast is polled for instead of read at once.
        waitUntil(() -> "Username or Password not matching!".equals(ShadowToast.getTextOfLatestToast()));

        click(login, R.id.link_register);
        RegisterActivity again = follow(login, RegisterActivity.class);
        type(again, R.id.ed_name, "Ada Other");
        type(again, R.id.ed_email, "ada@example.com");
        type(again, R.id.ed_password, "secret2");
        click(again, R.id.btn_register);
        waitUntil(() -> "Another user with this email id already exists.".equals(ShadowToast.getTextOfLatestToast()));
        // No follow here: on a taken email the register screen stays open, and the failure comes
        // as a toast while the name field keeps no error.
        assertTrue(again.findViewById(R.id.ed_email) != null);
        assertEquals(null, ((android.widget.EditText) again.findViewById(R.id.ed_name)).getError());
    }

    /**
     * The greeting is matched as a prefix, "Hello! " followed by the user's name.
     */
    private static LaunchActivity home(LoginActivity login, String greeting) {
        LaunchActivity home = follow(follow(login, SplashScreenActivity.class), LaunchActivity.class);
        waitUntil(() -> text(home, R.id.total_distance_txt).startsWith("Hello! " + greeting));
        return home;
    }

    @Test
    public void googleSignInLogsInTheAccountItReturns() {
        GoogleSignIn.setAccount(new GoogleSignInAccount("g-1", "grace@example.com", "Grace Hiker"));
        LoginActivity login = follow(launch(SplashScreenActivity.class), LoginActivity.class);
        click(login, R.id.gplus);
        // The click starts a sign-in activity; its result is delivered back by hand with RESULT_OK
        // and an empty intent, the account itself coming from setAccount above.
        Intent signIn = Shadows.shadowOf(login).getNextStartedActivity();
        Shadows.shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        home(login, "Grace Hiker");
    }

    @Test
    public void facebookLoginLogsInTheProfileItReturns() throws Exception {
        LoginManager.setProfile(new JSONObject().put("id", "fb-7").put("name", "Finn Rambler").put("email", "finn@example.com"));
        LoginActivity login = follow(launch(SplashScreenActivity.class), LoginActivity.class);
        // No activity result is delivered for Facebook: the click alone has to lead on to the
        // splash and home screens.
        click(login, R.id.facebook);
        home(login, "Finn Rambler");
        // Resets the profile so later tests start without one; this runs only once the test has
        // passed.
        LoginManager.setProfile(null);
    }

    @Test
    public void forgotPasswordMailsATemporaryOneThatLeadsToChangingIt() throws Exception {
        LoginActivity login = register("Ada Walker", "ada@example.com", "secret1");
        click(login, R.id.link_forgot_password);
        ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);
        type(forgot, R.id.ed_email, "nobody@example.com");
        click(forgot, R.id.btn_ok);
        // An unknown address is answered with an error text on the same screen, and the screen
        // stays open for another try.
        waitUntil(() -> text(forgot, R.id.txt_error).equals("This is not a registered email."));
        type(forgot, R.id.ed_email, "ada@example.com");
        click(forgot, R.id.btn_ok);
        waitUntil(() -> text(forgot, R.id.txt_error).startsWith("An email has been sent"));

        // Reads the mails the backend wrote to its file and takes the first run of non-blank
        // characters after "temporary password: ".
        Matcher mail = Pattern.compile("temporary password: (\\S+)").matcher(new String(Files.readAllBytes(app.mails.toPath())));
        assertTrue(mail.find());
        logIn(login, "ada@example.com", mail.group(1));
        // Logging in with the temporary password leads to the change-password screen instead of
        // the splash screen.
        ChangePasswordActivity change = follow(login, ChangePasswordActivity.class);
        type(change, R.id.ed_existing_pwd, mail.group(1));
        type(change, R.id.ed_new_pwd, "newsecret");
        type(change, R.id.ed_confirm_pwd, "different");
        click(change, R.id.btn_change);
        // Read without waiting: the mismatch of new and confirmed password is reported at once,
        // before any request.
        assertEquals("Entered password and confirmed password are not same.", text(change, R.id.txt_error));
        type(change, R.id.ed_confirm_pwd, "newsecret");
        click(change, R.id.btn_change);
        waitUntil(() -> text(change, R.id.txt_error).equals("Your password has been changed successfully."));

        // The same login screen is used again, and the new password has to get through to the home
        // screen.
        logIn(login, "ada@example.com", "newsecret");
        home(login, "Ada Walker");
    }

    @Test
    public void logoutForgetsTheUserAndShowsLoginAgain() {
        LoginActivity login = register("Ada Walker", "ada@example.com", "secret1");
        logIn(login, "ada@example.com", "secret1");
        LaunchActivity home = home(login, "Ada Walker");
        click(home, R.id.btn_logout);
        // Logout goes from home to the splash screen, and from there on to login.
        follow(follow(home, SplashScreenActivity.class), LoginActivity.class);
        assertEquals(false, UserCache.isLoggedIn(RuntimeEnvironment.getApplication()));
    }
}
