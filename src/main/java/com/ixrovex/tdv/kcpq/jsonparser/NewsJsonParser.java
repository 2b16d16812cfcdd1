/*
 * Turns news-service JSON text into the app's news model objects using Gson's streaming
 * JsonReader, reading token by token instead of binding to classes. Three static entry points
 * handle three payload shapes: a wrapper whose "result" array holds many articles, a wrapper whose
 * "result" is one article, and a bare article object. Each returns null only for empty input. Any
 * exception thrown while reading is caught and logged, and the caller gets whatever object was
 * built up to that point. Article member names are matched case-insensitively, JSON nulls leave a
 * field as NewsJsonObject sets it, and unknown members are skipped, so extra server fields do not
 * stop parsing.
 */
package com.ixrovex.tdv.kcpq.jsonparser;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixrovex.tdv.kcpq.json.NewsJsonObject;
import com.ixrovex.tdv.kcpq.json.NewsListJsonObject;
import com.ixrovex.tdv.kcpq.utils.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; each method works on its own locals and a fresh JsonReader, and only
 * the TAG field is shared among them.
 */
public class NewsJsonParser {

    /**
     * Tag passed to android.util.Log for every error these parsers report.
     */
    private static String TAG = "[TDV]NewsJsonParser";

    /**
     * Parses a news list response: an object with a "sequenceToken" string and a
     * "result" array of news objects.
     * Returns null if the string is empty.
     */
    public static NewsListJsonObject parseNewsJson(String jsonString) {
        // Stays null only on the empty-input path; every other path returns a non-null wrapper,
        // which may be only partly filled.
        NewsListJsonObject newsListJsonObject = null;
        if (StringUtils.isEmpty(jsonString)) {
            Log.e(TAG, "parse json error, string is empty!");
            newsListJsonObject = null;
        } else {
            // Created before any reading, so a literal JSON null or a failure part-way through
            // still gives the caller an object instead of null.
            newsListJsonObject = new NewsListJsonObject();
            try {
                JsonReader reader = new JsonReader(new StringReader(jsonString));
                // A document that is just the null literal returns the fresh wrapper without this
                // method setting any of its fields.
                if (reader.peek() == JsonToken.NULL) {
                    return newsListJsonObject;
                }

                // From here the top level must be an object; an array or scalar makes beginObject
                // throw, and control goes to the catch below.
                reader.beginObject();

                // Walks top-level members in document order; a repeated key is handled again, so
                // the later sequenceToken or result value replaces the earlier one.
                while (reader.hasNext()) {
                    String newsNameCase = reader.nextName();

                    // sequenceToken is matched ignoring case, but the result check below uses
                    // equals, so a key spelled "Result" or "RESULT" falls through to skipValue and
                    // yields no article list.
                    if ("sequenceToken".equalsIgnoreCase(newsNameCase)) {
                        // sequence token
                        if (reader.peek() == JsonToken.NULL) {
                            // skipValue consumes the null so the next hasNext and nextName see the
                            // following member; sequenceToken keeps whatever value it had.
                            reader.skipValue();
                            continue;
                        }
                        // nextString also accepts a number token and returns its text, so a
                        // numeric token is stored as a string.
                        newsListJsonObject.sequenceToken = reader.nextString();
                    } else if (newsNameCase.equals("result")) {
                        // result string
                        List<NewsJsonObject> newsJsonObjectList = new ArrayList<NewsJsonObject>();

                        // The value must be an array; any other token makes beginArray throw into
                        // the catch.
                        reader.beginArray();

                        while (reader.hasNext()) {
                            // A fresh article per array element, created before the null check so
                            // that even a null element contributes an entry.
                            NewsJsonObject newsJsonObject = new NewsJsonObject();
                            if (reader.peek() == JsonToken.NULL) {
                                // if null value, skip it
                                reader.skipValue();
                                // A null element still adds an article with no fields set, keeping
                                // list positions equal to array positions. Example: [null,
                                // {"id":"7"}] gives two entries, the first empty and the second
                                // with id "7".
                                newsJsonObjectList.add(newsJsonObject);
                                continue;
                            }

                            // start read json object from result list
                            reader.beginObject();

                            // parse json items in result list
                            while (reader.hasNext()) {

                                // Each branch below reads the value for its key and then
                                // continues; the continue is required because falling through
                                // would reach the trailing skipValue, which would consume the next
                                // member and misalign the reader.
                                String newsJsonItem = reader.nextName();

                                if ("id".equalsIgnoreCase(newsJsonItem)) {
                                    // Same pattern for every field: a JSON null is consumed and
                                    // skipped, leaving the field at whatever NewsJsonObject
                                    // initialises it to, and a repeated key overwrites the earlier
                                    // value.
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.id = reader.nextString();
                                    continue;
                                }
                                if ("headline".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.headline = reader.nextString();
                                    continue;
                                }
                                if ("summary".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.summary = reader.nextString();
                                    continue;
                                }
                                if ("headlineAudioLink".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.headlineAudioLink = reader.nextString();
                                    continue;
                                }
                                // This key differs from headlineAudioLink only by its suffix;
                                // equalsIgnoreCase needs the whole name to match, so neither
                                // branch captures the other's key.
                                if ("headlineAudioLink_r".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.headlineAudioLink_r = reader.nextString();
                                    continue;
                                }
                                if ("summaryAudioLink".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.summaryAudioLink = reader.nextString();
                                    continue;
                                }
                                if ("topicThumbnail".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.topicThumbnail = reader.nextString();
                                    continue;
                                }
                                // A null photos value is skipped; otherwise the value must be an
                                // array, or beginArray throws and the whole parse ends in the
                                // catch.
                                if ("photos".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }

                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        // Each element is read with nextString, which accepts
                                        // string or number tokens; a null, boolean, object or
                                        // nested array element throws and ends the whole parse in
                                        // the catch.
                                        String photosString = reader.nextString();
                                        // String.replace swaps every occurrence of "orig" anywhere
                                        // in the value, not only a path segment. Example:
                                        // "img/orig/a.jpg" becomes "img/600X378/a.jpg".
                                        photosString = photosString.replace("orig", "600X378");
                                        // The list is appended to, never reset, so a repeated
                                        // photos key in one article adds to the same list; this
                                        // relies on NewsJsonObject providing a non-null photos
                                        // list.
                                        newsJsonObject.photos.add(photosString);
                                    }
                                    // Consumes the closing bracket so the next hasNext inspects
                                    // the following member name.
                                    reader.endArray();
                                    continue;
                                }
                                if ("author".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.author = reader.nextString();
                                    continue;
                                }
                                if ("affiliate".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.affiliate = reader.nextString();
                                    continue;
                                }
                                if ("affiliateCode".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.affiliateCode = reader.nextString();
                                    continue;
                                }
                                // Stored as the raw text from the JSON with no date parsing; a
                                // numeric timestamp becomes its digit string through nextString.
                                if ("publishTime".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.publishTime = reader.nextString();
                                    continue;
                                }
                                if ("authorPic".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.authorPic = reader.nextString();
                                    continue;
                                }
                                if ("content".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.content = reader.nextString();
                                    continue;
                                }
                                // Read like photos but with no URL rewrite; entries are appended
                                // to the topics list that NewsJsonObject provides, and they
                                // accumulate if the key repeats.
                                if ("topics".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    reader.beginArray();
                                    while(reader.hasNext()) {
                                        newsJsonObject.topics.add(reader.nextString());
                                    }
                                    reader.endArray();
                                    continue;
                                }
                                if ("displayCategory".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.displayCategory = reader.nextString();
                                    continue;
                                }
                                if ("displayCategoryId".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.displayCategoryId = reader.nextString();
                                    continue;
                                }
                                if ("source".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.source = reader.nextString();
                                    continue;
                                }
                                // nextBoolean needs a bare JSON true or false; a quoted "true" or
                                // a number throws, so the remaining fields and articles are not
                                // read and the catch takes over.
                                if ("hasDuplicateArticles".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.hasDuplicateArticles = reader.nextBoolean();
                                    continue;
                                }
                                if ("hasRelatedArticles".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.hasRelatedArticles = reader.nextBoolean();
                                    continue;
                                }
                                if ("sourceUrl".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.sourceUrl = reader.nextString();
                                    continue;
                                }
                                if ("landingPageLink".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.landingPageLink = reader.nextString();
                                    continue;
                                }
                                if ("hasCombinedAudio".equalsIgnoreCase(newsJsonItem)) {
                                    if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                    newsJsonObject.hasCombinedAudio = reader.nextBoolean();
                                    continue;
                                }
                                // skip
                                reader.skipValue();
                            }  // reader end object

                            // add single news object to list
                            newsJsonObjectList.add(newsJsonObject);

                            // Reached only once the inner loop has drained every member; the
                            // article is already in the list above, but endObject must still
                            // consume the closing brace before the next array element can be read.
                            reader.endObject();
                        }

                        // end result list
                        reader.endArray();
                        // Assigned only after the closing bracket is consumed, so an exception
                        // anywhere inside the array means this call never sets newsJsonObjectList,
                        // even for articles already read.
                        newsListJsonObject.newsJsonObjectList = newsJsonObjectList;
                    } else {
                        // Unknown top-level members, including whole nested objects or arrays, are
                        // consumed in one call so the reader lands on the next name.
                        reader.skipValue();
                    }
                }

                // end json data
                reader.endObject();

            }catch (Exception e) {
                // The exception is logged and not rethrown; the wrapper built so far is still
                // returned, so a null check cannot tell a partial parse from a full one.
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
        return newsListJsonObject;
    }



