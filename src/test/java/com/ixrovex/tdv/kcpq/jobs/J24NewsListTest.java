package com.ixrovex.tdv.kcpq.jobs;

import android.content.Intent;
import android.widget.ListView;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.activities.MainActivity;
import com.ixrovex.tdv.kcpq.activities.NewsListActivity;

import org.junit.Test;

public class J24NewsListTest extends AppTestBase {

    @Test
    public void rowsShowTheStoriesAndATapPlaysOne() {
        startPlaying();
        NewsListActivity list = host.launch(NewsListActivity.class, new Intent());
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        await("rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 8);
        host.run(200);
        rows.getChildAt(2).performClick();
        await("back on the story screen", () -> host.top() instanceof MainActivity);
    }
}
