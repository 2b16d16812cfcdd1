/*
 * Places the emulated device at a given latitude and longitude. It turns on the GPS provider of
 * Robolectric's shadow LocationManager and stores a GPS fix, stamped with the current time, as the
 * last known location.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's part: where it is. */
final class Device {

    static void locate(Context context, double lat, double lon) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
