/*
 * Turns off the Sports section on the sections screen and follows the change through. The switch
 * flips, and leaving for the story screen uploads a Sports score of 0 to the server's user record.
 * Sports stories then leave the play list.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.CheckBox;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.MainActivity;

import org.junit.Test;

public class J28MySectionsTest extends AppTestBase {

    @Test
    public void aSectionSwitchedOffIsUploadedAndItsStoriesGo() {
        startApp();
        // Sports stories must be in the list first, or the last check could pass with nothing
        // removed.
        await("sports stories", () -> manager().getNewsList().stream().anyMatch(n -> "Sports".equals(n.displayCategory)));
        openFromMenu(R.id.settings_categories);
        View row = (View) findText(null, "Sports").getParent();
        CheckBox onOff = (CheckBox) row.findViewById(R.id.setting_category_switch);
        // Score 2 from the server shows as on.
        await("switch on", onOff::isChecked);
        tap(onOff);
        assertFalse(onOff.isChecked());
        pressBack();
        await("back on the story screen", () -> host.top() instanceof MainActivity);
        // Both patterns need the Sports entry's score of 0 inside that same object, either right
        // after the name or later in it, so a 0 for another section does not match.
        await("score 0 uploaded", () -> server.user("user-1").get("categoryPreferences").toString()
                .matches(".*\\{[^}]*\"categoryName\":\"Sports\",\"categoryScore\":0[^}]*}.*")
                || server.user("user-1").get("categoryPreferences").toString()
                .matches(".*\\{\"categoryName\":\"Sports\"[^}]*\"categoryScore\":0.*"));
        await("sports stories gone", () -> manager().getNewsList().stream().noneMatch(n -> "Sports".equals(n.displayCategory)));
    }
}
