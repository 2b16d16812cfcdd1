/*
 * Builds a signed GET request with getHttpGet and keeps the response body only for HTTP 200,
 * otherwise returning "". onPostExecute then parses the JSON on the UI thread and passes the
 * result on. getHttpGet is static and uses a formatter shared by all instances, which is why its
 * access to that formatter is synchronized.
 */
package com.ixrovex.tdv.kcpq.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.kcpq.httpclient.HMacSha1Helper;
import com.ixrovex.tdv.kcpq.httpclient.HttpMethodHelper;
import com.ixrovex.tdv.kcpq.json.NewsJsonObject;
import com.ixrovex.tdv.kcpq.jsonparser.NewsJsonParser;
import com.ixrovex.tdv.kcpq.model.News;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Fetches one article by ID and hands the parsed News to the listener on the UI thread. An empty
 * result or a parse failure is logged and handed on as null.
 */
public class GetNewsArticleTask extends AsyncTask<String, Void, String> {

	private static final String TAG = GetNewsArticleTask.class.getSimpleName();

	private StringBuilder responseString;

	private OnGetNewsArticle listener;

	private HttpGet httpGet;

	/**
	 * Locale.US keeps day and month names in English, and the static block fixes the zone to GMT,
	 * so the date text does not depend on device settings.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"EEE, d LLL yyyy HH:mm:ss zzzz", Locale.US);
	static {
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * With no listener, the result is only logged and never parsed.
	 */
	public GetNewsArticleTask() {
	}

	public GetNewsArticleTask(OnGetNewsArticle listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] is the article ID, appended as the last path segment.
		httpGet = getHttpGet("/pfn/v1/news/article/" + params[0]);
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(httpGet);
			// Any status other than 200 leaves responseString null, so the task returns "".
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				responseString = new StringBuilder();
				responseString.append(EntityUtils.toString(
						httpResponse.getEntity(), "utf-8"));
			}
			return (responseString == null ? "" : responseString.toString());
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			// Runs on every path, after the return value is computed, and releases the client's
			// connections.
			httpClient.getConnectionManager().shutdown();
		}
		// Reached only after an exception, and then gives "" because nothing was appended.
		return (responseString == null ? "" : responseString.toString());

	}

	@Override
	protected void onPostExecute(String result) {
		if (TextUtils.isEmpty(result)) {
			Log.e(TAG, "GetNewsArticleTask->onPostExecute->result is null");
			if (listener != null) {
				listener.onGetNewsDone(null);
			}
		} else if (listener != null) {
			NewsJsonObject newsJsonObject = NewsJsonParser
					.parseNewsArticleJson(result);
			if (newsJsonObject != null) {
				News news = newsJsonObject.castToNews();
				listener.onGetNewsDone(news);
			} else {
				Log.e(TAG, "NewsJsonParser.parseNewsArticleJson(result) return null!!!");
				listener.onGetNewsDone(null);
			}
		} else {
			Log.e(TAG, "OnGetNewsArticle listener is null!!!");
		}
	}
	
	/**
	 * Create new HttpGet with API, signed with an authorization header
	 */
	public static HttpGet getHttpGet(final String api) {
		final Date date = new Date();
		// The shared formatter is not thread-safe: article fetches on several threads take turns.
		final String dateString;
		synchronized (simpleDateFormat) {
			dateString = simpleDateFormat.format(date);
		}

		// The signed text is the method, the date and the API path joined by newlines, for example
		// "GET\n" + dateString + "\n/pfn/v1/news/article/42".
		String orginalAuthString = "GET" + "\n" + dateString
				+ "\n" + api;

		String authorizationString = HMacSha1Helper
				.hmac_sha256(orginalAuthString);
		// The signature covers only the path in api, not the base URL added here.
		String resourceUrl = HttpMethodHelper.baseUrl + api;
		HttpGet httpGet = new HttpGet(resourceUrl);
		// The X-PFN-Date header carries the same dateString that was signed, so the header date
		// and the signature agree.
		httpGet.addHeader("Authorization", authorizationString);
		httpGet.addHeader("Content-Type", "application/json; charset=utf-8");
		httpGet.addHeader("X-PFN-Date", dateString);
		return httpGet;
	}
}
