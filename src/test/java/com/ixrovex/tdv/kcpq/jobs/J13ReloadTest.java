package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;

import org.junit.Test;

public class J13ReloadTest extends AppTestBase {

    @Test
    public void atTheEndReloadPlaysTheNewStoriesAndThePageShowsThem() {
        startPlaying();
        skipToTheEnd();
        server.publish(story("n2", "Second new story of the day"));
        server.publish(story("n1", "First new story of the day"));
        tap(host.top().findViewById(R.id.news_detail_reload));
        await("the newest story plays", () -> "n1".equals(playingId()));
        assertEquals("First new story of the day", shownHeadline());
        await("its photo fetched", () -> serverCalled("GET 127.0.0.1 /images/n1.png"));
    }

    private static JsonObject story(String id, String headline) {
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("headline", headline);
        s.addProperty("summary", headline + ".");
        for (String clip : new String[]{"headline", "headline-r", "summary"}) {
            s.addProperty(clip.equals("headline-r") ? "headlineAudioLink_r" : clip + "AudioLink", "/audio/" + id + "-" + clip + ".mp3");
        }
        JsonArray photos = new JsonArray();
        photos.add("/images/" + id + ".png");
        s.add("photos", photos);
        s.addProperty("author", "By Newsroom");
        s.addProperty("affiliate", "Metro Daily");
        s.addProperty("publishTime", "2026-12-16T08:00:00Z");
        s.addProperty("content", "<p>" + headline + ".</p>");
        s.add("topics", new JsonArray());
        s.addProperty("displayCategory", "Local");
        s.addProperty("group", id);
        s.addProperty("kind", "story");
        return s;
    }
}
