/*
 * Holds the fixed category and action strings for analytics events: an ad category with fetch,
 * play and impression actions, a listening-session category with a new-session action, and a
 * news-story category with play, pause, like, share, skip and similar user actions. Each category
 * string is sent together with one of the action strings that follows it.
 */
package com.ixrovex.tdv.kcpq.statistics;

public class GoogleAnalyticsEvent {
	
	//Event category will be for ADs
	public static final String EVENT_CATEGORY_AD = "Ad";
	
	/**
	 * FetchAdTask sends FetchAd with value 1 when media was found and 0 on a failed fetch, and
	 * SendAdImpression with 1 for an HTTP 200 answer and 0 otherwise.
	 */
	public static final String EVENT_ACTION_FETCH_AD = "FetchAd";
	public static final String EVENT_ACTION_PLAY_AD = "PlayAd";
	public static final String EVENT_ACTION_SEND_IMPRESSION = "SendAdImpression";
	
	//Event category will be for sessions
			public static final String EVENT_CATEGORY_SESSION = "LISTENINGSESSION";
			
			public static final String EVENT_ACTION_NEW_SESSION = "NewSession";
		
	public static final String EVENT_CATEGORY_USER_ACTION = "NEWSSTORY";
		public static final String EVENT_USER_ACTION_PLAY = "Play";
		public static final String EVENT_USER_ACTION_PAUSE = "Pause";
		public static final String EVENT_USER_ACTION_LIKE = "Like";
		public static final String EVENT_USER_ACTION_UNLIKE = "Unlike";
		public static final String EVENT_USER_ACTION_SHARE = "Share";
		public static final String EVENT_USER_ACTION_DELETE = "Delete";
		public static final String EVENT_USER_ACTION_MORE = "More";
		public static final String EVENT_USER_ACTION_LISTEN = "Listen";
		public static final String EVENT_USER_ACTION_SKIP = "Skip";
		public static final String EVENT_USER_ACTION_LINKOFF = "Linkoff";
		public static final String EVENT_USER_ACTION_CLICK = "Click";
		
		public static final String EVENT_USER_ACTION_OPEN_MAIN = "[TDV]EVENT_USER_ACTION_OPEN_MAIN";

}
