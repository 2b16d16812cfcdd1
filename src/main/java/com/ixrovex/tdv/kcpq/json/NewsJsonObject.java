/*
 * A news item as parsed from JSON. castToNews copies it into the News model and also flattens the
 * photos and topics lists into semicolon-joined strings; newsOrder and duplicateGroupId are not
 * carried over.
 */
package com.ixrovex.tdv.kcpq.json;

import com.ixrovex.tdv.kcpq.model.News;

import java.util.ArrayList;

public class NewsJsonObject {
    public String id;
    public String headline;
    public String summary;
    public boolean hasTakeoverImage;
    public long newsOrder;
    
    public String headlineAudioLink;
    public String headlineAudioLink_r;
    public String summaryAudioLink;
    
    public String topicThumbnail;
    
    /**
     * Starts empty rather than null, so castToNews yields an empty photosString unless this list
     * is filled or replaced with null.
     */
    public ArrayList<String> photos = new ArrayList<>();
    
    public String author;
    public String affiliate;
    public String affiliateCode;
    public String publishTime;
    public String authorPic;
    
    public String displayCategory;
    public String displayCategoryId;
    
    public String source;
    public String location;
    public String content;
    public String sourceUrl;
    
    public ArrayList<String> topics = new ArrayList<>();
    
    public String duplicateGroupId;
    
    public boolean hasRelatedArticles;
    
    public boolean hasDuplicateArticles;

    public boolean hasCombinedAudio;

    public String landingPageLink;

    /**
     * Builds a new News on each call; strings and lists are assigned by reference rather than
     * duplicated.
     */
    public News castToNews() {
        News news = new News();
        news.id = this.id;
        news.headline = this.headline;
        news.summary = this.summary;
        news.headlineAudioLink = this.headlineAudioLink;
        news.headlineAudioLink_r = this.headlineAudioLink_r;
        news.summaryAudioLink = this.summaryAudioLink;
        news.topicThumbnail = this.topicThumbnail;
        // The same list instance is assigned, so later changes to it show through both objects.
        news.photos = this.photos;

        StringBuilder sbPhoto = new StringBuilder();
        if (this.photos != null) {
            for (int i = 0; i < this.photos.size(); i++) {
                // The size-one test is already covered by the last-index test. ["a","b","c"] gives
                // "a;b;c", ["a"] gives "a", and an empty or null list gives "".
                if (this.photos.size() == 1 || i == this.photos.size() - 1) {
                    sbPhoto.append(this.photos.get(i));
                } else {
                    sbPhoto.append(this.photos.get(i)).append(";");
                }
            }
        }

        news.photosString = sbPhoto.toString();
        news.author = this.author;
        news.affiliate = this.affiliate;
        news.affiliateCode = this.affiliateCode;
        news.publishTime = this.publishTime;
        news.authorPic = this.authorPic;
        news.displayCategory = this.displayCategory;
        news.displayCategoryId = this.displayCategoryId;
        news.source = this.source;
        news.location = this.location;
        news.content = this.content;
        news.sourceUrl = this.sourceUrl;
        news.topics = this.topics;
        news.hasRelatedArticles = this.hasRelatedArticles;
        news.hasDuplicateArticles = this.hasDuplicateArticles;
        news.hasCombinedAudio = this.hasCombinedAudio;
        news.landingPageLink = this.landingPageLink;

        // Built by the same rule as photosString, so topics ["x","y"] give "x;y"; the topics list
        // itself is shared by reference like photos.
        StringBuilder sbTopics = new StringBuilder();
        if (this.topics != null) {
            for (int i = 0; i < this.topics.size(); i++) {
                if (this.topics.size() == 1 || i == this.topics.size() - 1) {
                    sbTopics.append(this.topics.get(i));
                } else {
                    sbTopics.append(this.topics.get(i)).append(";");
                }
            }
        }

        news.topicsString = sbTopics.toString();
        news.hasTakeoverImage = this.hasTakeoverImage;

        return news;
    }
}
