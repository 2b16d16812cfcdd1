/*
 * Queues audio downloads on one background thread, so files come down in queue order. Each task
 * captures the generation at queue time and is dropped if stopBufferNews has run since. A download
 * already running is not interrupted.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.content.Context;
import android.util.Log;

import com.ixrovex.tdv.kcpq.model.News;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the audio of the coming stories ahead, one file at a time, into the audio cache where the
 * player looks for it (ResourceManager.getCacheFileByLink).
 */
public class BufferNewsManager {

    private static final String TAG = "[TDV]BufferNewsManager";

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Raised by stopBufferNews; downloads queued under an older generation are skipped. */
    private volatile int generation;

    public BufferNewsManager(Context context) {
        this.context = context;
    }

    public void startBufferNews(List<News> newsList) {
        // A new list replaces the old one: pending downloads from earlier calls are skipped.
        stopBufferNews();
        if (newsList != null) {
            for (News news : newsList) {
                bufferNews(news);
            }
        }
    }

    public void stopBufferNews() {
        generation++;
    }

    public void bufferNews(News news) {
        if (news == null) {
            return;
        }
        // Stories with combined audio need only the summary link. Otherwise both headline links
        // are fetched first.
        if (!news.hasCombinedAudio) {
            buffer(news.headlineAudioLink);
            buffer(news.headlineAudioLink_r);
        }
        buffer(news.summaryAudioLink);
    }

    private void buffer(final String link) {
        // Null or empty links are not queued.
        if (StringUtils.isEmpty(link)) {
            return;
        }
        // Captured now so the check in the task compares against the generation current when it
        // was queued.
        final int queuedIn = generation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (queuedIn != generation) {
                    return;
                }
                try {
                    // Files already in the cache are not fetched again.
                    if (ResourceManager.getInstance().getCacheFileByLink(context, link, "mp3") == null) {
                        FileUtils.downloadAndSave(context, FileUtils.getAudioPath(context),
                                FileUtils.encryption(link, "mp3"), link, null);
                    }
                } catch (Exception e) {
                    // A failure is only logged, and the tasks queued after it still run.
                    Log.e(TAG, "buffering failed for " + link, e);
                }
            }
        });
    }
}
