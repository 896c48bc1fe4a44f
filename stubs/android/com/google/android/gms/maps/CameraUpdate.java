/* Stand-in for Google Maps (a renderer and a server, not rebuilt here): only the members the app calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Turns the map's current camera into the new one. */
public interface CameraUpdate {
    CameraPosition apply(CameraPosition current);
}
