/*
 * Receives the poll alarm set by NewsPollPolicy.scheduleTimer and passes it back as EVENT_TIMER,
 * whose handling schedules the next alarm and keeps the polling loop running.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RepeatingAlarmReceiver extends BroadcastReceiver {
	
	private static final String TAG = "[TDV]RepeatingAlarmReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d(TAG, "onReceive(). polling timer expired");
		
		NewsPollPolicy.getInstance(context).handleEvent(context, NewsPollPolicy.EVENT_TIMER);
	}
}
