/*
 * Turns off both the GPS and the network location provider before launch, then waits for the app
 * to hand an intent with the security settings action to another app, where a provider can be
 * turned back on.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.ixrovex.tdv.kcpq.AppTestBase;

import org.junit.Test;

public class J36LocationOffTest extends AppTestBase {

    @Test
    public void withEveryLocationProviderOffTheSettingsToTurnOneOnOpen() {
        LocationManager lm = (LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        startApp();
        await("location settings", () -> host.otherApps().stream()
                .anyMatch(i -> Settings.ACTION_SECURITY_SETTINGS.equals(i.getAction())));
    }
}
