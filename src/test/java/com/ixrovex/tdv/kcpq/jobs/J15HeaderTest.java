/*
 * Checks the main header. It must show the weather location and temperature once loaded, and it
 * opens the playlist screen when the list button is tapped. During a reload from the end of the
 * list, a local broadcast receiver listens for the reload show and hide actions. Each time one
 * arrives, it records the header spinner's visibility, and the first two records must show the
 * spinner shown, then hidden.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.HorizontalNewsListActivity;
import com.ixrovex.tdv.kcpq.activities.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class J15HeaderTest extends AppTestBase {

    @Test
    public void headerShowsTheWeatherAndTheReloadSpinnerAndOpensTheList() {
        MainActivity main = startApp();
        await("weather shown", () -> "Sunnyvale".equals(text(main, R.id.weather_o_tv_location)));
        assertEquals("64", text(main, R.id.temperature_o_tv));
        // A reload from the end of the list turns the header's spinner while it runs.
        skipToTheEnd();
        View spinner = main.findViewById(R.id.header_reload_progress_bar);
        List<Integer> seen = new ArrayList<Integer>();
        // One filter holds both actions, so a single receiver records show and hide in arrival
        // order.
        IntentFilter reload = new IntentFilter("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW");
        reload.addAction("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_HIDE");
        // The receiver is registered before reload is tapped, so no broadcast from that reload is
        // missed.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(spinner.getVisibility());
            }
        }, reload);
        tap(main.findViewById(R.id.news_detail_reload));
        await("spinner shown, then hidden", () -> seen.size() >= 2);
        // Only the first two records are compared, so any later reload broadcasts do not affect
        // the result.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), seen.subList(0, 2));
        tap(main.findViewById(R.id.news_list));
        await("playlist", () -> host.top() instanceof HorizontalNewsListActivity);
    }

    /**
     * The text is trimmed, so spaces around a label do not break the equality checks.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString().trim();
    }
}
