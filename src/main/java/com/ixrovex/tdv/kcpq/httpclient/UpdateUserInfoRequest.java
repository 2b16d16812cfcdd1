/*
 * Posts the user's JSON to the user endpoint, with that user's id appended to the path, and
 * returns the response body as a string.
 */
package com.ixrovex.tdv.kcpq.httpclient;

import android.content.Context;
import android.util.Log;

import com.ixrovex.tdv.kcpq.model.User;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpdateUserInfoRequest {
    public static final String TAG = "[TDV]UpdateUserInfoRequest";
    public static String api = "/pfn/v1/user";

    public static String updateUserInfo(Context context,
                                        User user) {
        // Stays empty unless the server answers 200, so callers get "" alike for a non-200 status,
        // a caught exception or an empty body.
        StringBuilder result = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        // The path is the api value plus "/" plus the user id, so user id "42" gives
        // "/pfn/v1/user/42" before HttpMethodHelper builds the request.
        HttpPost post = HttpMethodHelper.getHttpPost(api + "/" + user.userId);
        try {
            String userjson = user.toJsonObject().toString();
            if (user != null) {
                Log.i(TAG, "Dana updateUserInfo client sent userjson = " + userjson);

                StringEntity se = new StringEntity(userjson, "UTF-8");
                post.setEntity(se);
                HttpResponse response = client.execute(post);
                Log.i(TAG, "resCode = " + response.getStatusLine().getStatusCode());
                if (response.getStatusLine().getStatusCode() == 200) {
                    result.append(EntityUtils.toString(response.getEntity(), "utf-8"));
                }

                Log.i(TAG, "Dana updateUserInfo server return result = " + result.toString());
            }
        }catch(Exception e){
            Log.e(TAG, "updateUserInfo() Error: " + e.getMessage());
        }

        return result.toString();
    }
}
