/*
 * Checks that after the playlist activity is recreated it is again on top and lays out at least
 * two cards.
 */
package com.ixrovex.tdv.kcpq.jobs;

import com.ixrovex.tdv.kcpq.activities.HorizontalNewsListActivity;

import org.junit.Test;

public class J20PlaylistRestoreTest extends PlaylistTestBase {

    @Test
    public void thePlaylistIsRebuiltFromItsSavedState() {
        openPlaylist(true);
        host.recreate();
        await("cards again", () -> host.top() instanceof HorizontalNewsListActivity && list().getChildCount() >= 2);
    }
}
