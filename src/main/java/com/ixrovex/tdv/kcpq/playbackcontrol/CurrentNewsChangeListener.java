/*
 * Callback contract with a single no-argument method for current-news changes.
 */
package com.ixrovex.tdv.kcpq.playbackcontrol;

public interface CurrentNewsChangeListener
{
    void onCurrentNewsChange();
}
