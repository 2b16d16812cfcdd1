/*
 * Model for one news item that is loaded from and saved to the local news table, and that also
 * builds the ordered queue of audio clips played for it. A cursor row or the fields inherited from
 * NewsJsonObject supply the links; initResourceList or addSegmentVoice then turns them into a list
 * of NewsResource entries, which addQuickUpdate can extend. Playback walks that list through
 * getNewsAudioResource, marking entries done until isAllAudioResourcePlayCompleted reports true,
 * and reInitResourcePlayState rewinds it. Listeners hear of favorite, play state and retry events
 * only when the matching on* method is called, and getContentValues maps the fields back to table
 * columns.
 */
package com.ixrovex.tdv.kcpq.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.NewsTable;
import com.ixrovex.tdv.kcpq.json.NewsJsonObject;
import com.ixrovex.tdv.kcpq.playbackcontrol.MusicManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayState;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsStateChangeListener;
import com.ixrovex.tdv.kcpq.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class News extends NewsJsonObject {

    private static final String TAG = "News";

    // for database
    public String _id;
    public String userId;
    public String photosString;
    public String topicsString;
    /**
     * Ordered playback queue; null until initResourceList or addSegmentVoice runs, and each of
     * those replaces it with a new list.
     */
    public List<NewsResource> newsRescources;
    public News moreSourceNews;

    public boolean isRetryGoing;

    /**
     * Current play state; it starts as NONE and changes only through setState.
     */
    private NewsPlayState state = NewsPlayState.NONE;
    private int progress;
    public boolean isFavorite;

    /**
     * Being a set, registering the same listener twice keeps one entry and gives one callback per
     * event; iteration order is not defined.
     */
    public Set<NewsStateChangeListener> stateChangeListenerSet = new HashSet<>();

    public News() {
    }

    /**
     * Columns are read by position, so the query must use NEWSProjection.SUMMARY_PROJECTION.
     */
    public News(Cursor cursor) {
        _id = cursor.getString(NEWSProjection._ID_IDX);
        id = cursor.getString(NEWSProjection.NEWS_ID_IDX);
        userId = cursor.getString(NEWSProjection.USER_ID_IDX);
        headline = cursor.getString(NEWSProjection.HEADLINE_IDX);
        summary = cursor.getString(NEWSProjection.SUMMARY_IDX);
        headlineAudioLink = cursor.getString(NEWSProjection.HEADLINE_AUDIO_LINK_IDX);
        headlineAudioLink_r = cursor.getString(NEWSProjection.HEADLINE_AUDIO_LINK_R_IDX);
        summaryAudioLink = cursor.getString(NEWSProjection.SUMMARY_AUDIO_LINK_IDX);
        topicThumbnail = cursor.getString(NEWSProjection.TOPIC_THUMBNAIL_IDX);
        photosString = cursor.getString(NEWSProjection.PHOTOS_IDX);
        author = cursor.getString(NEWSProjection.AUTHOR_IDX);
        affiliate = cursor.getString(NEWSProjection.AFFILIATE_IDX);
        affiliateCode = cursor.getString(NEWSProjection.AFFILIATE_CODE_IDX);
        publishTime = cursor.getString(NEWSProjection.PUBLISH_TIME_IDX);
        authorPic = cursor.getString(NEWSProjection.AUTHOR_PIC_IDX);

        content = cursor.getString(NEWSProjection.CONTENT_IDX);

        topicsString = cursor.getString(NEWSProjection.TOPICS_STRING_IDX);

        displayCategory = cursor.getString(NEWSProjection.DISPLAY_CATEGORY_IDX);
        displayCategoryId = cursor.getString(NEWSProjection.DISPLAY_CATEGORY_ID_IDX);
        source = cursor.getString(NEWSProjection.SOURCE_IDX);
        location = cursor.getString(NEWSProjection.LOCATION_IDX);

        newsOrder = cursor.getLong(NEWSProjection.NEWS_ORDER_IDX);

        sourceUrl = cursor.getString(NEWSProjection.SOURCE_URL);
        // Flags are stored as integers and any value above 0 reads as true, so 0 and negatives
        // give false.
        hasCombinedAudio = (cursor.getInt(NEWSProjection.HAS_COMBINE_AUDIO) > 0) ? true : false;

        hasDuplicateArticles = (cursor.getInt(NEWSProjection.HAS_DUPLICATE_ARTICLES_IDX) > 0) ? true : false;
        hasRelatedArticles = (cursor.getInt(NEWSProjection.HAS_RELATED_ARTICLES_IDX) > 0) ? true : false;
        isFavorite = (cursor.getInt(NEWSProjection.IS_FAVORITE_IDX) > 0) ? true : false;
        landingPageLink = cursor.getString(NEWSProjection.LANDING_PAGE_LINK);
        // Must come after hasCombinedAudio is read, because the queue skips the separate headline
        // clip when combined audio is set.
        initResourceList();

    }

    /**
     * Rebuilds the queue from scratch: the headline loop tune first, then one headline clip unless
     * hasCombinedAudio is set, then the summary clip flagged isNewsBody. The headline clip uses
     * headlineAudioLink and falls back to headlineAudioLink_r only when the first is empty. For
     * example, with combined audio and a summary link the queue is [tune, summary]; with no links
     * at all it holds just the tune.
     */
    public void initResourceList() {

        newsRescources = new ArrayList<>();

        NewsResource headlineMusicResource = new NewsResource();
        headlineMusicResource.fileName = MusicManager.getInstance().getHeadlineLoopMusicName();
        headlineMusicResource.uri = headlineMusicResource.fileName;
        headlineMusicResource.isTuneMusic = true;
        headlineMusicResource.type = NewsResourceType.AUDIO;
        newsRescources.add(headlineMusicResource);

        if (!hasCombinedAudio) {
            if (!StringUtils.isEmpty(headlineAudioLink)) {
                NewsResource headlineResource = new NewsResource();
                headlineResource.uri = headlineAudioLink;
                headlineResource.type = NewsResourceType.AUDIO;
                newsRescources.add(headlineResource);
            } else if (!StringUtils.isEmpty(headlineAudioLink_r)) {
                NewsResource headlineResource = new NewsResource();
                headlineResource.uri = headlineAudioLink_r;
                headlineResource.type = NewsResourceType.AUDIO;
                newsRescources.add(headlineResource);
            }
        }


        if (!StringUtils.isEmpty(summaryAudioLink)) {
            NewsResource summaryResource = new NewsResource();
            summaryResource.uri = summaryAudioLink;
            summaryResource.type = NewsResourceType.AUDIO;
            summaryResource.isNewsBody = true;
            newsRescources.add(summaryResource);
        }

    }

    public void reInitResourcePlayState() {
        // Nothing to rewind when no queue has been built yet.
        if (newsRescources == null || newsRescources.isEmpty()) return;
        for (NewsResource resource : newsRescources) {
            // Clearing every flag makes getNewsAudioResource return the first entry again.
            resource.isPlayDone = false;
        }
    }

    // return audio resource list ,now is include quick update and segment
    public List<NewsResource> getAudioResourceList() {
        // A fresh list holding the same NewsResource objects, so setting isPlayDone on a returned
        // entry changes this news's queue.
        List<NewsResource> audioResourceList = new ArrayList<>();
        if (newsRescources != null) {
            for (NewsResource newsResource : newsRescources) {
                // Compares enum names through toString, which NewsResourceType does not override,
                // so only AUDIO entries pass and Picture entries are dropped.
                if (newsResource.type.toString().equals(NewsResourceType.AUDIO.toString())) {
                    audioResourceList.add(newsResource);
                }
            }
        }

        return audioResourceList;
    }

    /**
     * add quick update
     */
    public void addQuickUpdate() {
        // Appends to the existing queue, so initResourceList or addSegmentVoice must have run
        // first; a later addSegmentVoice call replaces the list and drops these entries.
        NewsResource quickUpdateTune = new NewsResource();
        quickUpdateTune.fileName = MusicManager.getInstance().getQuickUpdateTuneName();
        quickUpdateTune.uri = quickUpdateTune.fileName;
        quickUpdateTune.isTuneMusic = true;
        quickUpdateTune.type = NewsResourceType.AUDIO;
        newsRescources.add(quickUpdateTune );

        // This second entry carries the isQuickUpdate flag that hasQuickUpdate looks for, and it
        // plays from a fixed remote URI.
        NewsResource quickUpdateFakeData = new NewsResource();
        quickUpdateFakeData.isQuickUpdate = true;
        quickUpdateFakeData.uri = "http://media.readspeaker.com/cache/4d5bdd5be26288f3fc7679765408dae7/quickUpdate.mp3";
        quickUpdateFakeData.type = NewsResourceType.AUDIO;
        newsRescources.add(quickUpdateFakeData);

    }

    /**
     * add segment
     */
    public void addSegmentVoice() {
        // Replaces any existing queue, so quick-update entries added earlier are lost.
        newsRescources = new ArrayList<>();
        NewsResource headlineMusicResource = new NewsResource();
        // Uses the long headline loop rather than the one initResourceList uses.
        headlineMusicResource.fileName = MusicManager.getInstance().getLongHeadlineLoopMusicName();
        headlineMusicResource.uri = headlineMusicResource.fileName;
        headlineMusicResource.isTuneMusic = true;
        headlineMusicResource.type = NewsResourceType.AUDIO;
        newsRescources.add(headlineMusicResource);

        String segmentVoiceFileName = "";
        if (displayCategory != null) {
            // The category is lowercased with Locale.US so the lookup does not vary with the
            // device locale; "Sports" is looked up as "sports". A null category leaves the name
            // empty.
            segmentVoiceFileName = MusicManager.getInstance().getSegmentVoiceByCategory(displayCategory.toLowerCase(Locale.US));
        }


        // Only a non-empty file name adds an entry flagged isSegment; otherwise hasSegment stays
        // false and an error is logged.
        if (!TextUtils.isEmpty(segmentVoiceFileName)) {
            NewsResource headlineResource = new NewsResource();
            headlineResource.fileName = segmentVoiceFileName;
            headlineResource.uri = segmentVoiceFileName;
            headlineResource.type = NewsResourceType.AUDIO;
            headlineResource.isSegment = true;
            newsRescources.add(headlineResource);
        } else {
            // can't find segment file from local ,maybe category voice file missed
            Log.e(TAG, "can't find segment file ,maybe category voice file missed ");
        }

        // Headline and summary entries follow the same rules as in initResourceList.
        if (!hasCombinedAudio) {
            if (!StringUtils.isEmpty(headlineAudioLink)) {
                NewsResource headlineResource = new NewsResource();
                headlineResource.uri = headlineAudioLink;
                headlineResource.type = NewsResourceType.AUDIO;
                newsRescources.add(headlineResource);
            } else if (!StringUtils.isEmpty(headlineAudioLink_r)) {
                NewsResource headlineResource = new NewsResource();
                headlineResource.uri = headlineAudioLink_r;
                headlineResource.type = NewsResourceType.AUDIO;
                newsRescources.add(headlineResource);
            }
        }


        if (!StringUtils.isEmpty(summaryAudioLink)) {
            NewsResource summaryResource = new NewsResource();
            summaryResource.uri = summaryAudioLink;
            summaryResource.type = NewsResourceType.AUDIO;
            summaryResource.isNewsBody = true;
            newsRescources.add(summaryResource);
        }
    }

    /**
     * Returns the first audio entry, in queue order, whose isPlayDone is false, or null when every
     * entry is done or there are none. With [tune done, headline not done, summary not done] it
     * returns the headline clip.
     */
    public NewsResource getNewsAudioResource() {

        List<NewsResource> audioResourceList = getAudioResourceList();

        if (!audioResourceList.isEmpty()) {
            for (NewsResource resource : audioResourceList) {
                if (!resource.isPlayDone) {
                    return resource;
                }
            }

            Log.i(TAG, "all the audio resource have been finished");

        } else {
            Log.e(TAG, "no audio resource in this news,please check");
        }

        return null;
    }


    /**
     * An empty or unbuilt queue counts as completed, since the loop finds nothing unfinished.
     */
    public boolean isAllAudioResourcePlayCompleted() {
        List<NewsResource> audioResourceList = getAudioResourceList();
        for (NewsResource resource : audioResourceList) {
            if (!resource.isPlayDone) {
                return false;
            }
        }

        return true;
    }

    /**
     * judge if current news has quick update
     */
    public boolean hasQuickUpdate(){
        // Scans only audio entries for the flag set by addQuickUpdate.
        List<NewsResource> audioResourceList = getAudioResourceList();
        for(NewsResource resource : audioResourceList){
            if(resource.isQuickUpdate){
                return true;
            }
        }
        return false;
    }

    public boolean hasSegment(){
        // True only after addSegmentVoice found a segment file for the category.
        List<NewsResource> audioResourceList = getAudioResourceList();
        for(NewsResource resource : audioResourceList){
            if(resource.isSegment){
                return true;
            }
        }
        return false;
    }

    public void registerStateChangeListener(NewsStateChangeListener listener) {
        stateChangeListenerSet.add(listener);
    }

    public void unRegisterStateChangeListener(NewsStateChangeListener listener) {
        stateChangeListenerSet.remove(listener);
    }

    public void onFavoriteChange() {
        for (NewsStateChangeListener listener : stateChangeListenerSet) {
            listener.onFavoriteChange();
        }
    }

    /**
     * Passes the given state with this news id to every listener without storing it; setState is
     * the separate call that updates the field.
     */
    public void onNewsPlayStateChange(NewsPlayState state) {
        for (NewsStateChangeListener listener : stateChangeListenerSet) {
            listener.onNewsStateChange(id, state);
        }
    }


    public void onRetry() {
        for (NewsStateChangeListener listener : stateChangeListenerSet) {
            listener.onRetry();
        }
    }

    /**
     * The _id, state, progress and the resource queue are not written.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(NewsTable.ID, id);

        cv.put(NewsTable.USER_ID, userId);
        cv.put(NewsTable.HEADLINE, headline);
        cv.put(NewsTable.SUMMARY, summary);
        cv.put(NewsTable.HEADLINE_AUDIO_LINK, headlineAudioLink);
        cv.put(NewsTable.HEADLINE_AUDIO_LINK_R, headlineAudioLink_r);
        cv.put(NewsTable.SUMMARY_AUDIO_LINK, summaryAudioLink);
        cv.put(NewsTable.TOPIC_THUMBNAIL, topicThumbnail);
        cv.put(NewsTable.PHOTOS, photosString);
        cv.put(NewsTable.AUTHOR, author);
        cv.put(NewsTable.AFFILIATE, affiliate);
        cv.put(NewsTable.AFFILIATE_CODE, affiliateCode);
        cv.put(NewsTable.PUBLISH_TIME, publishTime);
        cv.put(NewsTable.AUTHOR_PIC, authorPic);

        cv.put(NewsTable.TOPICS_STRING, topicsString);

        cv.put(NewsTable.DISPLAY_CATEGORY, displayCategory);
        cv.put(NewsTable.DISPLAY_CATEGORY_ID, displayCategoryId);
        cv.put(NewsTable.SOURCE, source);
        cv.put(NewsTable.LOCATION, location);

        cv.put(NewsTable.CONTENT, content);

        // isFavorite is put as a Boolean, while the other flags are put as 1 or 0 and read back by
        // the cursor constructor as above-zero checks.
        cv.put(NewsTable.IS_FAVORITE, isFavorite);
        cv.put(NewsTable.HAS_RELATED_ARTICLES, hasRelatedArticles ? 1 : 0);
        cv.put(NewsTable.HAS_DUPLICATE_ARTICLES, hasDuplicateArticles ? 1 : 0);
        // The stored order is a fresh System.nanoTime reading taken at the moment of the call, not
        // this object's newsOrder field, so saving the same news twice yields different order
        // values.
        cv.put(NewsTable.NEWS_ORDER, System.nanoTime());

        cv.put(NewsTable.SOURCE_URL, sourceUrl);
        cv.put(NewsTable.LANDING_PAGE_LINK, landingPageLink);

        cv.put(NewsTable.HAS_COMBINED_AUDIO, hasCombinedAudio ? 1 : 0);
        return cv;
    }

    public NewsPlayState getState() {
        return state;
    }

    /**
     * Only stores the value and does not notify listeners.
     */
    public void setState(NewsPlayState state) {
        if (this.state != state) {
            this.state = state;
        }
    }

    public boolean isPlaying() {

        return NewsPlayState.PLAY == state;
    }

    public boolean isPause() {
        return NewsPlayState.PAUSE == state;
    }


    /**
     * Two items are equal when they share a runtime class, the same id (two null ids match) and
     * the same newsOrder; the same id with different order values is unequal.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsJsonObject that = (NewsJsonObject) o;

        if (newsOrder != that.newsOrder) return false;
        return !(id != null ? !id.equals(that.id) : that.id != null);

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        // Folds the 64-bit newsOrder into an int by XOR of its high and low halves, matching the
        // fields equals compares.
        result = 31 * result + (int) (newsOrder ^ (newsOrder >>> 32));
        return result;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * No range is checked; any int is stored.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getPhotoLink() {

        // Returns the first ';'-separated entry: "a.jpg;b.jpg" gives "a.jpg", and a string with no
        // ';' comes back whole. A value of ";" splits to an empty array because trailing empty
        // strings are dropped, so the length check returns "".
        String[] split = photosString.split(";");

        if (split == null || split.length == 0) return "";
        return split[0];

    }
}
