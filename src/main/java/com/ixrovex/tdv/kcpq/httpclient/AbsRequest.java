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

    abstract void onResponse(Reader reader, InputStream in, String contentType, String contentEncoding,
                             long length, Header[] headers);

    void makeResponse(Context ctx, HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
            Log.e(getLogTag(), "no body, status " + response.getStatusLine().getStatusCode());
            return;
        }
        String contentType = entity.getContentType() == null ? null : entity.getContentType().getValue();
        String contentEncoding = entity.getContentEncoding() == null ? null : entity.getContentEncoding().getValue();
        InputStream in = entity.getContent();
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            in = new GZIPInputStream(in);
        }
        Reader reader = new InputStreamReader(in, "UTF-8");
        try {
            onResponse(reader, in, contentType, contentEncoding, entity.getContentLength(), response.getAllHeaders());
        } finally {
            reader.close();
        }
    }

    /** GETs api with the parameter and returns the stories of its {"result": [...]} reply, null on failure. */
    ArrayList<News> fetchNews(Context ctx, String api, String parameter) {
        newsResult = null;
        try {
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
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case Vocabulary.ID: news.id = reader.nextString(); break;
                case Vocabulary.HEADLINE: news.headline = reader.nextString(); break;
                case Vocabulary.SUMMARY: news.summary = reader.nextString(); break;
                case Vocabulary.HEADLINE_AUDIO_LINK: news.headlineAudioLink = reader.nextString(); break;
                case Vocabulary.HEAD_LINE_AUDIO_LINK_R: news.headlineAudioLink_r = reader.nextString(); break;
                case Vocabulary.SUMMARY_AUDIO_LINK: news.summaryAudioLink = reader.nextString(); break;
                case "topicThumbnail": news.topicThumbnail = reader.nextString(); break;
                case Vocabulary.PHOTOS: readStrings(reader, news.photos, true); break;
                case Vocabulary.AUTHOR: news.author = reader.nextString(); break;
                case Vocabulary.AFFILIATE: news.affiliate = reader.nextString(); break;
                case "affiliateCode": news.affiliateCode = reader.nextString(); break;
                case Vocabulary.PUBLISH_TIME: news.publishTime = reader.nextString(); break;
                case Vocabulary.AUTHOR_PIC: news.authorPic = reader.nextString(); break;
                case Vocabulary.CONTENT: news.content = reader.nextString(); break;
                case Vocabulary.TOPICS: readStrings(reader, news.topics, false); break;
                case Vocabulary.DISPLAY_CATEGORY: news.displayCategory = reader.nextString(); break;
                case Vocabulary.DISPLAY_CATEGORY_ID: news.displayCategoryId = reader.nextString(); break;
                case Vocabulary.SOURCE: news.source = reader.nextString(); break;
                case Vocabulary.SOURCE_URL: news.sourceUrl = reader.nextString(); break;
                case Vocabulary.LANDING_PAGE_LINK: news.landingPageLink = reader.nextString(); break;
                case Vocabulary.HAS_DUPLICATE_ARTICLES: news.hasDuplicateArticles = reader.nextBoolean(); break;
                case Vocabulary.HAS_RELATED_ARTICLES: news.hasRelatedArticles = reader.nextBoolean(); break;
                case Vocabulary.HAS_COMBINED_AUDIO: news.hasCombinedAudio = reader.nextBoolean(); break;
                default: reader.skipValue();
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
            into.add(photos ? value.replace("orig", "600X378") : value);
        }
        reader.endArray();
    }
}
