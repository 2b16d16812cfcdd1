/*
 * Base for requests whose JSON replies are read as a stream. fetchNews clears newsResult, sends a
 * GET built by HttpMethodHelper and passes the reply to makeResponse. On HTTP 200 with a body,
 * makeResponse unwraps gzip if declared, wraps the body in a UTF-8 reader and calls the subclass's
 * onResponse. A subclass that calls parseNewsResult there fills newsResult, which fetchNews then
 * returns; any failure leaves it null. Because the result travels through a field, one instance
 * must not run two fetches at once, which is why GetRelatedNewsRequest.onRequest is synchronized.
 */
package com.ixrovex.tdv.kcpq.httpclient;

import android.content.Context;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixrovex.tdv.kcpq.json.NewsJsonObject;
import com.ixrovex.tdv.kcpq.model.News;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Base of the requests that read their reply as a stream: makeResponse hands the body of an HTTP 200
 * reply to onResponse, and parseNews reads one story of it.
 */
public abstract class AbsRequest {

    /** The stories of the last reply that fetchNews read. */
    protected ArrayList<News> newsResult;

    abstract String getLogTag();

    /**
     * Only called for an HTTP 200 reply with a body. reader and in read the same stream, and
     * makeResponse closes the reader once this returns, so neither may be kept.
     */
    abstract void onResponse(Reader reader, InputStream in, String contentType, String contentEncoding,
                             long length, Header[] headers);

