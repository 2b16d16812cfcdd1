/*
 * Checks the news list. Once at least eight stories are in the adapter, the first row must sit
 * directly below the header, and tapping a row must return to the story screen.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.MainActivity;
import com.ixrovex.tdv.kcpq.activities.NewsListActivity;

import org.junit.Test;

public class J24NewsListTest extends AppTestBase {

    @Test
    public void rowsShowTheStoriesBelowTheHeaderAndATapPlaysOne() {
        startPlaying();
        NewsListActivity list = host.launch(NewsListActivity.class, new Intent());
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // getChildCount counts only rows laid out, so more than two makes sure index 2 exists for
        // the tap.
        await("rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 8 && rows.getChildCount() > 2);
        // The first row starts below the header, which leaves it in view.
        int[] header = new int[2];
        int[] first = new int[2];
        list.findViewById(R.id.news_list_header).getLocationInWindow(header);
        rows.getChildAt(0).getLocationInWindow(first);
        // The row's window y must equal the header's top plus its height; a header at y 80 and 120
        // tall puts the row at 200.
        assertEquals(header[1] + list.findViewById(R.id.news_list_header).getHeight(), first[1]);
        tap(rows.getChildAt(2));
        await("back on the story screen", () -> host.top() instanceof MainActivity);
    }
}
