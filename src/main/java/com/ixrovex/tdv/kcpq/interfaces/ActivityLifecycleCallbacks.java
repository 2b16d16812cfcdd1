/*
 * Declares four activity lifecycle hooks, created, started, stopped and destroyed, each given the
 * Activity; creation also receives the saved-state Bundle.
 */
package com.ixrovex.tdv.kcpq.interfaces;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityLifecycleCallbacks {

  public void onActivityCreated(Activity activity, Bundle savedInstanceState);
  public void onActivityStarted(Activity activity);
  public void onActivityStopped(Activity activity);
  public void onActivityDestroyed(Activity activity);
}
