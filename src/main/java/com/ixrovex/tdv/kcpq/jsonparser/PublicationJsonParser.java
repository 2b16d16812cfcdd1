/*
 * Reads a suggested-publications response with Gson's streaming JsonReader and turns each object
 * in its "result" array into a SubscriptionJsonObject holding a publisher name and code. Unknown
 * keys are skipped, and exceptions are logged rather than thrown.
 */
package com.ixrovex.tdv.kcpq.jsonparser;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixrovex.tdv.kcpq.json.SubscriptionJsonObject;
import com.ixrovex.tdv.kcpq.utils.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class PublicationJsonParser {

    private static final String TAG = "[TDV]PublicationJsonParser";

    /**
     * Parses a suggested publications response whose "result" field is an array of
     * objects with "publisherName" and "publisherCode".
     * Returns null if the string is empty.
     */
    public static List<SubscriptionJsonObject> parseSuggestedPublication(String jsonString) {
        // Starts as an empty list: empty input turns it into null, and a missing result or a
        // failure inside the array leaves it empty.
        List<SubscriptionJsonObject> allSuggestedPublications = new ArrayList<SubscriptionJsonObject>();
        if (StringUtils.isEmpty(jsonString)) {

            Log.e(TAG, "parse publication json error, string is empty!");
            allSuggestedPublications = null;

        } else {

            try {

                JsonReader reader = new JsonReader(new StringReader(jsonString));

                reader.beginObject();
                while (reader.hasNext()) {
                    String nameResult = reader.nextName();

                    // Exact-case match; if result repeats, the later array replaces the earlier
                    // one.
                    if (nameResult.equals("result")) {
                        // parse publication
                        List<SubscriptionJsonObject> publicationJsonObjectList = new ArrayList<SubscriptionJsonObject>();
                        reader.beginArray();
                        while (reader.hasNext()) {
                            SubscriptionJsonObject publicationJsonObject = new SubscriptionJsonObject();

                            // Each element must be an object; a null element makes beginObject
                            // throw, and control goes to the catch.
                            reader.beginObject();

                            while (reader.hasNext()) {
                                String newsJsonItem = reader.nextName();

                                if ("publisherName".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    publicationJsonObject.publisherName = reader.nextString();
                                    continue;
                                }
                                if ("publisherCode".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    publicationJsonObject.publisherCode = reader.nextString();
                                    continue;
                                }

                                // skip
                                reader.skipValue();
                            }  // reader end object

                            // add single publication object to list
                            publicationJsonObjectList.add(publicationJsonObject);

                            reader.endObject();
                        }
                        // end result list
                        reader.endArray();

                        // Set only after the whole array is read. Example: if the third element
                        // fails, the catch returns the initial empty list, not the first two
                        // entries.
                        allSuggestedPublications = publicationJsonObjectList;
                    } else {
                        reader.skipValue();
                    }

                }

                // end json data
                reader.endObject();
            } catch (Exception e) {
                // Logged and not rethrown; the list as last assigned is returned.
                Log.e(TAG, e.getLocalizedMessage());
            }

        }
        return allSuggestedPublications;
    }
}
