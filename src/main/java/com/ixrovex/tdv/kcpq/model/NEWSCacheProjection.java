/*
 * Lists the news-table columns needed for audio links, their cached copies and the play order,
 * with index constants for reading a cursor by position.
 */
package com.ixrovex.tdv.kcpq.model;

import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;

public class NEWSCacheProjection {
	
	public static final String[] SUMMARY_PROJECTION = {
		NewsPlayDBStore.NewsTable._ID,
		NewsPlayDBStore.NewsTable.ID,
		NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK,
		NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_R,
		NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK,
		NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_CACHE,
		NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_R_CACHE,
		NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK_CACHE,
		NewsPlayDBStore.NewsTable.NEWS_ORDER,
		NewsPlayDBStore.NewsTable.HAS_COMBINED_AUDIO
	};
    
	/**
	 * Each constant must equal its column's position in SUMMARY_PROJECTION. Inserting a column
	 * shifts every later index: a new entry at position 2 would make HAS_COMBINED_IDX 10.
	 */
	public static final int _ID_IDX = 0;
	public static final int NEWS_ID_IDX = 1;
	public static final int HEADLINE_AUDIO_LINK_IDX = 2;
	public static final int HEADLINE_AUDIO_LINK_R_IDX = 3;
	public static final int SUMMARY_AUDIO_LINK_IDX = 4;
	public static final int HEADLINE_AUDIO_LINK_CACHE_IDX = 5;
	public static final int HEADLINE_AUDIO_LINK_R_CACHE_IDX = 6;
	public static final int SUMMARY_AUDIO_LINK_CACHE_IDX = 7;
	public static final int NEWS_ORDER_IDX = 8;
	public static final int HAS_COMBINED_IDX = 9;
}
