package com.ixrovex.tdv.kcpq.httpclient;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs backend requests: the Authorization header is the Base64 HMAC-SHA256 of
 * "METHOD\nX-PFN-Date\nPATH" under the secret shared with the backend.
 */
public class HMacSha1Helper {

    private static final String TAG = "[TDV]HMacSha1Helper";

    private static final String secret = "news-reader-shared-secret";

    public static String hmac_sha256(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "signing failed", e);
            return "";
        }
    }
}
