/*
 * Builds audio file names for headline music from the music theme stored in shared preferences,
 * falling back to "head" when none is stored. One shared instance is created lazily by
 * getInstance. The constructor computes the short sting name once and puts it into two one-element
 * lists, so a theme changed later is not reflected in those lists. getQuickUpdateTuneName walks
 * its list with a wrapping cursor, and the segment voice map starts empty.
 */
package com.ixrovex.tdv.kcpq.playbackcontrol;

import android.text.TextUtils;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.utils.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicManager {

    private int positionForTunes = 0;
    private List<String> tunes;

    private int positionForUpdate = 0;
    private List<String> quickUpdateTunes;

    private Map<String, String> segmentVoiceMap;

    private static MusicManager instance;

    public MusicManager(){

        tunes = new ArrayList<>();

        tunes.add(getShortHeadlineLoopMusicName());

        quickUpdateTunes = new ArrayList<>();
        quickUpdateTunes.add(getShortHeadlineLoopMusicName());

        segmentVoiceMap = new HashMap<>();
    }

    /**
     * Returns the entry at the cursor and then advances it; once the cursor is past the end, it
     * resets to 0 and returns index 0 without advancing. With one entry, successive calls read
     * index 0 (cursor 1), index 0 after a reset (cursor 0), then index 0 again (cursor 1).
     */
    public String getQuickUpdateTuneName(){
        String file;
        if(positionForUpdate >= 0 && positionForUpdate < quickUpdateTunes.size()){
            file = quickUpdateTunes.get(positionForUpdate++);
        }else{
            positionForUpdate = 0;
            file = quickUpdateTunes.get(positionForUpdate);
        }
        return file;
    }

    /**
     * Returns null for a null or empty category and for a category with no entry.
     */
    public String getSegmentVoiceByCategory(String category){
        if(!TextUtils.isEmpty(category) && segmentVoiceMap.containsKey(category)){
            return segmentVoiceMap.get(category);
        }
        return null;
    }

    /**
     * Builds the same name as getShortHeadlineLoopMusicName; with the default theme the result is
     * "sting_head.mp3".
     */
    public String getHeadlineLoopMusicName() {
        String music_theme = getMusictheme();
        String short_music_name = "sting_"+music_theme+".mp3";
        return short_music_name;
    }

    /**
     * With the default theme the result is "loop_head.mp3".
     */
    public String getLongHeadlineLoopMusicName() {
        String music_theme = getMusictheme();
        String long_music_name = "loop_"+music_theme+".mp3";
        return long_music_name;
    }

    public String getShortHeadlineLoopMusicName() {
        String music_theme = getMusictheme();
        String short_music_name = "sting_"+music_theme+".mp3";
        return short_music_name;
    }

    private String getMusictheme() {
        String checked_music = SharedPreferenceHelper.getCurrentMusicTheme(NewsPlayApplication.getInstance());
        if (checked_music==null)
            checked_music = "head";
        return checked_music;
    }

    /**
     * The method is synchronized, so concurrent first calls cannot create two instances through
     * it.
     */
    public static synchronized MusicManager getInstance(){
        if(instance == null){
            instance = new MusicManager();
        }
        return instance;
    }
}
