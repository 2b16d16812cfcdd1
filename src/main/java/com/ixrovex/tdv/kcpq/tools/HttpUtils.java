/*
 * Static helpers for HTTP requests and JSON parsing. On failure they return null (getJsonString
 * returns its default) and store the exception message in the shared static _errMsg. openGetURL
 * and openPostURL return a response stream from a connection with 15-second connect and read
 * timeouts. getStringFromInput reads such a stream into one string and closes it, and parseJson or
 * parseJsonArray turn that string into org.json values. getJsonString then reads single fields
 * from a parsed object.
 */
package com.ixrovex.tdv.kcpq.tools;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int CONNECTION_TIMEOUT = 15000;
    /**
     * Written only on failure, so after a successful call it still holds the previous error.
     */
    public static String _errMsg = null;

    /**
     * Scanner splits on whitespace and each token is followed by one space. For example, "a\n  b"
     * becomes "a b ", with whitespace runs collapsed and a trailing space added. Returns null for
     * a null stream or on a read error, and closes the stream in every case.
     */
    public static String getStringFromInput(InputStream ins) {
        String r = null;
        if(ins != null) {
            StringBuffer buf = new StringBuffer();
            try {
                Scanner rStream = new Scanner(ins);
                while(rStream.hasNext()) {
                    String token = rStream.next();
                    buf.append(token);
                    buf.append(" ");
                }
            } catch(Exception e) {
                e.printStackTrace();
                _errMsg = e.getMessage();
                Log.e("HttpUtils parseJson ", _errMsg);
                // r is still null here, and the finally block still closes the stream.
                return r;
            } finally {
                try { ins.close(); } catch(Exception e2) {}
            }

            r = buf.toString();
        }

        return r;
    }

    /**
     * Returns null when the text is not a valid JSON array, with the message in _errMsg.
     */
    public static JSONArray parseJsonArray(String jString) {
        JSONArray jArray = null;
        try {
            jArray = new JSONArray(jString);
        } catch(JSONException e) {
            e.printStackTrace();
            _errMsg = e.getMessage();
            Log.e("HttpUtils parseJson ", _errMsg);
        }

        return jArray;
    }

    public static JSONObject parseJson(String jString) {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(jString);
        } catch(JSONException e) {
            e.printStackTrace();
            _errMsg = e.getMessage();
            Log.e("HttpUtils parseJson ", _errMsg);
        }

        return jObject;
    }

    /**
     * Sends pnames and pvalues as a form body, paired by index. Only the values are URL-encoded as
     * UTF-8, so {"a","b"} with {"x y","1"} becomes "a=x+y&b=1". pvalues must be at least as long
     * as pnames. Returns the response stream, or null on any failure.
     */
    public static InputStream openPostURL(String urlString, String[] pnames, String[] pvalues) {
        InputStream ins = null;

        OutputStream outs = null;
        StringBuffer query = new StringBuffer();
        HttpURLConnection conn = null;

        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection)url.openConnection();
            if(conn == null) {
                _errMsg = "Connection fail!";
                Log.e("HttpUtils openPostURL ", _errMsg);
                return ins;
            }

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setReadTimeout(CONNECTION_TIMEOUT);

            for(int i = 0; i < pnames.length; i++) {
                if(i != 0) query.append("&");

                query.append(pnames[i]); query.append("=");
                query.append(URLEncoder.encode(pvalues[i], "UTF-8"));
            }

            // The body has to be written before getInputStream, which completes the request and
            // returns the response.
            outs = conn.getOutputStream();
            outs.write(query.toString().getBytes("UTF-8"));

            ins = conn.getInputStream();

        } catch(Exception e) {
            e.printStackTrace();
            _errMsg = "Connection fail! " + e.getMessage();
            Log.e("HttpUtils openPostURL exception", _errMsg);
            // The connection is disconnected only on failure; on success it stays open for the
            // caller to read ins.
            if(conn != null) conn.disconnect();
        } finally {
            // If the failure came before the output stream opened, outs is null and the exception
            // from close is swallowed.
            try { outs.close(); } catch(Exception e) {}
        }

        return ins;
    }

    /**
     * Uses the connection's default method, a GET for HTTP URLs. Returns null on failure, without
     * disconnecting.
     */
    public static InputStream openGetURL(String urlString) {
        InputStream ins = null;
        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            if(conn == null) {
                _errMsg = "Connection fail!";
                Log.e("HttpUtils openGetURL ", _errMsg);
                return ins;
            }

            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setReadTimeout(CONNECTION_TIMEOUT);

            ins = conn.getInputStream();
        } catch(Exception e) {
            e.printStackTrace();
            _errMsg = "Connection fail! " + e.getMessage();
            Log.e("HttpUtils openGetURL exception", _errMsg);
        }

        return ins;
    }

    /**
     * isNull is true both for a missing key and for a JSON null, and both give null. defvalue is
     * returned only when an exception is thrown, for example when jobject is null.
     */
    static String getJsonString(JSONObject jobject, String kname, String defvalue) {
        String jstring;
        try {
            if(jobject.isNull(kname))
                jstring = null;
            else
                jstring = jobject.getString(kname);
        } catch(Exception e) {
            jstring = defvalue;
            e.printStackTrace();
            _errMsg = e.getMessage();
            Log.e("HttpUtils getJsonString ", _errMsg);
        }

        return jstring;
    }
}
