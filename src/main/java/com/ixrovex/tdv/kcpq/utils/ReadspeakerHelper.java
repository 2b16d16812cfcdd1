/*
 * Builds ReadSpeaker request URLs that ask for speech of given text. A fixed base query string
 * gets a voice parameter when the voice equals MALE, then the text is URL-encoded as UTF-8 and
 * appended.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.util.Log;

import java.net.URLEncoder;

public class ReadspeakerHelper {

	private static final String TAG = "[TDV]ReadspeakerHelper";
	
	public static String MALE = "Paul";
	public static String FEMALE = "";
	
	private static StringBuilder getBaseConfigureUrl() {
		StringBuilder buffer = new StringBuilder();
        
        buffer.append("http://app.readspeaker.com/cgi-bin/rsent");
        buffer.append("?customerid=YOUR_CUSTOMER_ID");
        buffer.append("&lang=en_us");
        buffer.append("&save=1");
        buffer.append("&audiofilename=this_is_a_test");
        buffer.append("&url=www.newsapp.example");
        
        return buffer;
	}
	
	public static StringBuilder getVoiceUrl(String voice) {
		StringBuilder buffer = getBaseConfigureUrl();
		// Only an exact match with MALE adds the voice parameter; FEMALE, null or any other value
		// adds nothing.
		if (ReadspeakerHelper.MALE.equals(voice)) {
			buffer.append("&voice=James");
		}
		return buffer;
	}
	
	public static String getMaleVoiceUrl(String text) {
		StringBuilder buffer = getVoiceUrl(ReadspeakerHelper.MALE);
			
		buffer.append("&text=");
		// If encoding fails, the error is logged and the URL ends with an empty text parameter.
		try {
			buffer.append(URLEncoder.encode(text, "utf-8"));
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
		
		return buffer.toString();
	}
}
