/*
 * Feeds the news and user parsers literal replies with the server's keys and checks the parsed
 * fields. A list reply yields its stories and sequence token, and an article reply yields the same
 * display category id. An empty reply yields null, and so does a user reply with no userId.
 */
package com.ixrovex.tdv.kcpq.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrovex.tdv.kcpq.json.NewsJsonObject;
import com.ixrovex.tdv.kcpq.json.NewsListJsonObject;
import com.ixrovex.tdv.kcpq.jsonparser.NewsJsonParser;
import com.ixrovex.tdv.kcpq.jsonparser.UserJsonParser;
import com.ixrovex.tdv.kcpq.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers of the server's replies, on the keys the server sends. */
@RunWith(RobolectricTestRunner.class)
public class NewsParsingTest {

    /**
     * One story with a display category id, one photo URL and the combined-audio flag, used in
     * both the list reply and the article reply.
     */
    private static final String STORY = "{\"id\":\"s1\",\"headline\":\"H\",\"displayCategoryId\":\"pol\","
            + "\"displayCategory\":\"Politics\",\"photos\":[\"http://x/orig/a.png\"],\"hasCombinedAudio\":true}";

    @Test
    public void aDisplayCategoryIdIsReadAndTheRestOfTheStoryStillParses() {
        NewsListJsonObject list = NewsJsonParser.parseNewsJson("{\"sequenceToken\":\"p8\",\"result\":[" + STORY + "]}");
        NewsJsonObject story = list.newsJsonObjectList.get(0);
        assertEquals("pol", story.displayCategoryId);
        assertEquals("Politics", story.displayCategory);
        assertEquals("http://x/600X378/a.png", story.photos.get(0));
        assertTrue(story.hasCombinedAudio);
        assertEquals("p8", list.sequenceToken);
        assertEquals("pol", NewsJsonParser.parseNewsArticleJson("{\"result\":" + STORY + "}").displayCategoryId);
    }

    @Test
    public void anEmptyReplyGivesNoList() {
        assertNull(NewsJsonParser.parseNewsJson(""));
    }

    @Test
    public void aUserNeedsItsIdAndKeepsItsPreferences() {
        User user = UserJsonParser.parseUserJson("{\"result\":{\"userId\":{\"id\":\"u1\"},\"userName\":\"Dana\","
                + "\"categoryPreferences\":[{\"categoryName\":\"Sports\",\"categoryScore\":\"2\"}],"
                + "\"subscriptions\":[{\"publisherName\":\"Metro Daily\",\"publisherCode\":\"MD\",\"paid\":true}],"
                + "\"paidSubscriber\":false}}");
        assertEquals("u1", user.userId);
        // The score arrives as the string "2" and is read as the number 2.0.
        assertEquals(2.0, user.categoryPreferencesJsonObjectList.get(0).categoryScore, 0);
        assertEquals("MD", user.subscriptionJsonObjectList.get(0).publisherCode);
        assertNull(UserJsonParser.parseUserJson("{\"result\":{\"userName\":\"Dana\"}}"));
    }
}
