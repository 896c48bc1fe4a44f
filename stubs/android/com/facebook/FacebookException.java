/* Stand-in for Facebook Login (a sign-in service, not rebuilt here): signs in the profile a run sets with LoginManager.setProfile. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
