/*
 * A broadcast receiver whose onReceive only writes a debug log line, so the broadcasts it is
 * registered for cause no further work.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkConnectChangedReceiver.class.getSimpleName();
    private static final boolean DISABLE = true;
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // 此方法在ui线程中执行所以必须保证此操作快速执行，如果超过 10 秒就会产生 anr 异常。
        Log.d(TAG, "Disable this feature");

    }

}
