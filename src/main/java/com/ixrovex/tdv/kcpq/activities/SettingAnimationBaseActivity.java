/*
 * Base for screens that go back to MainActivity when closed and that notify NewsPollPolicy on
 * return. onPause records whether the screen is on and clears TDVConstants.appOnForeground. onStop
 * marks the app inactive if none of its activities is still in front. onResume then reports
 * EVENT_BACK_APP or EVENT_BACKLIGHT_ON and sets the flag again. showDialog, the
 * TDVApiResult.Callback, offers a retry that re-sends EVENT_HTTP_TIME_OUT with the retry id on a
 * single-thread executor, which onDestroy shuts down.
 */
package com.ixrovex.tdv.kcpq.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.httpclient.TDVApiResult;
import com.ixrovex.tdv.kcpq.utils.DeviceHelper;
import com.ixrovex.tdv.kcpq.utils.NewsPollPolicy;
import com.ixrovex.tdv.kcpq.utils.TDVConstants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingAnimationBaseActivity extends Activity 
		implements TDVApiResult.Callback{

	private static final String TAG = "[TDV]SettingAnimationBaseActivity";
	
	private PowerManager mPowerManager;
	/**
	 * Set false by onStop when no activity of the app is in front; the next onResume reports
	 * EVENT_BACK_APP and sets it back to true.
	 */
	private boolean mIsActive = true;
	/**
	 * Captured in onPause; if the screen was off, the next onResume reports EVENT_BACKLIGHT_ON.
	 * When both cases apply, that resume sends only EVENT_BACK_APP.
	 */
	private boolean mIsScreenOn = true;

    // Thread pool
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pool's thread goes with the screen.
		mExecutorService.shutdown();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		if (mPowerManager != null) {
			mIsScreenOn = mPowerManager.isScreenOn();
		}
		TDVConstants.appOnForeground = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		/*
		 * Check whether any activity of the app is still
		 * on the foreground now.
		 */
		if (!DeviceHelper.isAppOnForeground()) {
			/* If the app are not on foreground, we take
			*  it as app will restart from the background.
			*/
			mIsActive = false;
		}
	}

	/**
	 * Every finish, back press included, first starts MainActivity with a right-to-left slide and
	 * then closes this screen.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_right_to_left,
				R.anim.out_right_to_left);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!mIsActive) {
			Log.w(TAG, "The app restart from background...");
			mIsActive = true;
			/* If app restart from background, we also need check
			*  the news cache.
			*/
			NewsPollPolicy.getInstance(SettingAnimationBaseActivity.this).handleEvent(SettingAnimationBaseActivity.this, NewsPollPolicy.EVENT_BACK_APP);
		} else if (!mIsScreenOn){
			/* If screen have been turn on when start the Settings Activity,
			*  we also need check the news cache.
			*/
			 mIsScreenOn = true;
			 NewsPollPolicy.getInstance(SettingAnimationBaseActivity.this).handleEvent(SettingAnimationBaseActivity.this,
						NewsPollPolicy.EVENT_BACKLIGHT_ON);
		}
		TDVConstants.appOnForeground = true;

	}

	@Override
	public void showDialog(final TDVApiResult apiResult, final int retryId) {
		if (apiResult != null) {
			// A null result or SUCCESS shows nothing; any other result shows the retry dialog.
			if (apiResult.getResult() != TDVApiResult.EnumResult.SUCCESS) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("\nNot connected to Newsbeat\n");
				builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The retry runs the policy on the executor thread and passes retryId back
						// with EVENT_HTTP_TIME_OUT.
						mExecutorService.execute(new Runnable() {
							@Override
							public void run() {
								NewsPollPolicy.getInstance(SettingAnimationBaseActivity.this).handleEvent(SettingAnimationBaseActivity.this,
										NewsPollPolicy.EVENT_HTTP_TIME_OUT, retryId);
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
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Uses the system alert window type, which Android allows only with the system
				// alert window permission.
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
	}
}
