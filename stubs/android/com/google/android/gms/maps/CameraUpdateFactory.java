/* Stand-in for Google Maps (a renderer and a server, not rebuilt here): only the members the app calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return current -> position;
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return current -> new CameraPosition(target, zoom, current.tilt, current.bearing);
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return current -> new CameraPosition(current.target, zoom, current.tilt, current.bearing);
    }

    /** Centres on the bounds; the zoom is not worked out, as nothing is rendered. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
        return current -> new CameraPosition(bounds.getCenter(), current.zoom, current.tilt, current.bearing);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return newLatLngBounds(bounds, padding);
    }
}
