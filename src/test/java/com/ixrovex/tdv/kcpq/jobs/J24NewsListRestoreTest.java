/*
 * Checks that the news list activity, once recreated, again has an adapter and more than two
 * laid-out rows.
 */
package com.ixrovex.tdv.kcpq.jobs;

import android.content.Intent;
import android.widget.ListView;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.activities.NewsListActivity;

import org.junit.Test;

public class J24NewsListRestoreTest extends AppTestBase {

    @Test
    public void theListIsRebuiltFromItsSavedState() {
        startPlaying();
        host.launch(NewsListActivity.class, new Intent());
        await("rows", () -> rows().getAdapter() != null && rows().getChildCount() > 2);
        host.recreate();
        await("rows again", () -> rows().getAdapter() != null && rows().getChildCount() > 2);
    }

    /**
     * The list is looked up on the current top activity on each call, because recreation replaces
     * the activity and its views.
     */
    private ListView rows() {
        return (ListView) host.top().findViewById(android.R.id.list);
    }
}
