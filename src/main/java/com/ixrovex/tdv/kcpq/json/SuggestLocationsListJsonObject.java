/*
 * A list of location suggestions paired with a sequence token.
 */
package com.ixrovex.tdv.kcpq.json;

import java.util.List;

public class SuggestLocationsListJsonObject {
    public String sequenceToken;
    public List<SuggestLocationJsonObject> locationsList;
}
