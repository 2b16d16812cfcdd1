/*
 * Decides whether quick updates are on for this partner. queryPartnerConfig reads
 * BrandPermission.partnerId and, with none set, turns quick updates on at once. Otherwise it GETs
 * the partner's config, parses the reply and passes the result's hasQuickUpdates flag to the
 * application's QuickUpdateManager. The request runs on the calling thread.
 */
package com.ixrovex.tdv.kcpq.httpclient;

import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.QuickUpdateManager;
import com.ixrovex.tdv.kcpq.tools.HttpUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerConfigRequest {

	private static final String TAG = PartnerConfigRequest.class
			.getSimpleName();
	private static String api = "/pfn/v1/partners/";
	private NewsPlayManager newsPlayManager;
	private QuickUpdateManager quickUpdateManager;
	
	public void queryPartnerConfig() {

		// Fetched first because the no-partner branch needs it before any request is made.
		quickUpdateManager = NewsPlayApplication.getInstance().getNewsPlayManager().getQuickUpdateManager();

		if (TextUtils.isEmpty(BrandPermission.partnerId)) {

			quickUpdateManager.setQuickUdpates(true);
		} else {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = HttpMethodHelper.getHttpGet(api
					+ BrandPermission.partnerId, "");

			StringBuilder sb = new StringBuilder();
			try {

				HttpResponse response = client.execute(get);
				final int resCode = response.getStatusLine().getStatusCode();
				Log.d(TAG, "resCode = " + resCode);

				// Only a 200 body is kept. Otherwise an empty string goes to HttpUtils.parseJson,
				// and only a non-null parse result is acted on.
				if (resCode == 200) {
					sb.append(EntityUtils.toString(response.getEntity(), "utf-8"));
				}

				Log.d(TAG, "result = " + sb.toString());

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}



			JSONObject result = HttpUtils.parseJson(sb.toString());

			if (result != null) {
				newsPlayManager = NewsPlayApplication.getInstance()
						.getNewsPlayManager();
				quickUpdateManager = newsPlayManager.getQuickUpdateManager();

				JSONObject resultObj;
				try {
					// getJSONObject throws JSONException when "result" is missing, which the catch
					// below logs. When hasQuickUpdates is absent, the manager is left unchanged.
					resultObj = result.getJSONObject("result");
					if (resultObj != null) {
						boolean hasQuickUpdates = false;
						if (resultObj.has("hasQuickUpdates")) {
							hasQuickUpdates = resultObj
									.getBoolean("hasQuickUpdates");
							quickUpdateManager.setQuickUdpates(hasQuickUpdates);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

}
