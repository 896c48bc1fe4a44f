/* Stand-in for Facebook Login (a sign-in service, not rebuilt here): signs in the profile a run sets with LoginManager.setProfile. */
package com.facebook;

import org.json.JSONObject;

/** Carries the signed-in profile (id, name, email). */
public class AccessToken {

    public final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }
}
