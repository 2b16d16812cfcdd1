/*
 * String constants that hold the exact, case-sensitive JSON key names for a news item's fields,
 * such as "headline", "publishTime" and "photos". Each constant name is upper snake case, while
 * its value is the camel-case key.
 */
package com.ixrovex.tdv.kcpq.httpclient;

public class Vocabulary {
	
	public static final String ID = "id";
	public static final String HEADLINE = "headline";
	public static final String SUMMARY = "summary";
	public static final String AUTHOR = "author";
	public static final String DISPLAY_CATEGORY_ID = "displayCategoryId";
	public static final String DISPLAY_CATEGORY = "displayCategory";
	public static final String TOPICS = "topics";
	public static final String PUBLISH_TIME = "publishTime";
	public static final String PHOTOS = "photos";
	public static final String SOURCE = "source";
	public static final String SOURCE_URL = "sourceUrl";
	public static final String AFFILIATE = "affiliate"; 
	public static final String STATUS = "status";
	public static final String CONTENT = "content";
	public static final String LOCATION = "location";
	/**
	 * These two keys differ only by the "_r" suffix and match NewsJsonObject's headlineAudioLink
	 * and headlineAudioLink_r fields.
	 */
	public static final String HEAD_LINE_AUDIO_LINK_R = "headlineAudioLink_r";
	public static final String HEADLINE_AUDIO_LINK = "headlineAudioLink";
	public static final String AUTHOR_PIC = "authorPic";
	public static final String TOPIC_THUMBAIL = "topicThumbail";
	public static final String DUPLICATE_GROUP_ID = "duplicateGroupId";
	public static final String LANDING_PAGE_LINK = "landingPageLink";
	/**
	 * The three "has..." keys match boolean fields with the same names in NewsJsonObject.
	 */
	public static final String HAS_RELATED_ARTICLES = "hasRelatedArticles";
	public static final String HAS_DUPLICATE_ARTICLES = "hasDuplicateArticles";
	public static final String HAS_COMBINED_AUDIO = "hasCombinedAudio";
	public static final String SUMMARY_AUDIO_LINK = "summaryAudioLink";
}
