package com.ixrovex.tdv.kcpq.httpclient;

public class GetSuggestedPublicationsRequest {

	public static String api = "/pfn/v1/publications/autocomplete";

	/** The suggestions for the typed text, at most searchType of them; "" on failure. */
	public static String getSuggestedPublicationFromServer(String searchTerm, int searchType){
		return GetSuggestedTopicsRequest.getSuggestions(api, searchTerm, searchType);
	}
}
