/* Stand-in for Facebook Login (a sign-in service, not rebuilt here): signs in the profile a run sets with LoginManager.setProfile. */
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
