/*
 * A location string paired with a zip code.
 */
package com.ixrovex.tdv.kcpq.json;

public class SuggestLocationJsonObject {
    public String locationString;
    public String zipCode;

}
