/*
 * Turns topic JSON responses into TopicPreferenceListJsonObject values using Gson's streaming
 * JsonReader, which reads tokens in order without building a tree. Both methods look for a
 * top-level "result" member and skip every other member. Inside each topic object, the "t" string
 * goes to topicName, "c" goes to categoryName, and all other keys are ignored. Input that
 * StringUtils.isEmpty reports empty returns null. Malformed input is logged, and whatever was
 * built before the error is returned. No state is kept between calls.
 */
package com.ixrovex.tdv.kcpq.jsonparser;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixrovex.tdv.kcpq.json.TopicPreferenceJsonObject;
import com.ixrovex.tdv.kcpq.json.TopicPreferenceListJsonObject;
import com.ixrovex.tdv.kcpq.utils.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class TopicsJsonParser {

    private static final String TAG = "[TDV]TopicsJsonParser";

    /**
     * Expects a shape like {"result":[{"t":"A","c":"B","x":1}]}, which yields one topic with
     * topicName "A" and categoryName "B"; the "x" member is skipped. If "result" is absent, the
     * returned object's topicsList is never assigned by this method.
     */
    public static TopicPreferenceListJsonObject parseSuggestedTopics(String jsonString) {

        TopicPreferenceListJsonObject allTopics = new TopicPreferenceListJsonObject();

        if (StringUtils.isEmpty(jsonString)) {
            Log.e(TAG, "parse topics json error, string is empty!");
            allTopics = null;
        } else {
            try {
                JsonReader reader = new JsonReader(new StringReader(jsonString));
                reader.beginObject();
                while (reader.hasNext()) {
                    String tagName = reader.nextName();
                    // "result" is matched case-sensitively, while the per-topic keys below are
                    // matched with equalsIgnoreCase, so "T" also counts as "t".
                    if (tagName.equals("result")) {
                        // The list is attached to allTopics only after endArray succeeds. An error
                        // partway through the array therefore leaves topicsList unassigned rather
                        // than half-filled.
                        List<TopicPreferenceJsonObject> topicsJsonObjectList = new ArrayList<>();
                        reader.beginArray();
                        while (reader.hasNext()) {
                            TopicPreferenceJsonObject topicsJsonObject = new TopicPreferenceJsonObject();
                            reader.beginObject();
                            while (reader.hasNext()) {
                                String newsJsonItem = reader.nextName();
                                // A JSON null fails the peek check and falls to skipValue, which
                                // consumes the null and leaves the field at its default.
                                // nextString also accepts a numeric token and returns its text.
                                if ("t".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                    topicsJsonObject.topicName = reader.nextString();
                                } else if ("c".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                    topicsJsonObject.categoryName = reader.nextString();
                                } else {
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                            // Every array element produces an entry, even an object that has
                            // neither "t" nor "c".
                            topicsJsonObjectList.add(topicsJsonObject);
                        }
                        reader.endArray();
                        allTopics.topicsList = topicsJsonObjectList;
                    } else {
                        // skipValue consumes the whole value of an unrecognised member, including
                        // any nested objects or arrays.
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
        return allTopics;
    }


    /**
     * Expects {"result":{"global":[...],"local":[...]}}. Each of the two keys becomes one list
     * entry whose type is set to the lowercase word, whatever case the key had. Entries follow the
     * key order in the document, so {"result":{"local":[],"global":[]}} gives [local, global]. A
     * repeated key adds a second entry.
     */
    public static List<TopicPreferenceListJsonObject> parseTrendingTopics(String jsonString) {

        List<TopicPreferenceListJsonObject> trendingTopics = new ArrayList<TopicPreferenceListJsonObject>();

        if (StringUtils.isEmpty(jsonString)) {
            Log.e(TAG, "parse trending topics json error, string is empty!");
            // Empty input returns null, not an empty list, so callers must tell these two cases
            // apart.
            trendingTopics = null;
        } else {
            try {
                JsonReader reader = new JsonReader(new StringReader(jsonString));
                reader.beginObject();
                while (reader.hasNext()) {
                    String tagName = reader.nextName();
                    if (tagName.equals("result")) {

                        reader.beginObject();
                        while (reader.hasNext()) {
                            String keyName = reader.nextName();
                            // Matched with equalsIgnoreCase, so "Global" or "GLOBAL" also lands
                            // here.
                            if ("global".equalsIgnoreCase(keyName)) {

                                TopicPreferenceListJsonObject allGlobalTopics = new TopicPreferenceListJsonObject();
                                allGlobalTopics.type = "global";
                                List<TopicPreferenceJsonObject> topicsJsonObjectList = new ArrayList<>();
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    TopicPreferenceJsonObject topicsJsonObject = new TopicPreferenceJsonObject();
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        String newsJsonItem = reader.nextName();
                                        if ("t".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            topicsJsonObject.topicName = reader.nextString();
                                        } else if ("c".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            topicsJsonObject.categoryName = reader.nextString();
                                        } else {
                                            reader.skipValue();
                                        }
                                    }
                                    reader.endObject();
                                    topicsJsonObjectList.add(topicsJsonObject);
                                }
                                reader.endArray();
                                allGlobalTopics.topicsList = topicsJsonObjectList;
                                // A group is added to the result only after its whole array has
                                // been read. A failure inside the array drops that group but keeps
                                // earlier ones.
                                trendingTopics.add(allGlobalTopics);

                            } else if ("local".equalsIgnoreCase(keyName)) {

                                TopicPreferenceListJsonObject allLocalTopics = new TopicPreferenceListJsonObject();
                                allLocalTopics.type = "local";
                                List<TopicPreferenceJsonObject> topicsJsonObjectList = new ArrayList<>();
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    TopicPreferenceJsonObject topicsJsonObject = new TopicPreferenceJsonObject();
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        String newsJsonItem = reader.nextName();
                                        if ("t".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            topicsJsonObject.topicName = reader.nextString();
                                        } else if ("c".equalsIgnoreCase(newsJsonItem) && reader.peek() != JsonToken.NULL) {
                                            topicsJsonObject.categoryName = reader.nextString();
                                        } else {
                                            reader.skipValue();
                                        }
                                    }
                                    reader.endObject();
                                    topicsJsonObjectList.add(topicsJsonObject);
                                }
                                reader.endArray();
                                allLocalTopics.topicsList = topicsJsonObjectList;
                                trendingTopics.add(allLocalTopics);

                            } else {
                                // Keys under "result" other than global and local are skipped
                                // whole.
                                reader.skipValue();
                            }
                        }
                        reader.endObject();

                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
        return trendingTopics;
    }
}
