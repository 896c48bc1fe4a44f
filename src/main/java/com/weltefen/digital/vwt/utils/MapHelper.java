package com.weltefen.digital.vwt.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.List;
import java.util.Locale;

/**
 * Place names for locations, through Android's Geocoder.
 */
public class MapHelper {

    /**
     * The locality of the location (else its first address line), or "" when none is known.
     */
    public static String getAddress(Context context, Location location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                if (address.getLocality() != null)
                    return address.getLocality();
                if (address.getMaxAddressLineIndex() >= 0)
                    return address.getAddressLine(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
