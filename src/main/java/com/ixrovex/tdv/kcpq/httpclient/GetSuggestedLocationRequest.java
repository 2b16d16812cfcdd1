package com.ixrovex.tdv.kcpq.httpclient;

public class GetSuggestedLocationRequest {

	public static String api = "/pfn/v1/locations/autocomplete";

	/** The suggestions for the typed text, at most count of them; "" on failure. */
	public static String getSuggestedLocationFromServer(String location, int count){
		return GetSuggestedTopicsRequest.getSuggestions(api, location, count);
	}
}
