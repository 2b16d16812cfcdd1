/*
 * Fetches the first page of a user's news in one blocking GET. The query is built from the current
 * location, a drive time when the location service has one, and the device's time-zone offset.
 */
package com.ixrovex.tdv.kcpq.httpclient;

import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.services.LocationService;
import com.ixrovex.tdv.kcpq.utils.CurrentLocationHelper;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The first page of a user's news: the news endpoint without a sequence token.
 */
public class GetNewsRequest {

	private static final String TAG = "[TDV]GetNewsRequest";
	private static final String API_URL = "/pfn/v3/news/%1$s";
	private static final int ONEMINUTE = 1000 * 60;

	/** The reply's body with SUCCESS on HTTP 200, else FAIL. */
	public static TDVApiResult getNews(String userId) {
		try {
			String location = new CurrentLocationHelper().getCurrLocation(NewsPlayApplication.getInstance());
			StringBuilder parameter = new StringBuilder("?location=");
			// "location=" is always sent and is left empty when no location is known; a known
			// location is URL-encoded.
			if (!TextUtils.isEmpty(location)) {
				parameter.append(URLEncoder.encode(location, "UTF-8"));
			}
			long driveTime = calculateDriveTime();
			// driveTime is left out when no traffic estimate exists or it is not positive.
			if (driveTime > 0) {
				parameter.append("&driveTime=").append(driveTime);
			}
			// The offset is in minutes and includes daylight saving at this moment: UTC+5:30 gives
			// 19800000 / 60000 = 330, and UTC−5 gives −300.
			parameter.append("&timezoneOffset=").append(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / ONEMINUTE);

			HttpResponse response = new DefaultHttpClient().execute(
					HttpMethodHelper.getHttpGet(String.format(Locale.US, API_URL, userId), parameter.toString()));
			Log.d(TAG, "statusCode : " + response.getStatusLine().getStatusCode());
			// Any other status falls through to FAIL with a null body, just as an exception does.
			if (response.getStatusLine().getStatusCode() == 200) {
				return new TDVApiResult(EntityUtils.toString(response.getEntity(), "utf-8"), TDVApiResult.EnumResult.SUCCESS);
			}
		} catch (Exception e) {
			Log.e(TAG, "getNews -> " + e.getMessage());
		}
		return new TDVApiResult(null, TDVApiResult.EnumResult.FAIL);
	}

	/** The drive time with traffic to the guessed destination, when the location service knows one; else 0. */
	public static long calculateDriveTime() {
		LocationService.TrafficDurationInfo duration = LocationService._currTrafficDurationInfo;
		return duration == null ? 0 : duration.travelDurationTraffic;
	}
}
