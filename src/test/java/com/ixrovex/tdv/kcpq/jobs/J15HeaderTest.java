package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.HorizontalNewsListActivity;
import com.ixrovex.tdv.kcpq.activities.MainActivity;

import org.junit.Test;

public class J15HeaderTest extends AppTestBase {

    @Test
    public void headerShowsTheWeatherAndOpensTrafficAndTheList() {
        MainActivity main = startApp();
        await("weather shown", () -> "Sunnyvale".equals(text(main, R.id.weather_o_tv_location)));
        assertEquals("64", text(main, R.id.temperature_o_tv));
        main.findViewById(R.id.traffic_iv).performClick();
        host.step();
        assertTrue(host.otherApps().get(0).getAction().equals(Intent.ACTION_VIEW));
        main.findViewById(R.id.news_list).performClick();
        await("playlist", () -> host.top() instanceof HorizontalNewsListActivity);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString().trim();
    }
}
