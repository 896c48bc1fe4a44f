/* Stand-in for Google Sign-In (a sign-in service, not rebuilt here): signs in the account a run sets with GoogleSignIn.setAccount. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    /** Status of a sign-in that was cancelled. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount account;

    /** The account the next sign-in returns; null makes it fail as cancelled. */
    public static void setAccount(GoogleSignInAccount signedInAccount) {
        account = signedInAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (account == null) return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        return new Task<>(account, null);
    }
}
