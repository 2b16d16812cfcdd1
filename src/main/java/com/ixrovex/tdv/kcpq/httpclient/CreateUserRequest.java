package com.ixrovex.tdv.kcpq.httpclient;

import android.content.Context;
import android.util.Log;

import com.ixrovex.tdv.kcpq.utils.DeviceHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CreateUserRequest {
    public static final String TAG = "[TDV]CreateUserRequest";
    public static String api = "/pfn/v1/user";

    /**
     * Posts a new user with this device's info. Returns the reply's body, or null on a non-200
     * status or any exception, so that the caller tries again.
     */
    public static String createUser(Context context) {
        try {
            JSONObject user = new JSONObject();
            user.put("deviceInfo", DeviceHelper.getDeviceInfo().toJsonObject());
            HttpPost post = HttpMethodHelper.getHttpPost(api);
            post.setEntity(new StringEntity(user.toString(), "UTF-8"));
            HttpResponse response = new DefaultHttpClient().execute(post);
            Log.i(TAG, "resCode = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(response.getEntity(), "utf-8");
            }
        } catch (Exception e) {
            Log.e(TAG, "createUser -> " + e.getMessage());
        }
        return null;
    }
}
