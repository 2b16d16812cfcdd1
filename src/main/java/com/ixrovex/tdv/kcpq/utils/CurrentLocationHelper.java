package com.ixrovex.tdv.kcpq.utils;

import android.content.Context;

import com.ixrovex.tdv.kcpq.json.LocationJsonObject;
import com.ixrovex.tdv.kcpq.services.LocationService;

/**
 * The current place as the location service keeps it.
 */
public class CurrentLocationHelper {

    /** The current place as location JSON, or "" while none is known. */
    public String getCurrLocation(Context context) {
        LocationJsonObject location = getCurrentLocationJson(context);
        return location == null ? "" : location.toString();
    }

    public LocationJsonObject getCurrentLocationJson(Context context) {
        return LocationService._currLocJson;
    }
}
