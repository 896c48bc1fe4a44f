package com.weltefen.digital.vwt.login;

import static com.weltefen.digital.vwt.AppDriver.click;
import static com.weltefen.digital.vwt.AppDriver.follow;
import static com.weltefen.digital.vwt.AppDriver.launch;
import static com.weltefen.digital.vwt.AppDriver.text;
import static com.weltefen.digital.vwt.AppDriver.type;
import static com.weltefen.digital.vwt.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltefen.digital.vwt.AppDriver;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.home.LaunchActivity;
import com.weltefen.digital.vwt.home.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private AppDriver app;

    @Before
    public void startBackend() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stopBackend() {
        app.stop();
    }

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

    private void logIn(LoginActivity login, String email, String password) {
        type(login, R.id.ed_email, email);
        type(login, R.id.ed_password, password);
        click(login, R.id.btn_login);
    }

    @Test
    public void registerThenLogInGreetsTheUserOnTheHomeScreen() {
        LoginActivity login = register("Ada Walker", "ada@example.com", "secret1");
        logIn(login, "ada@example.com", "secret1");
        LaunchActivity home = follow(follow(login, SplashScreenActivity.class), LaunchActivity.class);
        waitUntil(() -> text(home, R.id.total_distance_txt).startsWith("Hello! Ada Walker"));
    }

    @Test
    public void wrongPasswordAndTakenEmailShowTheScreensErrors() {
        LoginActivity login = register("Ada Walker", "ada@example.com", "secret1");
        logIn(login, "ada@example.com", "wrong-password");
        waitUntil(() -> "Username or Password not matching!".equals(ShadowToast.getTextOfLatestToast()));

        click(login, R.id.link_register);
        RegisterActivity again = follow(login, RegisterActivity.class);
        type(again, R.id.ed_name, "Ada Other");
        type(again, R.id.ed_email, "ada@example.com");
        type(again, R.id.ed_password, "secret2");
        click(again, R.id.btn_register);
        waitUntil(() -> "Another user with this email id already exists.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.findViewById(R.id.ed_email) != null);
        assertEquals(null, ((android.widget.EditText) again.findViewById(R.id.ed_name)).getError());
    }
}