    void makeResponse(Context ctx, HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        // A non-200 status or a missing body is logged and returns without calling onResponse, so
        // newsResult stays null.
        if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
            Log.e(getLogTag(), "no body, status " + response.getStatusLine().getStatusCode());
            return;
        }
        String contentType = entity.getContentType() == null ? null : entity.getContentType().getValue();
        String contentEncoding = entity.getContentEncoding() == null ? null : entity.getContentEncoding().getValue();
        InputStream in = entity.getContent();
        // Only a gzip Content-Encoding is unwrapped; any other encoding reaches onResponse as raw
        // bytes.
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            in = new GZIPInputStream(in);
        }
        // Decoding is fixed to UTF-8, whatever charset the Content-Type names.
        Reader reader = new InputStreamReader(in, "UTF-8");
        try {
            onResponse(reader, in, contentType, contentEncoding, entity.getContentLength(), response.getAllHeaders());
        } finally {
            // Closing the reader also closes the gzip and entity streams it wraps.
            reader.close();
        }
    }

    /** GETs api with the parameter and returns the stories of its {"result": [...]} reply, null on failure. */
    ArrayList<News> fetchNews(Context ctx, String api, String parameter) {
        // Cleared first so that a failed call cannot return the stories of an earlier call.
        newsResult = null;
        try {
            // A new client is made per call; exceptions from building, sending or reading the
            // request are all caught below and only logged.
            makeResponse(ctx, new DefaultHttpClient().execute(HttpMethodHelper.getHttpGet(api, parameter)));
        } catch (Exception e) {
            Log.e(getLogTag(), "request failed: " + e.getMessage());
        }
        return newsResult;
    }

    /** Reads the "result" array of a reply into newsResult, skipping every other key. */
    void parseNewsResult(Reader in) {
        JsonReader reader = new JsonReader(in);
        try {
            ArrayList<News> list = new ArrayList<News>();
            reader.beginObject();
            while (reader.hasNext()) {
                // The top level must be an object. Keys other than "result", and a "result" that
                // is not an array, are skipped; {"status":"ok","result":[{...},null,{...}]} yields
                // two stories, with the null entry dropped. A second "result" array appends to the
                // same list.
                if (!"result".equals(reader.nextName()) || reader.peek() != JsonToken.BEGIN_ARRAY) {
                    reader.skipValue();
                    continue;
                }
                reader.beginArray();
                while (reader.hasNext()) {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        list.add(parseNews(reader));
                    }
                }
                reader.endArray();
            }
            reader.endObject();
            // Assigned only after the closing brace is read, so an error anywhere in the reply
            // leaves newsResult null rather than partly filled.
            newsResult = list;
        } catch (Exception e) {
            Log.e(getLogTag(), "bad reply: " + e.getMessage());
        }
    }

    /** Reads one story object, with the keys of the news list. */
    News parseNews(JsonReader reader) throws IOException {
        NewsJsonObject news = new NewsJsonObject();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Keys are matched ignoring case. A null value is skipped, so that field keeps
            // whatever NewsJsonObject starts it with, and an unknown key's value is skipped whole,
            // nested or not.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            if (Vocabulary.ID.equalsIgnoreCase(name)) {
                news.id = reader.nextString();
            } else if (Vocabulary.HEADLINE.equalsIgnoreCase(name)) {
                news.headline = reader.nextString();
            } else if (Vocabulary.SUMMARY.equalsIgnoreCase(name)) {
                news.summary = reader.nextString();
            } else if (Vocabulary.HEADLINE_AUDIO_LINK.equalsIgnoreCase(name)) {
                news.headlineAudioLink = reader.nextString();
            } else if (Vocabulary.HEAD_LINE_AUDIO_LINK_R.equalsIgnoreCase(name)) {
                news.headlineAudioLink_r = reader.nextString();
            } else if (Vocabulary.SUMMARY_AUDIO_LINK.equalsIgnoreCase(name)) {
                news.summaryAudioLink = reader.nextString();
            } else if ("topicThumbnail".equalsIgnoreCase(name)) {
                news.topicThumbnail = reader.nextString();
            } else if (Vocabulary.PHOTOS.equalsIgnoreCase(name)) {
                readStrings(reader, news.photos, true);
            } else if (Vocabulary.AUTHOR.equalsIgnoreCase(name)) {
                news.author = reader.nextString();
            } else if (Vocabulary.AFFILIATE.equalsIgnoreCase(name)) {
                news.affiliate = reader.nextString();
            } else if ("affiliateCode".equalsIgnoreCase(name)) {
                news.affiliateCode = reader.nextString();
            } else if (Vocabulary.PUBLISH_TIME.equalsIgnoreCase(name)) {
                news.publishTime = reader.nextString();
            } else if (Vocabulary.AUTHOR_PIC.equalsIgnoreCase(name)) {
                news.authorPic = reader.nextString();
            } else if (Vocabulary.CONTENT.equalsIgnoreCase(name)) {
                news.content = reader.nextString();
            } else if (Vocabulary.TOPICS.equalsIgnoreCase(name)) {
                readStrings(reader, news.topics, false);
            } else if (Vocabulary.DISPLAY_CATEGORY.equalsIgnoreCase(name)) {
                news.displayCategory = reader.nextString();
            } else if (Vocabulary.DISPLAY_CATEGORY_ID.equalsIgnoreCase(name)) {
                news.displayCategoryId = reader.nextString();
            } else if (Vocabulary.SOURCE.equalsIgnoreCase(name)) {
                news.source = reader.nextString();
            } else if (Vocabulary.SOURCE_URL.equalsIgnoreCase(name)) {
                news.sourceUrl = reader.nextString();
            } else if (Vocabulary.LANDING_PAGE_LINK.equalsIgnoreCase(name)) {
                news.landingPageLink = reader.nextString();
            } else if (Vocabulary.HAS_DUPLICATE_ARTICLES.equalsIgnoreCase(name)) {
                // A value of another JSON type throws here, and that aborts the whole reply in
                // parseNewsResult.
                news.hasDuplicateArticles = reader.nextBoolean();
            } else if (Vocabulary.HAS_RELATED_ARTICLES.equalsIgnoreCase(name)) {
                news.hasRelatedArticles = reader.nextBoolean();
            } else if (Vocabulary.HAS_COMBINED_AUDIO.equalsIgnoreCase(name)) {
                news.hasCombinedAudio = reader.nextBoolean();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return news.castToNews();
    }

    /** Photo links get the 600X378 size in place of "orig", as the news list's parser gives them. */
    private static void readStrings(JsonReader reader, List<String> into, boolean photos) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            String value = reader.nextString();
            // String.replace changes every occurrence: ".../orig/a.jpg" becomes
            // ".../600X378/a.jpg". A null entry in the array makes nextString throw, which fails
            // the reply.
            into.add(photos ? value.replace("orig", "600X378") : value);
        }
        reader.endArray();
    }
}
