/*
 * Builds GET and POST requests to baseUrl that carry the service's signing headers. Each request
 * formats the current time once and signs "METHOD\nDATE\nPATH" with HMacSha1Helper.hmac_sha256. It
 * then sends that same date string in X-PFN-Date, so the header and the signed text always match.
 * The partner id header comes from BrandPermission.partnerId.
 */
package com.ixrovex.tdv.kcpq.httpclient;

import android.util.Log;

import com.ixrovex.tdv.BrandPermission;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class HttpMethodHelper {
	
	private static final String TAG = "[TDV]HttpMethodHelper";
	
	public static String baseUrl = "https://api.audio-news.example:443";
	/**
	 * The US locale and the GMT zone set in the static block below keep the day names, month names
	 * and zone independent of the device's settings.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d LLL yyyy HH:mm:ss zzzz", Locale.US);
	
	static{
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/** The shared formatter is not thread-safe: requests on several threads take turns with it. */
	private static String formatDate(Date date) {
		synchronized (simpleDateFormat) {
			return simpleDateFormat.format(date);
		}
	}

	
	public static HttpPost getHttpPost(String api) {
		String date = formatDate(new Date());
		String orginalAuthString = "POST\n" + date + "\n" + api;
		Log.d(TAG, "orginalAuthString = " + orginalAuthString);
		String hmacSha1 = HMacSha1Helper.hmac_sha256(orginalAuthString);
		
		HttpPost hp = new HttpPost(baseUrl + api);
		hp.addHeader("Authorization", hmacSha1);
		hp.addHeader("Content-Type", "application/json; charset=utf-8");
		hp.addHeader("X-PFN-Date", date);
		hp.addHeader("X-PFN-Partner-ID", BrandPermission.partnerId);
		return hp;
	}
	
	public static HttpGet getHttpGet(String api, String parameter){
		String date = formatDate(new Date());
    	// Only the path is signed. The parameter is appended to the URL afterwards, so query
    	// values never enter the signature.
    	String orginalAuthString = "GET\n" + date + "\n" + api;
    	Log.d(TAG, "orginalAuthString = " + orginalAuthString);
    	String hmacSha1 = HMacSha1Helper.hmac_sha256(orginalAuthString);
		
    	String url = baseUrl + api + parameter;
    	Log.d(TAG, "Request: " + url);
        HttpGet pg = new HttpGet(url);
     
        pg.addHeader("Authorization", hmacSha1);
        pg.addHeader("Content-Type", "application/json; charset=utf-8");
        pg.addHeader("X-PFN-Date", date);
        pg.addHeader("X-PFN-Partner-ID", BrandPermission.partnerId);
        
        return pg;
	}

}
