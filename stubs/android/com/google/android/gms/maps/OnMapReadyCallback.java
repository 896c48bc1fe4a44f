/* Stand-in for Google Maps (a renderer and a server, not rebuilt here): only the members the app calls. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
