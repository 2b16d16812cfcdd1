/*
 * Stand-in for the BrightRoll SDK's video Ad (not served by any registry). No ad server is reached: a
 * fetch ends in the delegate's adFetchFailed on the main thread, so the app takes its no-video path.
 */
package com.brightroll.androidsdk;

import android.os.Handler;
import android.os.Looper;

public class Ad {

    private AdDelegate delegate;
    private final RTB rtb = new RTB();

    public void setDelegate(AdDelegate delegate) {
        this.delegate = delegate;
    }

    public void setSitePlacementId(int id) {
    }

    public RTB getRTB() {
        return rtb;
    }

    public void fetch() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.adFetchFailed(Ad.this);
                }
            }
        });
    }

    public void show() {
        if (delegate != null) {
            delegate.adDismissed(this);
        }
    }
}
