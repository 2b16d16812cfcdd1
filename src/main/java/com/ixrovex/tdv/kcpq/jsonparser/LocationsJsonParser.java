/*
 * Parses a location-suggestion response into a SuggestLocationsListJsonObject using Gson's
 * streaming JsonReader. It reads the result array of suggestions and the sequenceToken, and skips
 * any other top-level keys.
 */
package com.ixrovex.tdv.kcpq.jsonparser;

import android.util.Log;

import com.google.gson.stream.JsonToken;
import com.ixrovex.tdv.kcpq.json.SuggestLocationJsonObject;
import com.ixrovex.tdv.kcpq.json.SuggestLocationsListJsonObject;
import com.ixrovex.tdv.kcpq.utils.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class LocationsJsonParser {
	private static final String TAG = "[TDV]LocationsJsonParser";
	
	public static SuggestLocationsListJsonObject parseSuggestedLocations(
			String inputJsonString) {

		SuggestLocationsListJsonObject allLocations = new SuggestLocationsListJsonObject();
		// Empty input yields null, while malformed input falls to the catch below and yields the
		// partly filled object, so callers must handle both.
		if (StringUtils.isEmpty(inputJsonString)) {
			Log.e(TAG, "parse suggest locations json error, string is empty!");
			allLocations = null;
		} else {
			try {
				com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(
						new StringReader(inputJsonString));
				reader.beginObject();
				while (reader.hasNext()) {
					String tagName = reader.nextName();
					if (tagName.equals("result")) {
						List<SuggestLocationJsonObject> loactionsJsonObjectList = new ArrayList<SuggestLocationJsonObject>();
						reader.beginArray();
						while (reader.hasNext()) {
							SuggestLocationJsonObject locationJsonObject = new SuggestLocationJsonObject();
							reader.beginObject();
							while (reader.hasNext()) {
								String newsJsonItem = reader.nextName();
								// Keys are matched ignoring case, so ZipCode is read too, and a
								// null value goes to skipValue, leaving the field unset.
								// nextString also accepts a number, so zipcode 12345 is read as
								// "12345".
								if ("locationString"
										.equalsIgnoreCase(newsJsonItem)
										&& reader.peek() != JsonToken.NULL) {
									locationJsonObject.locationString = reader
											.nextString();
								} else if ("zipcode"
										.equalsIgnoreCase(newsJsonItem)
										&& reader.peek() != JsonToken.NULL) {
									locationJsonObject.zipCode = reader
											.nextString();
								} else {
									reader.skipValue();
								}
							}
							reader.endObject();
							loactionsJsonObjectList.add(locationJsonObject);
						}
						reader.endArray();
						// For {"result":[{"locationString":"A","zipcode":"1"}]} this assigns a
						// one-element list whose entry has locationString "A" and zipCode "1". If
						// result is absent, locationsList is never assigned here.
						allLocations.locationsList = loactionsJsonObjectList;
						
					} else if (tagName.equals("sequenceToken")
							&& reader.peek() != JsonToken.NULL) {
						allLocations.sequenceToken = reader.nextString();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();

			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
		}
		return allLocations;
	}
}
