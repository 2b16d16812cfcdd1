/*
 * Callback pair reporting a data load with its order string, and an added-data amount.
 */
package com.ixrovex.tdv.kcpq.playbackcontrol;

import android.content.Context;

public interface LoadDataDoneListener
{

    void onLoadDataDone(Context context, String newsOrder);

    void onAddMoreDataDone(int amount);
}
