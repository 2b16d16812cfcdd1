/*
 * Two callbacks, each given a file path: done and error.
 */
package com.ixrovex.tdv.kcpq.playbackcontrol;

public interface OnGreetingDownLoad {
    public void OnGreetingDownLoadDone(String filePath);
    public void OnGreetingDownLoadError(String filePath);
}
