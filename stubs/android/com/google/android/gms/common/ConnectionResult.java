/* Stand-in for Google Play services (a sign-in service, not rebuilt here): the services count as present. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
