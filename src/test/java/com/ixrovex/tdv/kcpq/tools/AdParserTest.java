/*
 * Feeds VAST XML strings through AdParser.parseInput and checks the map of string lists it
 * returns, keyed by MediaList, TrackingUrl, ImageAttributes and StaticResource.
 */
package com.ixrovex.tdv.kcpq.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class AdParserTest {

    /**
     * Reads the XML from a string, so the tests need no files.
     */
    private static HashMap<String, ArrayList<String>> parse(String xml) throws Exception {
        return new AdParser().parseInput(new InputSource(new StringReader(xml)));
    }

    @Test
    public void vastGivesMediaTrackingAndKeptCompanions() throws Exception {
        // Of the two companions, the asserts show that only the 300x250 one is kept, both its size
        // and its image.
        HashMap<String, ArrayList<String>> ad = parse("<VAST><Ad><InLine>"
                + "<Impression><![CDATA[http://t/imp]]></Impression>"
                + "<Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"start\">http://t/start</Tracking></TrackingEvents>"
                + "<MediaFiles><MediaFile>http://a/ad.mp3</MediaFile></MediaFiles></Linear></Creative>"
                + "<Creative><CompanionAds>"
                + "<Companion width=\"300\" height=\"250\"><StaticResource>http://a/b.png</StaticResource></Companion>"
                + "<Companion width=\"728\" height=\"90\"><StaticResource>http://a/wide.png</StaticResource></Companion>"
                + "</CompanionAds></Creative></Creatives></InLine></Ad></VAST>");
        assertEquals("http://a/ad.mp3", ad.get("MediaList").get(0));
        // The Impression's CDATA comes out as its plain text.
        assertEquals("http://t/imp", ad.get("TrackingUrl").get(0));
        assertEquals("[300, 250]", ad.get("ImageAttributes").toString());
        assertEquals("[http://a/b.png]", ad.get("StaticResource").toString());
    }

    @Test
    public void noMediaFilesGivesEmptyMap() throws Exception {
        // An Ad without media gives an empty map, not a map of empty lists.
        assertTrue(parse("<VAST><Ad/></VAST>").isEmpty());
    }
}
