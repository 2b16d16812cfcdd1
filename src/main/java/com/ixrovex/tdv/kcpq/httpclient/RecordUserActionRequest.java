/*
 * Posts user actions as JSON of the form {"userActions":[...]} to one signed endpoint.
 * sendToServer sends the whole array held by the application. sendSingleRequest wraps a single
 * UserActionJson in a one-element array, so both bodies share the same shape. Both build the
 * signed POST, set the body, execute on the calling thread and only log the reply.
 */
package com.ixrovex.tdv.kcpq.httpclient;

import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.json.UserActionJson;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecordUserActionRequest {
	private static String api = "/pfn/v1/recordUserAction";
	private static final String TAG = RecordUserActionRequest.class.getSimpleName();

	public static void sendToServer() {
		StringBuilder sb = new StringBuilder();

		HttpClient client = new DefaultHttpClient();
		// The POST and its date header are made before the array check, so an empty array leaves
		// the prepared request unused.
		HttpPost post = HttpMethodHelper.getHttpPost(api);
	
		try {
			// Nothing is sent when the array is null or empty. This method does not clear the
			// array after a successful post.
			if (NewsPlayApplication.getInstance().getRecordUserActionArray() != null && NewsPlayApplication.getInstance().getRecordUserActionArray().length() > 0)  {
				JSONObject actionsObject = new JSONObject();
				actionsObject.put("userActions", NewsPlayApplication.getInstance().getRecordUserActionArray());
				
				Log.d(TAG, "Data to send: " + actionsObject.toString());
				StringEntity e = new StringEntity(actionsObject.toString(), "UTF-8");
				
				post.setEntity(e);

				HttpResponse resp = client.execute(post);
				int resCode = resp.getStatusLine().getStatusCode();
				Log.d(TAG, "resCode = " + resCode);
				Log.d(TAG, "result = " + resp.getStatusLine().getReasonPhrase());

				// The body of a 200 reply is read into sb only for logging, since the method
				// returns nothing.
				if (resp.getStatusLine().getStatusCode() == 200) {
					sb.append(EntityUtils.toString(resp.getEntity(), "utf-8"));
				} else {
					Log.e(TAG, "Error in the response from the server");
				}

				Log.d(TAG, "result = " + sb.toString());
			}
			
		} catch (Exception e) {
			// Every exception, from building the JSON to the network call, ends here with a
			// generic log line and is not rethrown.
			Log.e(TAG, "Error in sending data to server");
		}
		
	}
	
	public static void sendSingleRequest(String userID, String itemID, String itemType, String actionType, String actionValue, long timeStamp){
		StringBuilder sb = new StringBuilder();

		HttpClient client = new DefaultHttpClient();
		HttpPost post = HttpMethodHelper.getHttpPost(api);
		
		// A null userID skips the request entirely; the other arguments go to UserActionJson
		// unchecked.
		if (userID != null) {
			try {
				UserActionJson actionObject = new UserActionJson(
										userID, 
										itemID, 
										itemType, 
										actionType, 
										actionValue, 
										timeStamp);
				
				
				JSONObject finaiActionObject = new JSONObject();
				JSONArray actionsArray = new JSONArray();
				actionsArray.put(actionObject.toJson());
				
				finaiActionObject.put("userActions", actionsArray);
				
				Log.d(TAG, "Data to send: " + finaiActionObject.toString());
				StringEntity e = new StringEntity(finaiActionObject.toString(), "UTF-8");
				post.setEntity(e);
				
				HttpResponse resp = client.execute(post);
				int resCode = resp.getStatusLine().getStatusCode();
				Log.d(TAG, "resCode = " + resCode);
				Log.d(TAG, "result = " + resp.getStatusLine().getReasonPhrase());

				if (resp.getStatusLine().getStatusCode() == 200) {
					sb.append(EntityUtils.toString(resp.getEntity(), "utf-8"));
					
				} else {
					Log.e(TAG, "Error in the response from the server");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Send single request error");
			}

		}


		
	}
}
