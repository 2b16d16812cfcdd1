/* Stand-in for the BrightRoll SDK's AdDelegate (not served by any registry): the callbacks the app gets. */
package com.brightroll.androidsdk;

import android.app.Activity;

public interface AdDelegate {
    void adFetched(Ad ad);

    void adFetchFailed(Ad ad);

    void adDismissed(Ad ad);

    Activity getAdActivity();

    void adDidCompletion();

    void adDidClick();

    void adDidImpression();

    void adDidFirstQuartile();

    void adDidMidpoint();

    void adDidThirdQuartile();
}
