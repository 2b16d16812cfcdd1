/*
 * Defines the full column list for showing a news item from NewsTable, with a positional index for
 * each column. Code can then read a cursor queried with this projection without looking up names.
 * It holds 28 columns, at indexes 0 to 27.
 */
package com.ixrovex.tdv.kcpq.model;

import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;

public class NEWSProjection {
    
	/**
	 * Unlike the cache projection, this list has USER_ID second, so shared names sit at different
	 * positions. NEWS_ID_IDX is 2 here but 1 in NEWSCacheProjection, and using one class's
	 * constants on the other's cursor reads the wrong column.
	 */
	public static final String[] SUMMARY_PROJECTION = {
		NewsPlayDBStore.NewsTable._ID,
		NewsPlayDBStore.NewsTable.USER_ID,
		NewsPlayDBStore.NewsTable.ID,
		NewsPlayDBStore.NewsTable.HEADLINE,
		NewsPlayDBStore.NewsTable.SUMMARY,
		NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK,
		NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_R,
		NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK,
		NewsPlayDBStore.NewsTable.TOPIC_THUMBNAIL,
		NewsPlayDBStore.NewsTable.PHOTOS,
		NewsPlayDBStore.NewsTable.AUTHOR,
		NewsPlayDBStore.NewsTable.AFFILIATE,
		NewsPlayDBStore.NewsTable.AFFILIATE_CODE,
		NewsPlayDBStore.NewsTable.PUBLISH_TIME,
		NewsPlayDBStore.NewsTable.AUTHOR_PIC,
		NewsPlayDBStore.NewsTable.DISPLAY_CATEGORY,
		NewsPlayDBStore.NewsTable.DISPLAY_CATEGORY_ID,
		NewsPlayDBStore.NewsTable.SOURCE,
		NewsPlayDBStore.NewsTable.LOCATION,
		NewsPlayDBStore.NewsTable.CONTENT,
		NewsPlayDBStore.NewsTable.TOPICS_STRING,
		NewsPlayDBStore.NewsTable.HAS_DUPLICATE_ARTICLES,
		NewsPlayDBStore.NewsTable.HAS_RELATED_ARTICLES,
		NewsPlayDBStore.NewsTable.IS_FAVORITE,
		NewsPlayDBStore.NewsTable.NEWS_ORDER,
		NewsPlayDBStore.NewsTable.SOURCE_URL,
		NewsPlayDBStore.NewsTable.HAS_COMBINED_AUDIO,
		NewsPlayDBStore.NewsTable.LANDING_PAGE_LINK
	};
    
	/**
	 * Indexes must follow the array's order. Adding a column in the middle means renumbering every
	 * constant after it.
	 */
	public static final int _ID_IDX = 0;
	public static final int USER_ID_IDX = 1;
	public static final int NEWS_ID_IDX = 2;
	public static final int HEADLINE_IDX = 3;
	public static final int SUMMARY_IDX = 4;
	public static final int HEADLINE_AUDIO_LINK_IDX = 5;
	public static final int HEADLINE_AUDIO_LINK_R_IDX = 6;
	public static final int SUMMARY_AUDIO_LINK_IDX = 7;
	public static final int TOPIC_THUMBNAIL_IDX = 8;
	public static final int PHOTOS_IDX = 9;
	public static final int AUTHOR_IDX = 10;
	public static final int AFFILIATE_IDX = 11;
	public static final int AFFILIATE_CODE_IDX = 12;
	public static final int PUBLISH_TIME_IDX = 13;
	public static final int AUTHOR_PIC_IDX = 14;
	public static final int DISPLAY_CATEGORY_IDX = 15;
	public static final int DISPLAY_CATEGORY_ID_IDX = 16;
	public static final int SOURCE_IDX = 17;
	public static final int LOCATION_IDX = 18;
	public static final int CONTENT_IDX = 19;
	public static final int TOPICS_STRING_IDX = 20;
	public static final int HAS_DUPLICATE_ARTICLES_IDX = 21;
	public static final int HAS_RELATED_ARTICLES_IDX = 22;
	public static final int IS_FAVORITE_IDX = 23;
	public static final int NEWS_ORDER_IDX = 24;
	/**
	 * These three are also positions, 25 to 27, though their names echo the column constants.
	 */
	public static final int SOURCE_URL = 25;
	public static final int HAS_COMBINE_AUDIO = 26;
	public static final int LANDING_PAGE_LINK = 27;

}
