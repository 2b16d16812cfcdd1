/*
 * Fetches an ad description over HTTP in the background, parses it with AdParser, and on the UI
 * thread publishes its parts into public static lists and flags. doInBackground adds a listener ID
 * parameter to the given URL, using the advertising ID if there is one and a hashed device ID
 * otherwise. onPostExecute either reports a failed fetch and records an AD_FAIL action, or starts
 * a thread that saves the first media file to the external cache and reports success. Each
 * constructor replaces the static fields, context included, so callTrackingUrls works with
 * whatever the latest task set.
 */
package com.ixrovex.tdv.kcpq.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.httpclient.RecordUserActionRequest;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.QuickUpdateManager;
import com.ixrovex.tdv.kcpq.statistics.GoogleAnalyticsEvent;
import com.ixrovex.tdv.kcpq.statistics.TrackerUtil;
import com.ixrovex.tdv.kcpq.tools.AdParser;
import com.ixrovex.tdv.kcpq.utils.AdIdHelper;
import com.ixrovex.tdv.kcpq.utils.HashHelper;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FetchAdTask extends AsyncTask<String, Void, String> {

	private static final String TAG = FetchAdTask.class.getSimpleName();
	/**
	 * Result of AdParser, keyed by section name. It stays the empty map from the constructor when
	 * the body is empty or parsing throws, and onPostExecute treats that as a failed fetch.
	 */
	private HashMap<String, ArrayList<String>> adResponse;
	public static ArrayList<String> mediaList;
	public static ArrayList<String> trackingUrlList;
	public static ArrayList<String> resourceList;
	public static ArrayList<String> clickThroughList;
	public static ArrayList<String> imageAttributesList;
	/**
	 * Static because the static callTrackingUrls needs it for analytics events; each new task
	 * overwrites it.
	 */
	private static Context context;
	public static boolean staticResource = false;
	public static boolean iFrameResource = false;
	public static StringBuilder adPath;
	private QuickUpdateManager quickUpdateManager;
	/**
	 * The "Ad" quick-update entry reported by the AD_FAIL request; it stays "" when no manager is
	 * available.
	 */
	private String quickUpdateId = "";
	

	/**
	 * Replaces every static list and adPath with a new empty one, so an earlier task's results are
	 * dropped as soon as a new task is built, before it even runs.
	 */
	public FetchAdTask(Context context) {
		adResponse = new HashMap<String, ArrayList<String>>();
		resourceList = new ArrayList<String>();
		clickThroughList = new ArrayList<String>();
		mediaList = new ArrayList<String>();
		adPath = new StringBuilder();
		FetchAdTask.context = context;
		trackingUrlList = new ArrayList<String>();
		imageAttributesList = new ArrayList<String>();
	}
	
	
	
	@Override
	protected String doInBackground(String... params) {
		Log.d(TAG, "Inside fetch ads task");
		String xmlResponse = "";

		String finalTritonUrl;
		// TextUtils.isEmpty covers both null and "", so in either case the hashed device ID is
		// used, under the type tag "didsha1" instead of "gaid".
		String aid = AdIdHelper.getAdId(context);
		if (!TextUtils.isEmpty(aid)) {
			// params[0] is the base ad URL; the suffix starts with '&', so it joins a query string
			// already present there.
			finalTritonUrl = params[0]
					+ formatTritonUrl(aid,
							"gaid");
		} else {
			finalTritonUrl = params[0]
					+ formatTritonUrl(
							HashHelper.getHashedDeviceId(context), "didsha1");

		}
		
		Log.d(TAG, "Final URL:"
				+ finalTritonUrl);

		try {
			// Download the triton response

			InputStream in = downloadUrl(finalTritonUrl);

			// Read the input stream
			xmlResponse = readStream(in);
			Log.d(TAG, "Response from triton: " + xmlResponse);
			InputSource is = new InputSource();
			
				// An empty body skips parsing and leaves adResponse empty; this includes the ""
				// that readStream gives for a null stream.
				if (!TextUtils.isEmpty(xmlResponse)) {

					is.setCharacterStream(new StringReader(
							xmlResponse));
	
					// Now we are going to parse the data using our ad parser
					AdParser adParser = new AdParser();
					adResponse = adParser.parseInput(is);
					}
		} catch (IOException e) {

			e.printStackTrace();
		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		} catch (SAXException e) {

			e.printStackTrace();
		} catch (Exception e) {
			// Any other failure is only logged. onPostExecute judges success from adResponse
			// alone, not from the returned text.
			Log.e(TAG, "doInBackground() -> " + e.getMessage());
		}

		return xmlResponse;
	}

	/**
	 * For example, value "abc" with type "gaid" gives "&lsid=gaid:abc".
	 */
	private String formatTritonUrl(String hashedDeviceId, String paramType) {
		
		StringBuilder tritonUrl = new StringBuilder();
		
		tritonUrl.append("&lsid=");
		tritonUrl.append(paramType);
		tritonUrl.append(":");
		tritonUrl.append(hashedDeviceId);
		 return tritonUrl.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (result != null) {
			if (adResponse.isEmpty()) {
				/*Initiating the sending of statistics to google analytics
				* value = 0 => Ad fetch has failed
				* value = 1 => Ad fetch is successful*/

				TrackerUtil.onEvent(
						context,
						GoogleAnalyticsEvent.EVENT_CATEGORY_AD,
						GoogleAnalyticsEvent.EVENT_ACTION_FETCH_AD, "78433",
						0L);
                // This also records an AD_FAIL user action, but only while a network connection
                // exists.
                createAdFailedRequest();
			} else {

				// We have to check whether there are media or not.
				mediaList = adResponse.get("MediaList");
				// Only a non-empty media list counts as a successful fetch; a parsed ad without
				// media sends no FetchAd event at all.
				if (!mediaList.isEmpty()) {
					Log.d(TAG,
							"The media file: " + mediaList.get(0).trim());
					// Download and save that at some local storage
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Runs off the UI thread because it opens a network connection and
							// writes a file. Only the first media URL is saved, trimmed.
							downloadAndSaveAdFile(mediaList
									.get(0).trim());
						}
					}).start();
					
					/*Initiating the sending of statistics to google analytics
					* value = 0 => Ad fetch has failed
					* value = 1 => Ad fetch is successful*/

					TrackerUtil.onEvent(
							context,
							GoogleAnalyticsEvent.EVENT_CATEGORY_AD,
							GoogleAnalyticsEvent.EVENT_ACTION_FETCH_AD,
							"78433", 1L);
				}
				
				// We have to check if there are other tracking urls
				trackingUrlList = adResponse.get("TrackingUrl");

				// If we have ImageAttributes
				if (adResponse.containsKey("ImageAttributes"))
					imageAttributesList = adResponse.get("ImageAttributes");

				// Each ad sets the flags afresh, so a later iframe ad is not taken for a static one.
				staticResource = false;
				iFrameResource = false;
				// We have to check if the ad has static resource
				if (adResponse.containsKey("StaticResource")) {
					// We have static resource
					staticResource = true;
					// StaticResource wins when both kinds are present, because the iFrame check is
					// an else. ClickThrough is read only for static ads.
					resourceList = adResponse.get("StaticResource");

					// We fetch the click through url as well
					clickThroughList = adResponse.get("ClickThrough");
					Log.d(TAG,
							"The image file: " + resourceList.get(0).trim());

				} else if (adResponse.containsKey("iFrameResource")) {
					// We have the iFrame Resource
					iFrameResource = true;
					resourceList = adResponse.get("iFrameResource");

				}

			}

		}

	}

	/**
	 * Connects with a 5000 ms connect timeout and returns the body stream. A failed connect gives
	 * null, while getInputStream throws IOException on an error status, which both callers catch.
	 */
	private InputStream downloadUrl(String myurl) throws IOException {
		HttpURLConnection conn = null;
		InputStream in = null;

		Log.d("Inside downloadUrl", "I am here");
		URL url = null;
		try {
			url = new URL(myurl);

		} catch (MalformedURLException e) {

			e.printStackTrace();
		}
		try {

			conn = (HttpURLConnection) (url != null ? url.openConnection()
					: null);
			if (conn != null) {

				// Setting connection timeout to 5000 ms
				conn.setConnectTimeout(5000);
				// keep method GET
				conn.setRequestMethod("GET");
				// start connection
				conn.connect();
			}

		} catch (IOException e1) {

			e1.printStackTrace();
			return in;
		}
		// check the response from server
		int response = conn.getResponseCode();
		Log.d(TAG, "Response :" + String.valueOf(response));

		in = (conn != null ? conn.getInputStream() : null);

		return in;
	}

	/**
	 * Joins the lines without their line breaks, so "<a>\n<b/>" becomes "<a><b/>", and decodes
	 * with the platform default charset. A null stream gives "".
	 */
	private String readStream(InputStream in) {

		StringBuilder xmlStringResponse = null;
		if (in == null) {
			return "";
		} else {
			xmlStringResponse = new StringBuilder();
			Log.d("Inside readStream", "I am here");

			BufferedReader r = null;

			try {

				r = new BufferedReader(new InputStreamReader(in));

				String line = null;
				while ((line = r.readLine()) != null) {
					xmlStringResponse.append(line);

				}
				return xmlStringResponse.toString();
			} catch (IOException ioexp) {
				ioexp.printStackTrace();
				return "Error in the reponse from the server";
			} finally {

				// Closing the reader also closes the stream it wraps.
				if (r != null) {
					try {

						r.close();
					} catch (IOException e) {

						e.printStackTrace();
					}
				}

			}

		}
	}

	/**
	 * Requests each tracking URL in turn, on the calling thread. For each URL that connects it
	 * sends one SendAdImpression event, labelled with the trimmed URL, with value 1 for HTTP 200
	 * and 0 for any other code. It uses the static context, so a FetchAdTask must have been
	 * constructed first.
	 */
	static public void callTrackingUrls(ArrayList<String> urlList) {
		Log.d(TAG, "Calling tracking");
		URL url = null;
		HttpURLConnection conn = null;
		for (String currentUrl : urlList) {
			try {
				currentUrl = currentUrl.trim();
				url = new URL(currentUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			try {

				conn = (HttpURLConnection) (url != null ? url.openConnection()
						: null);
				if (conn != null) {

					conn.connect();
					Log.d(TAG,
							"Status of tracking is: " + conn.getResponseMessage());
					// send the event to google analytics
					if (conn.getResponseCode() == 200) {

						TrackerUtil.onEvent(
								context,
								GoogleAnalyticsEvent.EVENT_CATEGORY_AD,
								GoogleAnalyticsEvent.EVENT_ACTION_SEND_IMPRESSION,
								currentUrl, 1L);
					} else {
						TrackerUtil.onEvent(
								context,
								GoogleAnalyticsEvent.EVENT_CATEGORY_AD,
								GoogleAnalyticsEvent.EVENT_ACTION_SEND_IMPRESSION,
								currentUrl, 0L);

					}

				}
			} catch (IOException e) {
				// An I/O failure skips only this URL; the loop goes on with the next one.
				Log.e(TAG, "IO Exception in calling tracking URLs");
			} finally {
				// disconnect the http connection

				if (conn != null) {
					conn.disconnect();

				}
			}

		}

	}
	/**
	 * Saves the ad to <external cache>/tdv_audio/ad.mp3, overwriting any earlier file. It sets
	 * readyToPlayAd only after every byte has been written and flushed, and does nothing when
	 * there is no external cache directory.
	 */
	private void downloadAndSaveAdFile(String Url){

		InputStream in = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		File cache = context.getExternalCacheDir();
		if (cache == null) {

		} else {
			// adPath first holds the directory; "ad.mp3" is appended below, so it ends up as the
			// full file path.
			adPath.append(cache);
			adPath.append(File.separator);
			adPath.append("tdv_audio");
			adPath.append(File.separator);
			try {
			      in = downloadUrl(Url);
			      if (in != null) {
				        File path = new File(adPath.toString());
				        if (!path.exists()) {
                          path.mkdir();
						}
				        File adFile = new File(adPath.append("ad.mp3")
				              .toString());
				        fos = new FileOutputStream(adFile, false);
				        bos = new BufferedOutputStream(fos);
				        // Copies 1024-byte chunks until read returns -1 at the end of the stream.
				        byte[] buf = new byte[1024];
				        int len;
				  	while ((len = in.read(buf)) != -1) {
				              bos.write(buf, 0, len);
				  			    }
				  	bos.flush();
				  	NewsPlayApplication.readyToPlayAd = true;
			      }	
			    } catch (Exception e) {
			      e.printStackTrace();
			    } finally {
			      // Closing bos also closes fos beneath it; the network stream is closed last, and
			      // a close failure is only logged.
			      try {
			    	  if(bos!=null)
			              bos.close();
			    	  if(fos!=null)
			    		  fos.close();
			    	  if(in!=null)
			    		  in.close();
			      } catch (IOException e) {
			    	  Log.e(TAG, e.getLocalizedMessage());
			      }
        }
	  }
	
	}
	/**
	 * Runs only when a network connection exists. It reads the "Ad" quick-update entry, then on a
	 * background thread records an AD_FAIL action for a stored user and removes that entry.
	 */
	private void createAdFailedRequest() {
        if (NewsPlayNetworkManager.isConnected(context)) {
            quickUpdateManager = NewsPlayApplication.getInstance().
                    getNewsPlayManager().getQuickUpdateManager();
            if (quickUpdateManager != null) {
                // Read on this thread before the worker starts, so the worker sends the value
                // current at this moment.
                quickUpdateId = quickUpdateManager.getEntryFromMap("Ad");
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Without a current user nothing is sent and the "Ad" entry is not removed.
                    User user = UserHelper.getCurrentUser(context);
                    if (user == null) {
                        return;
                    }
                    RecordUserActionRequest.sendSingleRequest(user.userId, quickUpdateId, "AD_FAIL", "Failure", "", Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).
                                    getTimeInMillis());

                    if (quickUpdateManager != null) {
                        quickUpdateManager.removeEntryFromMap("Ad");
                    }

                }
            }).start();
        }
    }
}
