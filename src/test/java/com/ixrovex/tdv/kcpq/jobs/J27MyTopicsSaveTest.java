/*
 * Checks the topics screen with the save button. Picking a suggested topic must reveal the save
 * button, and tapping it must upload the topic into the user's topicPreferences on the server.
 */
package com.ixrovex.tdv.kcpq.jobs;

import android.view.View;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;

import org.junit.Test;

public class J27MyTopicsSaveTest extends AppTestBase {

    @Test
    public void aTappedSuggestionShowsSaveWhichUploadsIt() {
        startApp();
        openFromMenu(R.id.settings_myinterests);
        tap(host.top().findViewById(R.id.villeSelector));
        type(R.id.villeSelector, "Bask");
        await("suggestion", () -> findText(null, "Basketball") != null);
        tap(findText(null, "Basketball"));
        View save = host.top().findViewById(R.id.button_save);
        // isShown is polled, since the button is shown only after the pick.
        await("save shown", save::isShown);
        tap(save);
        await("topic uploaded", () -> server.user("user-1").get("topicPreferences").toString().contains("Basketball"));
    }
}
