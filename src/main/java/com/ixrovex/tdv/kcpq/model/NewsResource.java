package com.ixrovex.tdv.kcpq.model;

/**
 * A single queued item. Its flags are independent of each other, and the position in
 * News.newsRescources decides when it plays.
 */
public class NewsResource {
    public NewsResourceType type;
    public String uri;
    public String filePath;
    public String fileName;
    
    // is quick update
    public boolean isQuickUpdate;
    
    // is tune music
    public boolean isTuneMusic;
    
    // is segment news
    public boolean isSegment;

    // is cache file
    public boolean isCache;

    // is news body, exclude headline,segment, quickupdate,tuneMusic
    public boolean isNewsBody;

    // record this audio is play done
    public boolean isPlayDone;
}
