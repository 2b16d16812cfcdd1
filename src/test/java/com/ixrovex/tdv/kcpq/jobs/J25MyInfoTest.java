/*
 * Checks the My Info screen. Typing the debug keyword into the name field opens a mail chooser
 * with a crash log, and a name confirmed with Done is stored on the current user. A place picked
 * from the suggestions becomes home and, after back, is uploaded to the server. Two crash zips are
 * created, with the service one a minute newer, so the test can tell which one the app takes.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.MainActivity;
import com.ixrovex.tdv.kcpq.activities.SettingMyInfoActivity;
import com.ixrovex.tdv.kcpq.activities.SettingMyInfoAddLocationActivity;
import com.ixrovex.tdv.kcpq.utils.FileUtils;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import org.junit.Test;

import java.io.File;
import java.io.IOException;

public class J25MyInfoTest extends AppTestBase {

    @Test
    public void nameAndHomeAreStoredAndUploadedAndDebugMailsTheLogs() throws IOException {
        startApp();
        SettingMyInfoActivity info = (SettingMyInfoActivity) openFromMenu(R.id.settings_user);
        tap(info.findViewById(R.id.my_info_name_rl));
        EditText name = (EditText) info.findViewById(R.id.my_name_input_et);
        // The logs folder holds a crash log of the app and a newer one of a service.
        File logs = new File(FileUtils.getSDPathLogs());
        logs.mkdirs();
        File appCrash = new File(logs, "Application-Crash.zip");
        File serviceCrash = new File(logs, "Service-Crash.zip");
        appCrash.createNewFile();
        serviceCrash.createNewFile();
        // The service file is made 60000 ms newer than the app file, so the app file is not simply
        // the newest one in the folder.
        serviceCrash.setLastModified(appCrash.lastModified() + 60000);
        // Setting the keyword text alone, with no Done, must open the mail chooser.
        name.setText("#DEBUG#");
        host.step();
        assertEquals(Intent.ACTION_CHOOSER, host.otherApps().get(0).getAction());
        // The app's crash log is the one mailed, which takes it from the folder.
        assertFalse(appCrash.exists());
        assertTrue(serviceCrash.exists());
        name.setText("Dana");
        // The name is stored only after IME_ACTION_DONE is sent to the field.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await("name stored", () -> "Dana".equals(UserHelper.getCurrentUser(host.app()).userName));
        tap(info.findViewById(R.id.my_info_home_rl));
        await("add a place", () -> host.top() instanceof SettingMyInfoAddLocationActivity);
        // A prefix of the place name is typed; the suggestion must appear before it can be tapped.
        type(R.id.locaton_auto_complete_et, "Sunny");
        await("suggestion", () -> findText(null, "Sunnyvale, CA") != null);
        tap(findText(null, "Sunnyvale, CA"));
        await("home shown", () -> host.top() == info
                && "Sunnyvale, CA".equals(((TextView) info.findViewById(R.id.my_home_tv)).getText().toString()));
        pressBack();
        await("back on the story screen", () -> host.top() instanceof MainActivity);
        // The upload is checked on the server's copy of the user, which must have a homeLocation
        // field and mention the chosen place.
        await("home uploaded", () -> server.user("user-1").has("homeLocation")
                && server.user("user-1").toString().contains("Sunnyvale"));
    }
}
