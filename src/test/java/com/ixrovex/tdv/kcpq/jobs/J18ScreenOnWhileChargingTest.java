/*
 * Checks that the main screen keeps FLAG_KEEP_SCREEN_ON set while a sticky battery broadcast
 * reports charging, and clears it once a later broadcast reports discharging.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.WindowManager;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.activities.MainActivity;

import org.junit.Test;

public class J18ScreenOnWhileChargingTest extends AppTestBase {

    @Test
    public void screenStaysOnOnlyWhileCharging() {
        MainActivity main = startApp();
        // The broadcast is sticky, so the last battery status stays available to receivers
        // registered later; a host step follows each send before the check.
        host.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        host.step();
        // The flag is tested with a bitwise AND: non-zero means set and zero means cleared,
        // whatever other window flags are on.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        host.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        host.step();
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
