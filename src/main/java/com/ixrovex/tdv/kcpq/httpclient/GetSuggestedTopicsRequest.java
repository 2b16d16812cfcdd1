/*
 * Fetches topic autocomplete suggestions as a raw response string. getSuggestedTopicsFromServer
 * passes its fixed path to getSuggestions, which builds a signed GET through HttpMethodHelper and
 * reads the reply body.
 */
package com.ixrovex.tdv.kcpq.httpclient;

import android.util.Log;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetSuggestedTopicsRequest {
	public static final String TAG = "[TDV]GetSuggestedTopicsRequest";
	
	/**
	 * Public and non-final, so reassigning it changes the path that every later topic lookup
	 * requests and signs.
	 */
	public static String api = "/pfn/v1/topics/autocomplete";
	
	public static String getSuggestedTopicsFromServer(String input, int num){
		return getSuggestions(api, input, num);
	}

	/**
	 * GETs api?query=<input>&l=<num> and returns the body of an HTTP 200 reply, "" otherwise. The
	 * place and source suggestions take the same form.
	 */
	static String getSuggestions(String api, String input, int num){
		StringBuilder sb = new StringBuilder();
		
	    HttpClient client= new DefaultHttpClient();
	    
	    try {
	    	// Only input is URL-encoded, so "new york" becomes "new+york". The query string is
	    	// left out of the signed path.
	    	HttpGet get = HttpMethodHelper.getHttpGet(api, "?query=" + URLEncoder.encode(input, "utf-8") + "&l=" + num);
	    	
			HttpResponse resp = client.execute(get);
			int resCode = resp.getStatusLine().getStatusCode();
			Log.d(TAG, "resCode = " + resCode);
			
			if(resCode == 200){
				
				sb.append(EntityUtils.toString(resp.getEntity(), "utf-8"));
				
			}
			
			Log.d(TAG, "result = " + sb.toString());
		}  catch (Exception e) {
			Log.e(TAG, e.toString());
		} 
		
		return sb.toString();
	}
	
}
