/* Stand-in for Google Sign-In (a sign-in service, not rebuilt here): signs in the account a run sets with GoogleSignIn.setAccount. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
