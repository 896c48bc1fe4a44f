/* Stand-in for Google Sign-In (a sign-in service, not rebuilt here): signs in the account a run sets with GoogleSignIn.setAccount. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id, email, displayName;

    public GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() { return id; }
    public String getEmail() { return email; }
    public String getDisplayName() { return displayName; }
}
