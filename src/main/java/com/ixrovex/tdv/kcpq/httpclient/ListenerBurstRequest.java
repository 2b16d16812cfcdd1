/*
 * Sends a burst of listening pings as an XML POST to a listener-tracking endpoint. The constructor
 * takes the application's list of buffered ping timestamps. sendBurstRequest runs only once
 * ListenerStartRequest has set sessionIdBuilder. It builds the body with buildPostBody from those
 * timestamps plus a new one, posts it, and on a 200 reply tells the application to reset its list.
 */
package com.ixrovex.tdv.kcpq.httpclient;

import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.tasks.ListenerStartRequest;
import com.ixrovex.tdv.kcpq.utils.SharedPreferenceHelper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ListenerBurstRequest {


	private static final String TAG = ListenerBurstRequest.class.getSimpleName();
	
	/**
	 * The send timestamp is appended to this base to form the burst URL.
	 */
	private StringBuilder burstUrlBuilder = new StringBuilder("http://Lt300.tritondigital.com/lt_mobile/1.0/burst/");


	private StringBuilder burstBodyBuilder = new StringBuilder();
	private int status;
	private ArrayList<String> burstArray;
	private String timeStamp;
	
	public ListenerBurstRequest(){
		burstArray = NewsPlayApplication.getInstance().getListenerBurstArray();
	}


	public void sendBurstRequest(){
		//if sessionbuilder is not null, then session is setup so composing burst url and body and send the burst request
		if(ListenerStartRequest.sessionIdBuilder != null){

		    // Milliseconds since the epoch. The same value becomes the URL suffix and the last
		    // ping in the body.
		    timeStamp = String.valueOf(System.currentTimeMillis());
			buildPostBody(timeStamp);
			
			URL burstUrl;
			try {
				burstUrl = new URL(burstUrlBuilder.append(timeStamp).toString());
				Log.d(TAG,"burst Url is:"+ burstUrl);
				HttpURLConnection urlConnection;

				try {
					urlConnection = (HttpURLConnection) burstUrl.openConnection();
					urlConnection.setDoOutput(true);
					urlConnection.setDoInput(true);
				// A chunk length of 0 asks HttpURLConnection for its default chunk size, so the
				// body is streamed without a fixed length.
				urlConnection.setChunkedStreamingMode(0);
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type", "text/xml");
				urlConnection.setReadTimeout(5000);
				urlConnection.setConnectTimeout(5000);

					Log.d(TAG,"Body for post: " + burstBodyBuilder.toString());
					OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
					try {
						out.write(burstBodyBuilder.toString().getBytes("UTF-8"));
						out.flush();

					status = urlConnection.getResponseCode();
					Log.d(TAG,"Burst Status is :" + status);
					
					
					} catch (IOException e) {
					e.printStackTrace();
					} finally {
						out.close();
						urlConnection.disconnect();
					}
				} catch (IOException e) {
				e.printStackTrace();
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
			// Only a 200 reply resets the application's buffered pings; other replies keep them.
			if(status == 200){
				NewsPlayApplication.getInstance().resetListenerBurstArray();
			}

		}
	}
	
	
	/**
	 * Appends the XML header and opening root from ListenerRequestsHelper, then a burst element
	 * with the listener and session ids. After that come one ping per buffered timestamp in list
	 * order, then the new timestamp, then the closing tags. With two buffered stamps the burst
	 * holds three pings.
	 */
	private void buildPostBody(String burstTimeStamp){
		if(burstBodyBuilder == null){
			burstBodyBuilder = new StringBuilder();

		}
		 	burstBodyBuilder.append(ListenerRequestsHelper.staticTagsBuilder());
		 	burstBodyBuilder.append("<burst listenerId=");
			burstBodyBuilder.append("\""); 
			burstBodyBuilder.append(SharedPreferenceHelper.getListenerId());
			burstBodyBuilder.append("\"");
			burstBodyBuilder.append(" sessionId=");
			burstBodyBuilder.append("\"");
			burstBodyBuilder.append(ListenerStartRequest.sessionIdBuilder.toString());
			burstBodyBuilder.append("\"");
			burstBodyBuilder.append(">");
			
			if(burstArray != null){
				for (int bur = 0; bur < burstArray.size(); bur++) {
					
					burstBodyBuilder.append("<ping timestamp=");
					burstBodyBuilder.append("\"");
					burstBodyBuilder.append(burstArray.get(bur));
					burstBodyBuilder.append("\"");
					burstBodyBuilder.append("/>");
				}

			}
			
			burstBodyBuilder.append("<ping timestamp=");
			burstBodyBuilder.append("\"");
			burstBodyBuilder.append(burstTimeStamp);
			burstBodyBuilder.append("\"");
			burstBodyBuilder.append("/>");
			burstBodyBuilder.append("</burst>");
			burstBodyBuilder.append("</lt-mobile>");
			
		
	}

}
