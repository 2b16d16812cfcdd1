/*
 * Tracks whether the app went to the background, or the screen turned off, between a pause and the
 * next resume, and reports the return to NewsPollPolicy as an event. While resumed, the activity
 * is registered with TDVService as the result callback, so failed API results reach showDialog.
 * That dialog offers a retry, which is passed to NewsPollPolicy on a background thread.
 */
package com.ixrovex.tdv.kcpq.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.ixrovex.tdv.kcpq.httpclient.TDVApiResult;
import com.ixrovex.tdv.kcpq.utils.DeviceHelper;
import com.ixrovex.tdv.kcpq.utils.NewsPollPolicy;
import com.ixrovex.tdv.kcpq.utils.TDVConstants;
import com.ixrovex.tdv.kcpq.utils.TDVService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseActivity extends SlidingFragmentActivity implements TDVApiResult.Callback {
    private static final String TAG = "[TDV]BaseActivity";

    private PowerManager mPowerManager;
    /**
     * False means the whole app was left for the background at the last onStop.
     */
    private boolean mIsActive = true;
    /**
     * Sampled at each onPause; false means the screen was off when the activity paused.
     */
    private boolean mIsScreenOn = true;

    /**
     * A single worker thread, so retry events run off the UI thread one at a time, in the order
     * they were clicked.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only leaving the whole app counts; a stop caused by another activity of the app covering
        // this one keeps mIsActive true.
        if (!DeviceHelper.isAppOnForeground()) {
            this.mIsActive = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        TDVService.registerCallback(this);

        // At most one event is sent per resume, and a return from the background takes precedence
        // over screen-on; in that case mIsScreenOn is not reset.
        if (!this.mIsActive) {
            Log.w(TAG, "The app restart from background...");
            this.mIsActive = true;
            NewsPollPolicy.getInstance(this).handleEvent(this, NewsPollPolicy.EVENT_BACK_APP);
        } else if (!this.mIsScreenOn) {
            this.mIsScreenOn = true;
            NewsPollPolicy.getInstance(this).handleEvent(this, NewsPollPolicy.EVENT_BACKLIGHT_ON);
        }

        TDVConstants.appOnForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with registerCallback in onResume, so the registration lasts only while the
        // activity is resumed.
        TDVService.unregisterCallback();

        TDVConstants.appOnForeground = false;

        if (this.mPowerManager != null) {
            // Saved so the next onResume can tell a screen-on return from an ordinary resume.
            this.mIsScreenOn = this.mPowerManager.isScreenOn();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showDialog(TDVApiResult apiResult, final int retryId) {
        // A null result or a SUCCESS result shows nothing.
        if (apiResult != null && apiResult.getResult() != TDVApiResult.EnumResult.SUCCESS) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("\nNot connected to Newsbeat\n");

            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            // retryId is passed through unchanged together with the timeout event.
                            NewsPollPolicy.getInstance(BaseActivity.this).handleEvent(BaseActivity.this, NewsPollPolicy.EVENT_HTTP_TIME_OUT, retryId);
                        }
                    });
                    dialog.cancel();
                }
            });

            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog dialog = builder.create();

            // Must be requested before show, which builds the dialog's content.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A system alert window type lets the dialog appear above other windows; Android
            // requires the system alert window permission for this.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();
        }
    }
}