    /**
     * Parses a single news article response whose "result" field holds one news object.
     * Returns null if the string is empty.
     */
    public static NewsJsonObject parseNewsArticleJson(String newsArticleJsonString) {
        // Stays null only for empty input; every other path returns an article, possibly with few
        // or no fields set.
        NewsJsonObject newsJsonObject = null;

        if (StringUtils.isEmpty(newsArticleJsonString)) {
            Log.e(TAG, "parse newsArticleJsonString error, string is empty!");
            newsJsonObject = null;
        } else {
            // Created up front so a null document, a null result or a failure mid-parse still
            // returns an article object.
            newsJsonObject = new NewsJsonObject();
            try {
                JsonReader reader = new JsonReader(new StringReader(newsArticleJsonString));

                // A document that is just the null literal returns the article without setting any
                // fields.
                if (reader.peek() == JsonToken.NULL) {
                    return newsJsonObject;
                }

                reader.beginObject();
                // Top-level members are walked in order; if result appears twice, scalar fields
                // are overwritten by the later one while photos and topics collect entries from
                // both.
                while (reader.hasNext()) {
                    String nameResult = reader.nextName();
                    // Matched with equals, so only the exact lowercase key is parsed; any other
                    // spelling goes to skipValue below.
                    if (nameResult.equals("result")) {
                        // A null result leaves the article with no fields set and moves on to the
                        // next top-level member.
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }

                        // The result value must be a single object here, not an array; anything
                        // else throws into the catch.
                        reader.beginObject();

                        while (reader.hasNext()) {
                            String newsNodeCase = reader.nextName();

                            // Same field set and same null handling as in parseNewsJson; a field
                            // added to one parser is read by the other only if it is added there
                            // too.
                            if ("id".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.id = reader.nextString();
                                continue;
                            }
                            if ("headline".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.headline = reader.nextString();
                                continue;
                            }
                            if ("summary".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.summary = reader.nextString();
                                continue;
                            }
                            if ("headlineAudioLink".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.headlineAudioLink = reader.nextString();
                                continue;
                            }
                            if ("headlineAudioLink_r".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.headlineAudioLink_r = reader.nextString();
                                continue;
                            }
                            if ("summaryAudioLink".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.summaryAudioLink = reader.nextString();
                                continue;
                            }
                            if ("topicThumbnail".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.topicThumbnail = reader.nextString();
                                continue;
                            }
                            if ("photos".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    String photosString = reader.nextString();
                                    // Applies the same "orig" to "600X378" replacement as the list
                                    // parser, so an article read here carries the same photo URLs
                                    // as its copy in a news list.
                                    photosString = photosString.replace("orig", "600X378");
                                    newsJsonObject.photos.add(photosString);
                                }
                                reader.endArray();
                                continue;
                            }
                            if ("author".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.author = reader.nextString();
                                continue;
                            }
                            if ("affiliate".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.affiliate = reader.nextString();
                                continue;
                            }
                            if ("affiliateCode".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.affiliateCode = reader.nextString();
                                continue;
                            }
                            if ("publishTime".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.publishTime = reader.nextString();
                                continue;
                            }
                            if ("authorPic".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.authorPic = reader.nextString();
                                continue;
                            }
                            if ("content".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.content = reader.nextString();
                                continue;
                            }
                            if ("topics".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                reader.beginArray();
                                while(reader.hasNext()) {
                                    newsJsonObject.topics.add(reader.nextString());
                                }
                                reader.endArray();
                                continue;
                            }
                            if ("displayCategory".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.displayCategory = reader.nextString();
                                continue;
                            }
                            if ("displayCategoryId".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.displayCategoryId = reader.nextString();
                                continue;
                            }
                            if ("source".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.source = reader.nextString();
                                continue;
                            }
                            if ("hasDuplicateArticles".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.hasDuplicateArticles = reader.nextBoolean();
                                continue;
                            }
                            if ("hasRelatedArticles".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.hasRelatedArticles = reader.nextBoolean();
                                continue;
                            }
                            if ("sourceUrl".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.sourceUrl = reader.nextString();
                                continue;
                            }
                            if ("landingPageLink".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.landingPageLink = reader.nextString();
                                continue;
                            }
                            if ("hasCombinedAudio".equalsIgnoreCase(newsNodeCase)) {
                                if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                                newsJsonObject.hasCombinedAudio = reader.nextBoolean();
                                continue;
                            }

                            // Unknown members of the result object are consumed whole, nested
                            // values included, so the loop stays aligned on names.
                            reader.skipValue();
                        }

                        // Closes the result object so the outer loop can read any remaining
                        // top-level members.
                        reader.endObject();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (Exception e) {
                // Logged and not rethrown; fields read before the failure stay set on the returned
                // article.
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
        return newsJsonObject;
    }

    /**
     * Parse Sponsored article json string.
     * The string is a single news object at the top level, which may also
     * carry a "hasTakeoverImage" flag.
     * Returns null if the string is empty.
     */
    public static NewsJsonObject parseSponsoredArticleJson(String sponsoredArticleJsonString){
        // Stays null only for empty input; otherwise an article is returned even if parsing fails
        // at once.
        NewsJsonObject newsJsonObject = null;

        if (StringUtils.isEmpty(sponsoredArticleJsonString)) {
            Log.e(TAG, "parse sponsoredArticleJsonString error, string is empty!");
            newsJsonObject = null;
        } else {
            newsJsonObject = new NewsJsonObject();
            try {
                // The top level must be the article object itself, with no result wrapper; there
                // is no null check, so a bare null or any non-object token makes beginObject throw
                // and the article is returned with no fields set.
                JsonReader reader = new JsonReader(new StringReader(sponsoredArticleJsonString));

                reader.beginObject();

                while (reader.hasNext()) {
                    String newsNameCase = reader.nextName();

                    // parse json items
                    if ("id".equalsIgnoreCase(newsNameCase)) {
                        // Same per-field rule as the other parsers: a JSON null is skipped and the
                        // field keeps its NewsJsonObject value.
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.id = reader.nextString();
                        continue;
                    }
                    if ("headline".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.headline = reader.nextString();
                        continue;
                    }
                    if ("summary".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.summary = reader.nextString();
                        continue;
                    }
                    if ("headlineAudioLink".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.headlineAudioLink = reader.nextString();
                        continue;
                    }
                    if ("headlineAudioLink_r".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.headlineAudioLink_r = reader.nextString();
                        continue;
                    }
                    if ("summaryAudioLink".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.summaryAudioLink = reader.nextString();
                        continue;
                    }
                    if ("topicThumbnail".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.topicThumbnail = reader.nextString();
                        continue;
                    }
                    if ("photos".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }

                        reader.beginArray();
                        while (reader.hasNext()) {
                            // Unlike the other two parsers, photo URLs are stored exactly as
                            // given, with no "orig" to "600X378" replacement.
                            String photosString = reader.nextString();
                            newsJsonObject.photos.add(photosString);
                        }
                        reader.endArray();
                        continue;
                    }
                    if ("author".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.author = reader.nextString();
                        continue;
                    }
                    if ("affiliate".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.affiliate = reader.nextString();
                        continue;
                    }
                    if ("affiliateCode".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.affiliateCode = reader.nextString();
                        continue;
                    }
                    if ("publishTime".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.publishTime = reader.nextString();
                        continue;
                    }
                    if ("authorPic".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.authorPic = reader.nextString();
                        continue;
                    }
                    if ("content".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.content = reader.nextString();
                        continue;
                    }
                    if ("topics".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        reader.beginArray();
                        while(reader.hasNext()) {
                            newsJsonObject.topics.add(reader.nextString());
                        }
                        reader.endArray();
                        continue;
                    }
                    if ("displayCategory".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.displayCategory = reader.nextString();
                        continue;
                    }
                    if ("displayCategoryId".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.displayCategoryId = reader.nextString();
                        continue;
                    }
                    if ("source".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.source = reader.nextString();
                        continue;
                    }
                    if ("hasDuplicateArticles".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.hasDuplicateArticles = reader.nextBoolean();
                        continue;
                    }
                    if ("hasRelatedArticles".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.hasRelatedArticles = reader.nextBoolean();
                        continue;
                    }
                    if ("sourceUrl".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.sourceUrl = reader.nextString();
                        continue;
                    }
                    if ("landingPageLink".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.landingPageLink = reader.nextString();
                        continue;
                    }
                    if ("hasCombinedAudio".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.hasCombinedAudio = reader.nextBoolean();
                        continue;
                    }
                    // Only this parser reads hasTakeoverImage; in the other two parsers the key
                    // falls through to skipValue. Like the other flags it must be a bare JSON
                    // boolean.
                    if("hasTakeoverImage".equalsIgnoreCase(newsNameCase)) {
                        if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
                        newsJsonObject.hasTakeoverImage = reader.nextBoolean();
                        continue;
                    }
                    // skip
                    reader.skipValue();
                }  // reader end object

                // end json data
                reader.endObject();
                // Runs only after a complete, successful read; an exception jumps past it to the
                // catch.
                reader.close();

            }catch (Exception e) {
                // Logged and not rethrown; the caller gets the article with whatever fields were
                // read before the failure.
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
        return newsJsonObject;
    }
}
