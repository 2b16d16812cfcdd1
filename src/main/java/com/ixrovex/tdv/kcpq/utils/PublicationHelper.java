/*
 * Fetches suggested publications for a search term and search type from the server. The raw
 * response is then parsed into subscription objects, with the two helper calls run in sequence.
 */
package com.ixrovex.tdv.kcpq.utils;

import com.ixrovex.tdv.kcpq.httpclient.GetSuggestedPublicationsRequest;
import com.ixrovex.tdv.kcpq.json.SubscriptionJsonObject;
import com.ixrovex.tdv.kcpq.jsonparser.PublicationJsonParser;

import java.util.List;

public class PublicationHelper {
	public static List<SubscriptionJsonObject> getSuggestedPublications(String searchTerm, int searchType) {
		String response 	= GetSuggestedPublicationsRequest.getSuggestedPublicationFromServer(searchTerm,searchType);
		List<SubscriptionJsonObject> publications_array = PublicationJsonParser.parseSuggestedPublication(response);
		return publications_array;
	}
}
