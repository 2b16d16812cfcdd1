package com.ixrovex.tdv.kcpq.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.Locale;

/** The device's part: where it is. */
final class Device {

    static void locate(Context context, double lat, double lon, String city) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.US);
        address.setLatitude(lat);
        address.setLongitude(lon);
        address.setLocality(city);
        address.setAdminArea("CA");
        address.setCountryName("United States");
        address.setPostalCode("94086");
        address.setAddressLine(0, "100 Main St, " + city + ", CA");
        shadowOf(new Geocoder(context)).setFromLocation(Collections.singletonList(address));
    }
}
