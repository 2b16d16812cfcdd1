/*
 * Serialises a device id, OS name and OS version into a three-key JSONObject, and logs a
 * JSONException rather than throwing it.
 */
package com.ixrovex.tdv.kcpq.json;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoJsonObject {
    public String deviceId;
    public String osName;
    public String osVersion;
    private static final String TAG = "[TDV]DeviceInfoJsonObject";

    public JSONObject toJsonObject() {
        JSONObject deviceInfo = new JSONObject();
        try {
            // Android's JSONObject.put removes the key when the value is null, so unset fields are
            // absent from the result rather than null.
            deviceInfo.put("deviceId", deviceId);
            deviceInfo.put("osName", osName);
            deviceInfo.put("osVersion", osVersion);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return deviceInfo;
    }

}
