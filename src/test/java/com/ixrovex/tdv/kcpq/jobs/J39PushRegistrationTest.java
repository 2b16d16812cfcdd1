/*
 * Runs the push registration task after launch and waits until the server's user record holds a
 * gcmRegistrationID equal to the one the app keeps in its shared preferences under gcmRegId.
 */
package com.ixrovex.tdv.kcpq.jobs;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.tasks.RegisterGcmIdTask;

import org.junit.Test;

public class J39PushRegistrationTest extends AppTestBase {

    @Test
    public void registrationIdIsStoredAndUploadedWithTheUser() {
        startApp();
        new RegisterGcmIdTask(null, host.app()).execute();
        await("id uploaded", () -> server.user("user-1").has("gcmRegistrationID")
                && server.user("user-1").get("gcmRegistrationID").getAsString().equals(
                host.app().getSharedPreferences("SHARED_PREFERENCES_SHARE", 0).getString("gcmRegId", "")));
    }
}
