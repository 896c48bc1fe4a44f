package com.weltefen.digital.vwt.user;

import android.content.Context;

import com.weltefen.digital.vwt.utils.PreferrenceHandler;

/**
 * The logged-in user's id and email, kept in shared preferences. A user is logged in while
 * an id is stored; clear() logs out but keeps the email for the login form.
 */
public class UserCache extends PreferrenceHandler {

    private static final String KEY_USER_ID = "user.logged_in.id";

    public UserCache(Context context) {
        super(context);
    }

    @Override
    public void clear() {
        remove(KEY_USER_ID);
    }

    public void setLoggedInUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    public String getLoggedInUserId() {
        return getString(KEY_USER_ID);
    }

    public void setLoggedInUserEmail(String email) {
        putString("user.logged_in.email", email);
    }

    public String getLoggedInUserEmail() {
        return getString("user.logged_in.email");
    }

    public static String getLoggedInUserId(Context context) {
        return new UserCache(context).getLoggedInUserId();
    }

    public static boolean isLoggedIn(Context context) {
        String userId = getLoggedInUserId(context);
        return userId != null && userId.length() > 0;
    }
}
