/*
 * Fetches the user's refreshed news list and its sequence token from the news endpoint. A single
 * shared instance reuses one TDVRefreshNews. onRequest empties it, builds a signed GET for the
 * current user, location, drive time and time-zone offset, and hands the response to
 * AbsRequest.makeResponse. The onResponse override then parses the JSON into that same object
 * through parse. Callers holding an earlier result see it reset by the next call.
 */
package com.ixrovex.tdv.kcpq.httpclient;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.utils.CurrentLocationHelper;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RefreshNewsRequest extends AbsRequest {

	private static final String TAG = "[TDV]RefreshNewsRequest";
	/**
	 * %1$s is the user id. The four parameter templates differ only in whether sequenceToken and
	 * driveTime are present.
	 */
	private static final String API_URL              = "/pfn/v3/news/%1$s";
	private static final String API_URL_PARAMETER               = "?location=%1$s&sequenceToken=%2$s&timezoneOffset=%3$s";
	private static final String API_URL_PARAMETER_WITHOUT_TOKEN = "?location=%1$s&timezoneOffset=%2$s";
	private static final String API_URL_PARAMETER_DRIVE             = "?location=%1$s&sequenceToken=%2$s&driveTime=%3$s&timezoneOffset=%4$s";
	private static final String API_URL_PARAMETER_DRIVE_WITHOUT_TOKEN     = "?location=%1$s&driveTime=%2$s&timezoneOffset=%3$s";
	/**
	 * Milliseconds per minute, used to turn the zone offset into minutes.
	 */
	private static final int ONEMINUTE = 1000 * 60;

	private static final boolean DEBUG = false;
	
	private static RefreshNewsRequest ourInstance = new RefreshNewsRequest();
	
	public TDVRefreshNews mRefreshNews = new TDVRefreshNews();
	private static final String RECORDS       = "result";
	private static final String SEQUENCE_TOKEN       = "sequenceToken";
	
	private String userID;

	public static RefreshNewsRequest getInstance() {
		return ourInstance;
	}

	private RefreshNewsRequest() {

	}
	/**
	 * Returns null when there is no current user, and otherwise returns mRefreshNews. The token
	 * and list are emptied first, so a failed request returns no leftovers from the previous call.
	 */
	public TDVRefreshNews onRequest(Context context, String sequenceToken) {
		
		if(!TextUtils.isEmpty(mRefreshNews.sequenceToken))
			mRefreshNews.sequenceToken = "";
		
		if(!mRefreshNews.newsArrayList.isEmpty())
			mRefreshNews.newsArrayList.clear();


		try {

			HttpClient client = new DefaultHttpClient();

			User user = UserHelper.getCurrentUser(context);
			if (user == null) {
				return null;
			}
			userID = user.userId;
			CurrentLocationHelper locationHelper = new CurrentLocationHelper();
			String currentLoc = locationHelper.getCurrLocation(context);
			// URLEncoder turns spaces into '+', so "New York, NY" is sent as "New+York%2C+NY". A
			// null location becomes an empty value.
			if(!TextUtils.isEmpty(currentLoc))
				currentLoc = URLEncoder.encode(currentLoc, "UTF-8");

			
			if(TextUtils.isEmpty(currentLoc))
				currentLoc = "";


			HttpGet get;
			String driveTime = "";
			long calculatedPlayerTime = GetNewsRequest.calculateDriveTime();
			Log.d(TAG, "Drive time is: " + String.valueOf(calculatedPlayerTime));
			// A drive time of zero or less counts as absent and leaves driveTime out of the query.
			if (calculatedPlayerTime > 0) {
				long tempDrive = calculatedPlayerTime;
				driveTime = String.valueOf(tempDrive);
			}
			
			// The template is picked by whether driveTime and sequenceToken are present. For the
			// offset, a zone at UTC+5:30 gives 19800000 ms, which divided by 60000 is 330 minutes;
			// UTC-8 gives -480.
			if (TextUtils.isEmpty(driveTime)) {
				if(TextUtils.isEmpty(sequenceToken))
					get = HttpMethodHelper.getHttpGet(String.format(Locale.US, API_URL, userID), String.format(Locale.US, API_URL_PARAMETER_WITHOUT_TOKEN, currentLoc, TimeZone.getDefault().getOffset(System.currentTimeMillis())/ONEMINUTE));
				else
					get = HttpMethodHelper.getHttpGet(String.format(Locale.US, API_URL, userID), String.format(Locale.US, API_URL_PARAMETER, currentLoc, sequenceToken, TimeZone.getDefault().getOffset(System.currentTimeMillis())/ONEMINUTE));
			} else {
				if(TextUtils.isEmpty(sequenceToken))
					get = HttpMethodHelper.getHttpGet(String.format(Locale.US, API_URL, userID), String.format(Locale.US, API_URL_PARAMETER_DRIVE_WITHOUT_TOKEN, currentLoc, driveTime, TimeZone.getDefault().getOffset(System.currentTimeMillis())/ONEMINUTE));
				else
					get = HttpMethodHelper.getHttpGet(String.format(Locale.US, API_URL, userID), String.format(Locale.US, API_URL_PARAMETER_DRIVE, currentLoc, sequenceToken, driveTime, TimeZone.getDefault().getOffset(System.currentTimeMillis())/ONEMINUTE));
			}
			HttpResponse response = client.execute(get);
			int resCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, "statusCode : " + resCode);
			super.makeResponse(context, response);

		}catch (Exception e) {
			Log.e(TAG, "onRequest -> " + e.getMessage());
		}

		return mRefreshNews;
	
	}
	@Override
	String getLogTag() {
		return TAG;
	}

	/**
	 * Base-class hook that wraps the reader in a Gson JsonReader and parses into mRefreshNews. An
	 * IOException stops parsing without a log, keeping whatever was read so far.
	 */
	@Override
	void onResponse(Reader reader, InputStream in, String contentType,
			String contentEncoding, long length, Header[] headers) {
		
		JsonReader jsonReader = new JsonReader(reader);
		try {
			parse(jsonReader);
		} catch (IOException e) {}

	}
	/**
	 * Expects a top-level object. Each non-null entry of the "result" array becomes a News tagged
	 * with the userID from the last onRequest, "sequenceToken" replaces the stored token, and
	 * other keys are skipped. The list is replaced with a new one, so a list reference obtained
	 * before parsing is not filled.
	 */
	private void parse(JsonReader reader) throws IOException {
		mRefreshNews.newsArrayList = new ArrayList<News>();

		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals(RECORDS)) {
				reader.beginArray();
				while (reader.hasNext()) {
					if (reader.peek() == JsonToken.NULL)
						reader.skipValue();
						else {
							News news = parseNews(reader);
							news.userId = userID;
							mRefreshNews.newsArrayList.add(news);
					}
				}
				reader.endArray();
			}else if(name.equals(SEQUENCE_TOKEN))
				mRefreshNews.sequenceToken = reader.nextString();
			else
				reader.skipValue();
		}
		reader.endObject();
	}


	
}
