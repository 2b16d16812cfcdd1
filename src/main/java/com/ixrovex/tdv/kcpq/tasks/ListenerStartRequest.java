/*
 * Opens a listening session by POSTing an XML session-start body to the start endpoint, with the
 * current millisecond timestamp appended to the URL path. The response body is parsed as XML, and
 * the sessionId attribute of its first session-response element is appended to the static
 * sessionIdBuilder, where other code can read it. Network and parse failures are logged and leave
 * the id empty.
 */
package com.ixrovex.tdv.kcpq.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.kcpq.httpclient.ListenerRequestsHelper;
import com.ixrovex.tdv.kcpq.tools.HttpUtils;
import com.ixrovex.tdv.kcpq.utils.SharedPreferenceHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ListenerStartRequest extends AsyncTask<Void, Void, Void> {

    private final static String TAG = ListenerStartRequest.class.getSimpleName();
    /**
     * This builder is static, and every constructor call replaces it with an empty one. Starting a
     * new request therefore clears the id left by the previous one until the new response is
     * parsed.
     */
    public static StringBuilder sessionIdBuilder;
    /**
     * The body builder and URL builder are only ever appended to, never reset. They rely on an
     * AsyncTask instance running just once.
     */
    private StringBuilder listenBodyBuilder;

    private StringBuilder listenUrlBuilder;
    private String timeStamp;

    public ListenerStartRequest() {
        sessionIdBuilder = new StringBuilder();
        listenBodyBuilder = new StringBuilder();
        listenUrlBuilder = new StringBuilder("http://Lt300.tritondigital.com/lt_mobile/1.0/start/");
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The same timestamp is used for both the body's startTime attribute and the URL path, so
        // the two always match.
        timeStamp = String.valueOf(System.currentTimeMillis());
        buildPostBody(timeStamp);
        HttpURLConnection urlConnection = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            URL listenUrl = new URL(listenUrlBuilder.append(timeStamp).toString());
            urlConnection = (HttpURLConnection) listenUrl.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // A chunk length of 0 selects the default chunk size, so the body is streamed without
            // setting a Content-Length header.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "text/xml");
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(5000);

            Log.d(TAG, "Body for post: " +listenBodyBuilder.toString());
            out = new BufferedOutputStream(urlConnection.getOutputStream());
            out.write(listenBodyBuilder.toString().getBytes("UTF-8"));
            out.flush();
            // The status code is only logged. For an error status, getInputStream throws an
            // IOException, which is caught below and leaves the session id empty.
            int startStatus = urlConnection.getResponseCode();
            Log.d(TAG, "Listen Status is :" +startStatus);
            in = new BufferedInputStream(urlConnection.getInputStream());
            String startResult = HttpUtils.getStringFromInput(in);
            // An empty response skips parsing entirely, so sessionIdBuilder stays empty.
            if(!TextUtils.isEmpty(startResult)){
				InputSource is = new InputSource();
				Log.d(TAG, "Response for start request: " +startResult);
	            is.setCharacterStream(new StringReader(startResult));
	            parseSessionId(is);
	            Log.d(TAG, "Session id is: " +sessionIdBuilder.toString());
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The connection and both streams are released whether the request succeeded or
            // failed. A failure while closing is only logged.
            if (urlConnection != null)
                urlConnection.disconnect();
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The body is the prefix from staticTagsBuilder followed by one session-start element, and it
     * ends by closing lt-mobile. That prefix must open lt-mobile for the XML to be well formed.
     * For example, listener id abc and timestamp 1000 give <session-start listenerId="abc"
     * startTime="1000" stationId="25754"></session-start></lt-mobile>.
     */
    private void buildPostBody(String timeStamp) {
        listenBodyBuilder.append(ListenerRequestsHelper.staticTagsBuilder());
        listenBodyBuilder.append("<session-start listenerId=");
        listenBodyBuilder.append("\"");
        listenBodyBuilder.append(SharedPreferenceHelper.getListenerId());
        listenBodyBuilder.append("\"");
        listenBodyBuilder.append(" startTime=");
        listenBodyBuilder.append("\"");
        listenBodyBuilder.append(timeStamp);
        listenBodyBuilder.append("\"");
        listenBodyBuilder.append(" stationId=");
        listenBodyBuilder.append("\"");
        listenBodyBuilder.append("25754\"");
        listenBodyBuilder.append(">");
        listenBodyBuilder.append("</session-start>");
        listenBodyBuilder.append("</lt-mobile>");
    }


    private void parseSessionId(InputSource is) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Coalescing merges CDATA sections into their neighbouring text nodes.
        dbf.setCoalescing(true);
        // the response comes over plain http, so no doctypes or entities are resolved
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException pce) {
            // A parser that lacks this feature still parses, with only entity expansion turned off
            // below.
            Log.d(TAG, "Parser does not support disallowing doctypes");
        }
        dbf.setExpandEntityReferences(false);

        DocumentBuilder db = null;

        //get the builder
        try {
            db = dbf.newDocumentBuilder();

        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        }


        Document dom = null;


        try {
            //parse using builder to get DOM representation of the XML
            dom = db.parse(is);

        } catch (SAXException se) {
            se.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // dom stays null after a SAX or IO error, and then nothing is appended to the session id.
        if (dom != null) {

            Element docEle = dom.getDocumentElement();
            Log.d(TAG, "Root element: " + docEle.getTagName());
            try {
                // getElementsByTagName searches only the root's descendants, so a root that is
                // itself session-response does not match. If the element, its attributes or
                // sessionId is missing, the chain throws a NullPointerException that is caught
                // below. For example, a root containing <session-response sessionId="42"/> appends
                // 42.
                sessionIdBuilder.append(docEle.getElementsByTagName("session-response").item(0).getAttributes().getNamedItem("sessionId").getNodeValue());
            } catch (NullPointerException nullException) {
                Log.e(TAG, "Null pointer while parsing the id");
            }
        }
    }
}
