package com.ixrovex.tdv.kcpq.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.kcpq.tools.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Requests a listener ID in the background and stores the result in shared preferences under
 * "listenerId".
 */
public class CreateListenerId extends AsyncTask<Void, Void, String> {

	public CreateListenerId(Context context) {
		this.context = context;
		listenerIdUrlBuilder = new StringBuilder(
				"http://Lt300.tritondigital.com/lt_mobile/1.0/create_listenerid/YOUR_APP_ID");

	}

	private StringBuilder listenerIdUrlBuilder;
	private Context context;
	private String listenerId;
	private static final String TAG = CreateListenerId.class.getSimpleName();

	@Override
	protected String doInBackground(Void... params) {
		/*We get the input stream from the triton server
		with the request for create listener id*/
		InputStream in = HttpUtils.openGetURL(listenerIdUrlBuilder.toString());
		String response = HttpUtils.getStringFromInput(in);
		InputSource is = new InputSource();
		// Only a non-empty response is parsed. Otherwise "" is returned, and onPostExecute still
		// stores it, replacing any earlier ID.
		if (!TextUtils.isEmpty(response)) {
			Log.d(TAG, "Response for create listener ID: " + response);
			is.setCharacterStream(new StringReader(response));
			listenerId = parseListenerId(is);
			Log.d(TAG, "ListenerId is: " + listenerId);
			return listenerId;
		} else
			return "";
	}

	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);
		//We store the value in the shared preferences
		SharedPreferences myPreferences = context.
				getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
		 
        SharedPreferences.Editor editor = myPreferences.edit(); 
        editor.putString("listenerId", result); 
        // commit() writes synchronously and returns only after the preferences are saved.
        editor.commit();
	}

	private String parseListenerId(InputSource is) {
		//get a factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Coalescing merges CDATA sections into adjacent text nodes. The ID itself is read from an
		// attribute.
		dbf.setCoalescing(true);
		// Refuse document type declarations so no external entities are resolved
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// An unsupported feature is only printed, and building the parser continues.
			e.printStackTrace();
		}
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = null;
		Document dom = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		try {
			// Build the DOM using the factory.
			dom = db.parse(is);
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		// A response that does not parse gives "", as an empty response does.
		if (dom == null) {
			return "";
		}

		// get a node list by tag in there and process the payload
		Element docEle = dom.getDocumentElement();
		Log.d(TAG, "Root element: " + docEle.getTagName());

		// Takes the listenerId attribute of the first listener element anywhere under the root.
		// For example, <r><listener listenerId="abc"/></r> yields "abc"; without either, "".
		NodeList listenerNodes = docEle.getElementsByTagName("listener");
		Node listenerNode = listenerNodes.item(0);
		if (listenerNode == null) {
			return "";
		}
		NamedNodeMap namedNodeMap = listenerNode.getAttributes();
		Node listenerIdNode = namedNodeMap.getNamedItem("listenerId");
		
		

		return listenerIdNode == null ? "" : listenerIdNode.getNodeValue();

	}

}
