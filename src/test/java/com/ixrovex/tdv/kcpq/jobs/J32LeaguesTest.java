/*
 * Stores two unchecked leagues through the app's content provider, opens the leagues screen, ticks
 * NBA, and reads the row back from the database to check that it now holds 1.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.SettingLeagues;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.SettingLeaguesTable;
import com.ixrovex.tdv.kcpq.utils.UriHelper;

import org.junit.Test;

public class J32LeaguesTest extends AppTestBase {

    @Test
    public void leaguesAreListedAndACheckIsStored() {
        startApp();
        // Each league starts with IS_CHECKED 0, so a 1 afterwards can only come from the tap.
        for (String league : new String[]{"NFL", "NBA"}) {
            ContentValues v = new ContentValues();
            v.put(SettingLeaguesTable.LEAGUE_NAME, league);
            v.put(SettingLeaguesTable.IS_CHECKED, 0);
            host.app().getContentResolver().insert(UriHelper.getUri(SettingLeaguesTable.TABLE_NAME, ""), v);
        }
        host.launch(SettingLeagues.class, new Intent());
        host.run(200);
        // The row around the NBA text holds that league's checkbox, so the tap lands on NBA's row
        // and not on NFL's.
        View row = (View) findText(null, "NBA").getParent();
        tap(row.findViewById(R.id.checkbox_league));
        Cursor c = host.app().getContentResolver().query(UriHelper.getUri(SettingLeaguesTable.TABLE_NAME, ""),
                new String[]{SettingLeaguesTable.IS_CHECKED}, SettingLeaguesTable.LEAGUE_NAME + " = ?", new String[]{"NBA"}, null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
