/*
 * Obtains a GCM registration id on a background thread and stores it in private shared preferences
 * together with the app's version code. When a current user exists, it also copies the id onto
 * that user and sends the user info update. doInBackground drives the whole flow: it registers,
 * calls storeRegistrationId, and that method reads the version through getCurrentAppVersion. If
 * registration throws an IOException, the error is only logged, and nothing is stored or sent.
 */
package com.ixrovex.tdv.kcpq.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixrovex.tdv.kcpq.httpclient.UpdateUserInfoRequest;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import java.io.IOException;

public class RegisterGcmIdTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = RegisterGcmIdTask.class.getSimpleName();
    GoogleCloudMessaging gcmReg;
    String currentRegId;
    Context context;

    /**
     * Constructor
     * @param gcm
     * @param ctx
     */
    public RegisterGcmIdTask(GoogleCloudMessaging gcm, Context ctx) {
        this.gcmReg = gcm;
        this.context = ctx;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "Getting GCM id");

        // A null GoogleCloudMessaging argument is allowed; in that case an instance is created
        // here from the stored context.
        if(gcmReg == null) {
            gcmReg = GoogleCloudMessaging.getInstance(context);
        }

        try {
            currentRegId = gcmReg.register("YOUR_GCM_SENDER_ID");
            Log.d(TAG, "Got reg id:"+currentRegId);
            // The id is saved locally before the user lookup, so it persists even when no user is
            // signed in and no update request is made.
            storeRegistrationId(currentRegId);
            User currentUser = UserHelper.getCurrentUser(context);

            if(currentUser != null) {
                currentUser.gcmRegistrationID = currentRegId;
                UpdateUserInfoRequest.updateUserInfo(context, currentUser);
            }
        }
        catch (IOException e) {
            Log.e(TAG, "Exception while registering");
        }

        return null;
    }

    /**
     * Store the newly generated registration details in shared pref
     * @param id
     */
    private void storeRegistrationId(String id) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putString("gcmRegId", id);
        edit.putInt("appVersion", getCurrentAppVersion(context));
        // commit writes synchronously and returns a success flag that is ignored here; blocking is
        // acceptable because this runs off the main thread.
        edit.commit();
    }

    /**
     * Get the current app version
     * @param context
     * @return
     */
    private static final int getCurrentAppVersion(Context context) {
        // Stays 0 when the package lookup fails, so 0 is what gets stored as the app version in
        // that case.
        int appVersion = 0;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "This should never happen");
        }

        return appVersion;
    }
}
