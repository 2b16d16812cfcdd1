/*
 * Reads a user profile response with Gson's streaming JsonReader into a UserJsonObject, which
 * castToUser then converts into the User model. Only the top-level "result" object is read. Within
 * it, named members fill the user id, name, category and topic preferences, subscriptions, device
 * info, external id and paid flag. Location and notification members and unknown keys are consumed
 * without being stored. The reader lives in a static field that each call reassigns and then
 * closes in a finally block. Empty input yields null, while a parse error is logged and a User is
 * still built from the fields read before the failure.
 */
package com.ixrovex.tdv.kcpq.jsonparser;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixrovex.tdv.kcpq.json.CategoryPreferenceJsonObject;
import com.ixrovex.tdv.kcpq.json.DeviceInfoJsonObject;
import com.ixrovex.tdv.kcpq.json.SubscriptionJsonObject;
import com.ixrovex.tdv.kcpq.json.TopicPreferenceJsonObject;
import com.ixrovex.tdv.kcpq.json.UserJsonObject;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.utils.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class UserJsonParser {

    private static final String TAG = "[TDV]UserParser";
    /**
     * Static, so it is shared by every call. Each call overwrites it before reading, and the
     * finally block closes whatever reader the field holds at that moment.
     */
    static JsonReader reader;


    /**
     * For example,
     * {"result":{"userId":{"id":"u1"},"userName":"N","paidSubscriber":true},"sequenceToken":"s"}
     * gives userId "u1", userName "N" and paidSubscriber true, and the sequenceToken is skipped.
     * Keys under "result" are matched case-sensitively, while keys inside nested objects use
     * equalsIgnoreCase.
     */
    public static User parseUserJson(String jsonString) {

        User user;
        UserJsonObject userJson = new UserJsonObject();

        if (StringUtils.isEmpty(jsonString)) {
            Log.e(TAG, "parse json error, string is empty!");
            user = null;
        } else {
            try {
                reader = new JsonReader(new StringReader(jsonString));
                reader.beginObject();

                while (reader.hasNext()) {

                    String tagName = reader.nextName();
                    if (tagName.equals("result")) {

                        reader.beginObject();
                        while (reader.hasNext()) {

                            String resultItem = reader.nextName();

                            // The user id is not a plain string: it sits in the "id" member of a
                            // nested object. A null "userId" fails the peek check and is consumed
                            // by the final skipValue.
                            if ("userId".equals(resultItem) && reader.peek() != JsonToken.NULL) {

                                reader.beginObject();
                                while (reader.hasNext()) {

                                    String userIdItem = reader.nextName();
                                    if ("id".equalsIgnoreCase(userIdItem) && reader.peek() != JsonToken.NULL)
                                        userJson.userId = reader.nextString();
                                    else
                                        reader.skipValue();
                                }

                                reader.endObject();

                            } else if ("userName".equals(resultItem) && reader.peek() != JsonToken.NULL) {

                                userJson.userName = reader.nextString();
                            } else if ("homeLocation".equals(resultItem) && reader.peek() != JsonToken.NULL) {

                                // The location object is entered and its members consumed one by
                                // one, so none of its content reaches userJson.
                                reader.beginObject();

                                // skipValue also consumes the member names
                                while (reader.hasNext()) {

                                    reader.skipValue();
                                }

                                reader.endObject();

                            } else if ("workLocation".equals(resultItem) && reader.peek() != JsonToken.NULL) {

                                // Uses the same consume-everything loop as homeLocation, and keeps
                                // nothing.
                                reader.beginObject();

                                while (reader.hasNext()) {

                                    reader.skipValue();

                                }
                                reader.endObject();

                            } else if ("categoryPreferences".equals(resultItem) && reader.peek() != JsonToken.NULL) {

                                // Each array element becomes one CategoryPreferenceJsonObject. The
                                // list is stored on userJson only after the array closes, so an
                                // error inside it leaves the field unset.
                                List<CategoryPreferenceJsonObject> categoryPreferencesList = new ArrayList<>();

                                reader.beginArray();
                                while (reader.hasNext()) {
                                    CategoryPreferenceJsonObject categoryPreference = new CategoryPreferenceJsonObject();

                                    reader.beginObject();
                                    while (reader.hasNext()) {

                                        String categoryPreferencesItem = reader.nextName();
                                        if ("categoryId".equalsIgnoreCase(categoryPreferencesItem) && reader.peek() != JsonToken.NULL) {

                                            categoryPreference.categoryId = "wait for categoryId";
                                            reader.skipValue();
                                        } else if ("categoryName".equalsIgnoreCase(categoryPreferencesItem) && reader.peek() != JsonToken.NULL) {

                                            categoryPreference.categoryName = reader.nextString();
                                        } else if ("categoryScore".equalsIgnoreCase(categoryPreferencesItem) && reader.peek() != JsonToken.NULL) {

                                            // nextDouble accepts a number or a numeric string. Any
                                            // other token throws, which ends the whole parse
                                            // through the catch below.
                                            categoryPreference.categoryScore = reader.nextDouble();

                                        } else {

                                            reader.skipValue();
                                        }
                                    }

                                    // The entry is added before endObject is checked, but the list
                                    // itself only reaches userJson after endArray at the end of
                                    // the loop.
                                    categoryPreferencesList.add(categoryPreference);
                                    reader.endObject();

                                }
                                reader.endArray();
                                userJson.categoryPreferencesJsonObjectList = categoryPreferencesList;

                            } else if ("topicPreferences".equals(resultItem) && reader.peek() != JsonToken.NULL) {

                                // Topic preferences carry id, name, score and category. Any other
                                // key in an element is skipped, and a null value leaves that field
                                // at its default.
                                List<TopicPreferenceJsonObject> topicPreferencesList = new ArrayList<>();
                                reader.beginArray();
                                while (reader.hasNext()) {

                                    TopicPreferenceJsonObject topicPreferenceJsonObject = new TopicPreferenceJsonObject();

                                    reader.beginObject();
                                    while (reader.hasNext()) {

                                        String topicPreferenceJsonItem = reader.nextName();
                                        if ("topicId".equalsIgnoreCase(topicPreferenceJsonItem) && reader.peek() != JsonToken.NULL) {

                                            topicPreferenceJsonObject.topicId = reader.nextString();
                                        } else if ("topicName".equalsIgnoreCase(topicPreferenceJsonItem) && reader.peek() != JsonToken.NULL) {

                                            topicPreferenceJsonObject.topicName = reader.nextString();
                                        } else if ("prefScore".equalsIgnoreCase(topicPreferenceJsonItem) && reader.peek() != JsonToken.NULL) {

                                            // As with categoryScore, a non-numeric value throws
                                            // and stops parsing of everything after it.
                                            topicPreferenceJsonObject.prefScore = reader.nextDouble();

                                        } else if ("categoryName".equalsIgnoreCase(topicPreferenceJsonItem) && reader.peek() != JsonToken.NULL) {

                                            topicPreferenceJsonObject.categoryName = reader.nextString();


                                        } else {

                                            reader.skipValue();
                                        }
                                    }

                                    topicPreferencesList.add(topicPreferenceJsonObject);
                                    reader.endObject();
                                }

                                reader.endArray();

                                userJson.topicPreferenceJsonObjectList = topicPreferencesList;

                            } else if ("subscriptions".equals(resultItem) && reader.peek() != JsonToken.NULL) {

                                List<SubscriptionJsonObject> subscriptionList = new ArrayList<>();

                                reader.beginArray();
                                while (reader.hasNext()) {

                                    SubscriptionJsonObject subscriptionJsonObject = new SubscriptionJsonObject();

                                    reader.beginObject();
                                    while (reader.hasNext()) {

                                        String subscriptionItem = reader.nextName();

                                        // Logs every subscription member name at info level,
                                        // including the keys that end up skipped.
                                        Log.i(TAG, "SUB ITEMS = " + subscriptionItem);

                                        if ("publisherName".equalsIgnoreCase(subscriptionItem) && reader.peek() != JsonToken.NULL) {

                                            subscriptionJsonObject.publisherName = reader.nextString();
                                        } else if ("publisherCode".equalsIgnoreCase(subscriptionItem) && reader.peek() != JsonToken.NULL) {

                                            subscriptionJsonObject.publisherCode = reader.nextString();
                                        } else if ("paid".equalsIgnoreCase(subscriptionItem) && reader.peek() != JsonToken.NULL) {

                                            // nextBoolean needs a bare true or false. A quoted
                                            // "true" throws IllegalStateException, and parsing
                                            // stops there.
                                            subscriptionJsonObject.paid = reader.nextBoolean();
                                        } else {

                                            reader.skipValue();
                                        }
                                    }

                                    subscriptionList.add(subscriptionJsonObject);
                                    reader.endObject();
                                }

                                reader.endArray();

                                userJson.subscriptionJsonObjectList = subscriptionList;

                            } else if ("deviceInfo".equals(resultItem) && reader.peek() != JsonToken.NULL) {

                                // Built only when "deviceInfo" is a non-null object, and assigned
                                // after its closing brace is read.
                                DeviceInfoJsonObject deviceInfoJsonObject = new DeviceInfoJsonObject();

                                reader.beginObject();
                                while (reader.hasNext()) {

                                    String deviceInfoItem = reader.nextName();

                                    if ("deviceId".equalsIgnoreCase(deviceInfoItem) && reader.peek() != JsonToken.NULL) {

                                        deviceInfoJsonObject.deviceId = reader.nextString();

                                    } else if ("osName".equalsIgnoreCase(deviceInfoItem) && reader.peek() != JsonToken.NULL) {

                                        deviceInfoJsonObject.osName = reader.nextString();
                                    } else if ("osVersion".equalsIgnoreCase(deviceInfoItem) && reader.peek() != JsonToken.NULL) {

                                        deviceInfoJsonObject.osVersion = reader.nextString();
                                    } else {

                                        reader.skipValue();
                                    }
                                }

                                reader.endObject();
                                userJson.deviceInfo = deviceInfoJsonObject;


                            } else if ("notificationPreference".equals(resultItem) && reader.peek() != JsonToken.NULL) {

                                // The whole notification value, of any shape, is consumed and
                                // discarded.
                                reader.skipValue();
                            } else if ("externalId".equals(resultItem) && reader.peek() != JsonToken.NULL) {

                                userJson.externalId = reader.nextString();
                            } else if ("paidSubscriber".equals(resultItem) && reader.peek() != JsonToken.NULL) {

                                // Like "paid", this needs a JSON boolean literal.
                                userJson.paidSubscriber = reader.nextBoolean();

                            } else {

                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                    } else if ("sequenceToken".equalsIgnoreCase(tagName) && reader.peek() != JsonToken.NULL) {

                        reader.skipValue();
                    } else {
                        reader.skipValue();
                    }

                }
                reader.endObject();
            } catch (Exception e) {

                Log.e(TAG, e.getLocalizedMessage());

            } finally {
                // Closing the JsonReader also closes the StringReader underneath it. An
                // IOException here is only printed.
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            // Runs on both the success and the error path, so a partial parse still produces a
            // User and not null.
            user = userJson.castToUser();
        }


        return user;

    }
}
