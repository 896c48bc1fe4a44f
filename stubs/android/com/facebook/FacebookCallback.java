/* Stand-in for Facebook Login (a sign-in service, not rebuilt here): signs in the profile a run sets with LoginManager.setProfile. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
