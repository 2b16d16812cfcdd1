/*
 * Sets the device's location, starts the app, and checks that the location service keeps those
 * coordinates and that the traffic incidents request is centred on them.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.services.LocationService;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class J36LocationTest extends AppTestBase {

    @Test
    public void theDevicesPlaceIsKeptAndSentToTheTrafficServer() {
        Device.locate(host.app(), 37.3688, -122.0363);
        startApp();
        await("place kept", () -> LocationService._currLocJson != null);
        assertEquals(37.3688, LocationService._currLocJson.lat, 1e-6);
        assertEquals(-122.0363, LocationService._currLocJson.lon, 1e-6);
        // The traffic server is asked about a box around that place.
        await("traffic asked", () -> serverCalled("virtualearth.net /REST/v1/Traffic/Incidents/"));
        String call = server.log().stream().filter(l -> l.contains("/Traffic/Incidents/")).findFirst().get();
        // The path holds four numbers: latitude and longitude of one corner, then latitude and
        // longitude of the opposite corner.
        Matcher box = Pattern.compile("Incidents/([-\\d.]+),([-\\d.]+),([-\\d.]+),([-\\d.]+)/").matcher(call);
        box.find();
        // The centre is the mean of the two corners; for example, latitudes 37.3588 and 37.3788
        // average to 37.3688.
        assertEquals(37.3688, (Double.parseDouble(box.group(1)) + Double.parseDouble(box.group(3))) / 2, 1e-6);
        assertEquals(-122.0363, (Double.parseDouble(box.group(2)) + Double.parseDouble(box.group(4))) / 2, 1e-6);
    }
}
