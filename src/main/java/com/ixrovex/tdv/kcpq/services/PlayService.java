/*
 * Plays news audio as an Android service. onStart reads the intent's extras and either plays a
 * given file path or applies a playback operation to the news item named by id and order. A news
 * clip plays from assets or from a cached file, or it is streamed: a pool thread downloads it into
 * a cache file, and main-thread handler posts copy the growing file into fresh MediaPlayer
 * instances. When a news body ends, static flags on NewsPlayApplication decide whether a quick
 * update, video ad, audio ad or traffic clip plays before the news manager hears the item is
 * complete. A handler loop broadcasts progress every 500 ms, and a local ad-timer broadcast starts
 * a thread that watches for the last 15 seconds of the clip.
 */
package com.ixrovex.tdv.kcpq.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.httpclient.RecordUserActionRequest;
import com.ixrovex.tdv.kcpq.httpclient.SendAdListenedRequest;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.model.NewsResource;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayState;
import com.ixrovex.tdv.kcpq.playbackcontrol.QuickUpdateManager;
import com.ixrovex.tdv.kcpq.statistics.TrackerUtil;
import com.ixrovex.tdv.kcpq.tasks.FetchAdTask;
import com.ixrovex.tdv.kcpq.tasks.QuickUpdateTask;
import com.ixrovex.tdv.kcpq.tasks.TrafficTask;
import com.ixrovex.tdv.kcpq.utils.CacheFileUtils;
import com.ixrovex.tdv.kcpq.utils.NewsHelper;
import com.ixrovex.tdv.kcpq.utils.ResourceManager;
import com.ixrovex.tdv.kcpq.utils.StringUtils;
import com.ixrovex.tdv.kcpq.utils.TDVConstants;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One service instance owns one current player in mp. Every play path stops, resets or replaces
 * it, and several fields below are written both on the main thread and on the download thread.
 */
public class PlayService extends Service implements OnCompletionListener {	
	
    /**
     * Action of the progress broadcast; its extras are CURRENT_POSITION, a percentage, and
     * "length".
     */
    public static final String MUSIC_CURRENT_PROGRESS_ACTION = "com.ixrovex.newsplay.current.progress";
    public static final String MUSIC_DURATION = "com.music.duration";
    
    /**
     * Local broadcast actions: the audio one is sent when an audio ad starts, the video one when a
     * video ad is due, and the disable one when a news category contains "Sponsored".
     */
    public static final String AUDIO_NOTIFICATION = "com.ixrovex.tdv.kcpq" + ".playservice.displayBanner";
    public static final String VIDEO_NOTIFICATION = "com.ixrovex.tdv.kcpq" + ".playservice.displayVideo";
    public static final String disablePlayControls = "com.ixrovex.tdv.kcpq" + ".playservice.disableControl";
    
    public static final String CURRENT_POSITION = "current_position";
    
	/**
	 * Action sent by this service's own onCompletion callback.
	 */
	private static final String MUSIC_NEXT = "com.music.next";
	private static final String TAG = "PlayService";
	
	/**
	 * Extra key read by PROGRESS_CHANGE; its value goes straight to MediaPlayer.seekTo, so it is
	 * in milliseconds.
	 */
	public static final String SEEK_TO_PROGRESS = "seek_to_progress";
	
	/**
	 * Identifies the current news item to the manager; this id and order pair is passed back in
	 * every completion and error report, and the order is -1 until a first play.
	 */
	private String currentNewsId;
	private long currentNewsOrder = -1;
	private News currentNews;
	private NewsPlayManager playManager;
	/**
	 * Created by init for each new resource and set to null by removeHanderEvent, so every use
	 * checks it for null first.
	 */
	private Handler handler;
	
	/**
	 * Static, so the quick update position is shared by all instances; it returns to 0 once the
	 * list is used up.
	 */
	private static int index = 0; // index pertains to list of quick update
	
	/**
	 * Written by the ad-timer receiver and read by its watcher thread; a value of -1 stops that
	 * loop.
	 */
	private int duration;
	private int currentProgress;
	private MediaPlayer mp;
	private QuickUpdateManager quickUpdateManager;
	/**
	 * Resource of the news item being played. Its flags choose the play path, and its isPlayDone
	 * is set on completion or error.
	 */
	private NewsResource newsAudioResource;
	private FetchAdTask quickAdTask;
	private Context context;
		
	@Override
	public void onCreate() {
		// The receiver registered here is unregistered in onDestroy.
		context = getApplicationContext();
		playManager = NewsPlayApplication.getInstance().getNewsPlayManager();
		LocalBroadcastManager.getInstance(context).registerReceiver(adSeekListener, new IntentFilter(NewsPlayApplication.adTimerExpired));		
	}
	
	/**
	 * Builds a new progress handler. Message 1 broadcasts progress while mp plays and then reposts
	 * itself 500 ms later, until removeHanderEvent nulls the field. One Intent is reused for every
	 * tick, and each putExtra overwrites the last value. The handler binds to the calling thread's
	 * Looper, which is the main thread when this is called from onStart.
	 */
	private void init(){
        Intent intent = new Intent();
        intent.setAction(MUSIC_CURRENT_PROGRESS_ACTION);
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Message 1 is the only message this service sends.
                if (msg.what == 1)
                {
                    if (mp != null && mp.isPlaying())
                    {
	                    currentProgress = mp.getCurrentPosition();
	                    // startStreaming sets isStreamDownload and playFile clears it, so only a
	                    // stream reports progress through the size estimate.
	                    if (isStreamDownload) {
	                        if (mediaLengthInKb > 0) {
	                            // For streams the length in ms is taken as mediaLengthInKb * 120.
	                            // For example, a 1,200,000 byte response gives 1200 KB and a
	                            // length of 144000, so a position of 36000 ms reports 3600000 /
	                            // 144000 = 25 percent.
	                            intent.putExtra(CURRENT_POSITION, (int)(
	                            		(currentProgress * 100) / 
	                            		(mediaLengthInKb * 120)
	                            		));
	                            intent.putExtra("length", mediaLengthInKb * 120);
	                            sendBroadcast(intent);
	                        }
	                    } else {
	                        try{
	                            // Percentage of the real duration: 30000 ms of 120000 ms gives 25.
	                            // A zero duration raises ArithmeticException, which the catch
	                            // logs.
	                            intent.putExtra(CURRENT_POSITION,
	                            		(mp.getCurrentPosition() * 100) / mp.getDuration());
	                            intent.putExtra("length", (long)mp.getDuration());
	                            sendBroadcast(intent);  
	                        }catch (Exception e) {
	                        	Log.e(TAG, e.getLocalizedMessage());
	                        }
	                    }
                    }
                    // The repost goes through the field, so once removeHanderEvent has nulled it
                    // the loop ends.
                    if(handler != null)
                    	handler.sendEmptyMessageDelayed(1, 500);
                }
            }
        };
    }
	
	/**
	 * Runs on the main thread for each start request. A non-empty PLAYFILE extra takes priority
	 * and plays that path. Otherwise a news id is required, and PLAY_OPERATION picks the action;
	 * -1, meaning absent, does nothing.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		// Refreshed on every call, even before a null intent returns, so the quick update chain
		// always uses the manager's current list.
		quickUpdateManager = playManager.getQuickUpdateManager(); // initialize quick update manager for playing
		if(intent == null) return;
		String playFile = intent.getStringExtra(TDVConstants.PLAYFILE);
		if(!TextUtils.isEmpty(playFile)){
			playSingleFile(playFile);
		} 
		else {
			String newsId = intent.getStringExtra(TDVConstants.INTENT_EXTRA_NEWS_ID);
			long order = intent.getLongExtra(TDVConstants.INTENT_EXTRA_NEWS_ORDER, -1);
			
			if (StringUtils.isEmpty(newsId)) {
				Log.e(TAG, "start play service error, newsId is null");
				return;
			}
			NewsPlayApplication app = NewsPlayApplication.getInstance();
			NewsPlayManager manager = app.getNewsPlayManager();
			if (manager == null) {
				Log.e(TAG, "start play service error ,newsPlayManager is null");
				return;
			}
			int operation = intent.getIntExtra(TDVConstants.PLAY_OPERATION, -1);
			if (operation == -1) {
				return;
			}
			switch(operation) {
				case TDVConstants.PLAY_NEW_RESOURCE: // play
					// Stored before lookup so that every later callback reports this item.
					this.currentNewsId = newsId;
					this.currentNewsOrder = order;
					News news = manager.getNewsById(currentNewsId,currentNewsOrder);
					if (news == null) {
						Log.e(TAG, "news is not in play list ,newsId=" + newsId);
						return;
					}
					if (news.displayCategory.contains("Sponsored")) {
						Intent disableIntent = new Intent(disablePlayControls);
						LocalBroadcastManager.getInstance(this).sendBroadcast(disableIntent);
					}
					// Without an audio resource nothing plays and the manager is not notified.
					newsAudioResource = news.getNewsAudioResource();					
					if(newsAudioResource == null) {
						Log.e(TAG, "newsAudioResource is null");
						return;
					}
					
					// Replaces the progress handler. Older loops repost through the field, so
					// their later ticks also land on this new handler.
					init();
					
					// An empty uri skips playback and just falls through to the break.
					if(!StringUtils.isEmpty(newsAudioResource.uri)) {
						try {
							// Tune music and segments name assets, and a quick update always uses
							// the fixed asset "quickUpdate.mp3". Any other uri is a remote link: a
							// cached copy is played from its path, and only a cache miss is
							// streamed.
							if (newsAudioResource.isTuneMusic) {
								playFile(newsAudioResource.uri, true);
							} 	
							else if (newsAudioResource.isQuickUpdate) {
								playFile("quickUpdate.mp3", true);
							} 								
							else if(newsAudioResource.isSegment){
								playFile(newsAudioResource.uri, true);
							}
							else {
								File attachFile = ResourceManager.getInstance().getCacheFileByLink(context, newsAudioResource.uri, "mp3");
								if (attachFile != null) {
									String attachmentPath = attachFile.getPath();
									playFile(attachmentPath, false);
									Log.i(TAG, "================find cache ,and play cache.cool!!!!!!!!!!");
								} else {
									startStreaming(newsAudioResource.uri);
								}
							}
						} catch (Exception e){
							// Any exception from these paths reports a play error for the item and
							// stops the progress loop.
							NewsPlayApplication.getInstance().getNewsPlayManager().onNewsPlayError(currentNewsId, currentNewsOrder );
							removeHanderEvent();
						}
					}
					Log.i(TAG, "======play========currentNewsId = " + currentNewsId + "   newsId="+newsId);				
					break;
				case TDVConstants.PAUSE_ACTION: // pause
					pause();	
					Log.i(TAG, "=======pause=======currentNewsId = "
							+ currentNewsId + "   newsId="+newsId);
					break;
				case TDVConstants.STOP_ACTION: // stop
					stop();	
					break;
				case TDVConstants.PLAY_ACTION: // resume
					play();	
					break;
				case TDVConstants.PROGRESS_CHANGE: // seek to
					Bundle extras = intent.getExtras();
					// Read from the full extras bundle; a missing key gives 0, which seeks to the
					// start.
					int seek_to_progress = extras.getInt(SEEK_TO_PROGRESS);
					Log.i(TAG, "seek to + " + seek_to_progress);
					if(mp != null){
						mp.seekTo(seek_to_progress);
					}
					break;
				case TDVConstants.REWIND: // reset
					if(mp != null){
						mp.seekTo(0);
					}
					// Playback restarts only when the manager's state is PLAY, so a rewind while
					// paused stays paused at 0.
					if(NewsPlayState.PLAY == manager.getNewsPlayState()){
						play();
					}
					break;
			}
		}
	}

	/**
	 * Replaces the current player with a fresh one and plays fileName. prepare is synchronous, so
	 * the calling thread waits for it. With assetSource true the name is opened from the app's
	 * assets; otherwise it is given to setDataSource as a path or URL. Clearing isStreamDownload
	 * makes progress use the real duration.
	 */
	public void playFile(String fileName, boolean assetSource){
		isStreamDownload = false;
		if (mp != null){
			try{
				if(mp.isPlaying())
					mp.stop();
			}catch(Exception e){
			}
			// The old player is copied to a final local because mp is reassigned below; it is
			// reset and released on a separate thread so the caller does not wait.
			final MediaPlayer mp_recyle = mp;
			new Thread()
			{
				public void run(){
					mp_recyle.reset();
					mp_recyle.release();
				}
			}.start();
		}
		mp = new MediaPlayer();
		// A partial wake lock keeps the CPU running during playback with the screen off.
		mp.setWakeMode(getApplicationContext(),PowerManager.PARTIAL_WAKE_LOCK);
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try{
			if(assetSource){
				AssetFileDescriptor afd = NewsPlayApplication.getInstance().getAssets().openFd(fileName);
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}else{

				mp.setDataSource(fileName);
			}
			mp.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Without a resource there is nothing to chain, so the item is completed at
					// once.
					if(newsAudioResource == null){
						playManager.onNewsPlayComplete(currentNewsId, currentNewsOrder);
						removeHanderEvent();
					}else{
						newsAudioResource.isPlayDone = true;
						Log.d(TAG, "cccccccccccccccccccc" + mp.getCurrentPosition() + "xxxxxxxxxxx" + mp.getDuration());
						// Only a news body chains, in this order: breaking news, video ad, audio
						// ad, traffic, then quick update. Each chained clip reuses this same
						// player, which replaces this listener with its own.
						if(newsAudioResource.isNewsBody && NewsPlayApplication.readyToPlayBreakingNews){
							playQuickUpdate(index);
						}else if(newsAudioResource.isNewsBody && NewsPlayApplication.readyToPlayVideoAd){
							playVideoAd();
						}else if(newsAudioResource.isNewsBody && NewsPlayApplication.readyToPlayAd){
							playAd();
						}else if(newsAudioResource.isNewsBody && NewsPlayApplication.readyToPlayTrafficUpdate){
							playTraffic();
						}else if(newsAudioResource.isNewsBody && NewsPlayApplication.readyToPlayQuickUpdate){
							playQuickUpdate(index);
						}else{	
							playManager.onNewsPlayComplete(currentNewsId, currentNewsOrder);
							removeHanderEvent();
						} 
					}
				}
				
			});
			mp.setOnErrorListener(new OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if(newsAudioResource != null){
						newsAudioResource.isPlayDone = true;
					}
					if(playManager != null){
						playManager.onNewsPlayError(currentNewsId, currentNewsOrder);
					}
					removeHanderEvent();
					// Returning false makes MediaPlayer also call the completion listener after
					// this error handler.
					return false;
				}
			});
			mp.prepare();	
			mp.start();	
			
			 // The progress loop starts only for news bodies.
			 if(handler != null && newsAudioResource != null && newsAudioResource.isNewsBody)
            {
                handler.sendEmptyMessage(1);
            }
			
			Log.e(TAG, "================================play "+fileName);
		}catch(IOException ex){
			// A clip that cannot be opened is reported as the player reports an error.
			Log.e(TAG, "play failed " + fileName, ex);
			if(newsAudioResource != null){
				newsAudioResource.isPlayDone = true;
			}
			if(playManager != null){
				playManager.onNewsPlayError(currentNewsId, currentNewsOrder);
			}
			removeHanderEvent();
		}
	}
	
	private void play(){
		if(mp != null){
			if(!mp.isPlaying()){
				mp.start();	
			}
		}	
	}
	
	/**
	 * Does nothing unless a player exists and is playing.
	 */
	private void pause(){
		if(mp != null){
			if(mp.isPlaying()){
				mp.pause();	
			}
		}	
	}
	
	/**
	 * Keeps the handler but drops pending ticks. The manager is told STOP whenever a news id is
	 * known, even if no player exists.
	 */
	private void stop(){
		if(mp != null){
			try{
				if(mp.isPlaying()){
					mp.stop();
				}
			}catch (Exception e) {
				Log.e(TAG,"stop playback failed , message = " + String.valueOf(e.getCause()));
			}
			if(handler != null)
				handler.removeMessages(1);
		}
		if(playManager != null && !StringUtils.isEmpty(currentNewsId)) {
			playManager.onPlayStateChange(currentNewsId, currentNewsOrder, NewsPlayState.STOP);
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer arg0) {
        Intent mIntent = new Intent();
		mIntent.setAction(MUSIC_NEXT);
		sendBroadcast(mIntent);	
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	
/**
 * True from startStreaming until the next playFile; it selects which progress formula the handler
 * uses.
 */
private boolean isStreamDownload = false;
	
	/**
	* Minimum amount of downloaded data, in KB, before playback starts.
	*/
	private static final int INTIAL_KB_BUFFER = 16;
	
	//Track Download Progress
	private int totalKbRead = 0;
	
	/**
	 * Future of the running download; it is cancelled when a new stream starts and in stopService.
	 */
	private Future<?> downloadAudioIncrementSubmit;
	
	//Temporary FIle Declare
    private File downloadingMediaFile;
	
	//Indicate that the counter has not been initialized yet
	private int counter = 0;
	
	/**
	 * Sets the interrupt flag, which pauses the player and fails the running download's loop
	 * check. It then cancels that download's future, which interrupts its pool thread, releases
	 * the player and submits a new download. The pool has two threads, so the new download can
	 * start before the old one has stopped.
	 */
	public void startStreaming(final String mediaUrl) throws IOException {
		Log.i(TAG,"startStreaming()...");
		isStreamDownload = true;
		interrupt();
		// The previous download stops at its next check, before this one clears the interrupt.
		if (downloadAudioIncrementSubmit != null) {
			downloadAudioIncrementSubmit.cancel(true);
		}
		if( mp != null ) {
			mp.stop();
			Log.i(TAG,"startStreaming--->stop");
			mp.reset();
			mp.release();
			mp = null;
		}
		
		// PlayerThread is used only as a Runnable here; its run executes on a pool thread, not as
		// a thread of its own.
		downloadAudioIncrementSubmit = transThread.submit(new PlayerThread(mediaUrl));
	}
		
	/**
	 * Runs on a pool thread. It reads the response in 16384-byte chunks into downloadingMedia.dat
	 * in the cache dir and, after each chunk, posts testMediaBuffer to the main thread to start or
	 * refresh the player from a copy of that file. The loop ends at end of stream or when the flag
	 * or the thread interrupt is set. Only an uninterrupted complete read makes the final
	 * transfer.
	 */
	public void downloadAudioIncrement(String mediaUrl) throws IOException {
	   	URLConnection cn = new URL(mediaUrl).openConnection();
	   	// Only the connect phase has a timeout; reads use the URLConnection default.
	   	cn.setConnectTimeout(10000);
	   	FileOutputStream out = null;
	   	
	   	try{
	   		cn.connect();
	   		// Bytes are divided by 1000. An unknown length of -1 gives 0, which stops the handler
	   		// from broadcasting stream progress.
	   		mediaLengthInKb = cn.getContentLength()/1000;
	   		Log.i(TAG, "cn.connect();" + mediaUrl);
		    InputStream stream = cn.getInputStream();
		    if (stream == null) {
		    	Log.e(TAG, "Unable to create InputStream for mediaUrl:" + mediaUrl);
		        throw new Exception("Unable to create InputStream for mediaUrl");
		   	}
		   	Log.d(TAG, "able to create InputStream for mediaUrl:" + mediaUrl);
		    
			//Create a new temporary file to store the downloaded audio chunk in.
	        this.downloadingMediaFile = new File(context.getCacheDir(), "downloadingMedia.dat");
	        if (this.downloadingMediaFile.exists()) {
	        	this.downloadingMediaFile.delete();
	        }
	
		    //Instantiate the outputstream
		    out = new FileOutputStream(this.downloadingMediaFile);

	        //Set up an in and out bound byte array
		    byte[] buf = new byte[16384];
		    int numread;
		    int totalBytesRead = 0;
		  	int incrementalBytesRead = 0;
		   
	     	// Reset for each download. Clearing mp makes the first posted check create a new
	     	// player once enough data is buffered.
	     	this.counter = 0;
	     	this.totalKbRead = 0;
	     	this.isInterrupted = false;
		    this.mp = null;
		    
			//Loop through the inputstream and write the contents to the new file	  
		    do {	  
		    	//Get the current bytes read from the input stream
		        numread = stream.read(buf);
		    	// read returns -1 at end of stream, and 0 is treated as the end too.
		    	if (numread <= 0)
		    		break;
		    	// Write the currently read bytes to the output stream
				out.write(buf, 0, numread);
		    	totalBytesRead += numread;
				incrementalBytesRead += numread;
				// For example, one full chunk of 16384 bytes gives 16 KB, which already meets
				// INTIAL_KB_BUFFER, so the first posted check can start playback.
				totalKbRead = totalBytesRead/1000;
				
				// The check runs later on the main thread while this loop keeps reading.
				testMediaBuffer();
		    } while (validateNotInterrupted() && !Thread.currentThread().isInterrupted());			
		    
		    try {
		    	stream.close();
		    } catch (Exception e) {
		    }
			// The final transfer is skipped when the download was interrupted or cancelled.
			if (validateNotInterrupted() && !Thread.currentThread().isInterrupted()) {
				fireDataFullyLoaded();
			}
			
		}catch(Exception e){
          Log.e(TAG, "play error..." + e.getCause());
          // A message containing the reset text at any index above 0 only resumes the current
          // player. Every other failure marks the resource done and reports a play error.
          if(e.getMessage().indexOf("Connection reset by peer")>0)
          {
        	  play();
          }
          else
          {
  	        	newsAudioResource.isPlayDone = true;
  	        	NewsPlayApplication.getInstance().getNewsPlayManager().onNewsPlayError(currentNewsId, currentNewsOrder );
  	        	removeHanderEvent();
          }
		} finally {
			// The output file is closed on every path.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	private long mediaLengthInKb;
	private long mediaLengthInSeconds;
	/**
	* Test whether we need to transfer buffered data to the MediaPlayer.
	* Interacting with MediaPlayer on non-main UI thread can causes crashes to, so
	* perform this using a Handler.
	*/
	private void testMediaBuffer() {
	    Runnable updater = new Runnable() {
	        public void run() {
	        	if( mp == null ) {
		            //Only create the MediaPlayer once we have the minimum buffered data	
					if( totalKbRead >= INTIAL_KB_BUFFER ) {
						try {
							startMediaPlayer();
							Log.e(TAG, "========startMediaPlayer");
						} catch( Exception e ) {
							Log.e(TAG, "Error copying buffered conent.", e );
						}
					}
					
	        	} else if( mp.getDuration() - mp.getCurrentPosition() <= 1500 ) {
	        		//NOTE: The media player has stopped at the end so transfer any existing buffered data
	        		//We test for <= 1.5 seconds of data because the media player can stop when there is still
	        		//a few milliseconds of data left to play
					transferBufferToMediaPlayer( false );
					Log.e(TAG, "transferBufferToMediaPlayer()");
	        	}
	        }
	    };
	    if( handler!=null )
	    	handler.post( updater );
	}
	
	/**
	* Create the MediaPlayer from the minBufferSize.
	* File min buffer size downloaded will be transferred to a new buffered file 
	* from which the MediaPlayer will replay.
	* Also starts the progress updates on the handler.
	**/
	private void startMediaPlayer() {	  	    
	   	// For example, the first call copies the download so far to playingMedia0.dat and advances
	   	// counter to 1.
	   	try {
			//Only create the file if the media player hasn't been started yet
			File bufferedFile = new File( context.getCacheDir(),
					"playingMedia" + (counter++) + ".dat");
		    moveFile( this.downloadingMediaFile, bufferedFile );
			
			Log.e(TAG, "Buffered File path: " + bufferedFile.getAbsolutePath());
			Log.e(TAG, "Buffered File length: " + bufferedFile.length());  
	        
	        // Prepared synchronously on the main thread.
	        this.mp = createMediaPlayer( bufferedFile );
	        // Start playback only if the news is marked as playing.
	        News news = NewsPlayApplication.getInstance().getNewsPlayManager().getNewsById(currentNewsId, currentNewsOrder);
	        // When the news is not marked playing, the player stays prepared at 0 and is not
	        // started.
	        if( news != null && news.isPlaying())
        	{
	        	mp.start();
        	}
	        if(handler != null && newsAudioResource != null && newsAudioResource.isNewsBody)
	        {
	            handler.sendEmptyMessage(1);
	        }
	        
		} catch( IOException e ) {
			Log.e(TAG, "Error initializing the MediaPlayer.");
			// A failed copy or prepare ends this news item with an error.
			newsAudioResource.isPlayDone = true;
			NewsPlayApplication.getInstance().getNewsPlayManager().onNewsPlayError(currentNewsId, currentNewsOrder );
			removeHanderEvent();
	   	}   
	}
	
	/**
	* Create and prepare a new MediaPlayer for the given file.
	**/
	private MediaPlayer createMediaPlayer( File mediaFile ) throws IOException
	{
		// The error listener only logs and returns false; the caller owns the returned player and
		// must release it.
		MediaPlayer mPlayer = new MediaPlayer();
		
        mPlayer.setOnErrorListener( new OnErrorListener()
        {
        	public boolean onError( MediaPlayer mp, int what, int extra )
        	{
        		Log.e( TAG, "Error in MediaPlayer: (" + what + ") with extra (" + extra +")" );
        		return false;
        	}
        } );
        
	    FileInputStream fis = new FileInputStream( mediaFile );
	    mPlayer.setDataSource( fis.getFD() );
	    mPlayer.prepare();
	    
	    return mPlayer;
	}
		
	/**
	 * Swaps the player for a new one built on a fresh copy of the download, continuing at the old
	 * position. The position and playing state are read before the old player is torn down. isEnd
	 * marks the final transfer after the whole file has arrived, and only that transfer gets the
	 * completion chain.
	 */
	private void transferBufferToMediaPlayer(  boolean isEnd  ) {
		Log.d(TAG, "Transfer buffer in play service called");
		try { 
			// First determine if we need to restart the player after transferring data...e.g. perhaps the user pressed pause
			if( mp == null) 
			{
				Log.d(TAG, "Media player is null so creating a new one");
				mp = new MediaPlayer();
			}	
			boolean wasPlaying = mp.isPlaying();
			int curPosition = mp.getCurrentPosition();

			// Buffer file names are built from counter, which this call advances by one.
			File oldBufferedFile = new File(context.getCacheDir(), "playingMedia" + counter + ".dat");
			File bufferedFile = new File(context.getCacheDir(), "playingMedia" + (counter++) + ".dat");
	        // Registered for deletion when the VM exits.
	        bufferedFile.deleteOnExit();
	        moveFile( downloadingMediaFile, bufferedFile );
    			        
	    	/**
	    	* Pause the current player now as we are about to create and start a new one.  So far
	    	* the minimum amount has buffered so there shouldn't be a glitch or hiccup in the
	    	* audio.
	    	**/
	        if( wasPlaying ) {
	        	mp.pause();
				mp.reset();
	        }
			
	        // Stop the player if it's not already stop, ex, end to end playing
        	mp.stop();
			mp.release();
	        
			// Create a new MediaPlayer rather than try to re-prepare the prior one.
			mp = createMediaPlayer( bufferedFile );
			// Continues where the old copy was; for example, at 42000 ms the new player starts
			// from 42000 ms.
			mp.seekTo( curPosition );
			
	      //Restart if at end of prior buffered content or mediaPlayer was previously playing. 
			//NOTE: We test for < 1second of data because the media player can stop when there is still
	      //a few milliseconds of data left to play
			boolean atEndOfFile = mp.getDuration() - mp.getCurrentPosition() <= 1000;
			if( wasPlaying || atEndOfFile ) {
				if(!isInterrupted)
				{
	        		Log.e(TAG, "mp start in  transferBufferToMediaPlayer");
					mp.start();
				}	
			}
			if(isEnd)
			{
				// Earlier partial players get no completion listener of their own; this one runs
				// the same chain as playFile.
				mp.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						
						newsAudioResource.isPlayDone = true;
						Log.d(TAG, "cccccccccccccccccccc" + mp.getCurrentPosition() + "xxxxxxxxxxx" + mp.getDuration());
						if(newsAudioResource.isNewsBody && NewsPlayApplication.readyToPlayBreakingNews){
							playQuickUpdate(index);
						}else if(newsAudioResource.isNewsBody && NewsPlayApplication.readyToPlayVideoAd){
							playVideoAd();
						}else if(newsAudioResource.isNewsBody && NewsPlayApplication.readyToPlayAd){
							playAd();
						}else if(newsAudioResource.isNewsBody && NewsPlayApplication.readyToPlayTrafficUpdate){
							playTraffic();
						}else if(newsAudioResource.isNewsBody && NewsPlayApplication.readyToPlayQuickUpdate){
							playQuickUpdate(index);
						}else{
							playManager.onNewsPlayComplete(currentNewsId, currentNewsOrder);
							removeHanderEvent();
						} 
					}
					
				});
			}
			
			oldBufferedFile.delete();
		} catch( Exception e ) {
			Log.e(TAG, "Error updating to newly loaded content.", e );
			// Without the final transfer the news would never complete: it is reported as an error.
			if (isEnd) {
				newsAudioResource.isPlayDone = true;
				NewsPlayApplication.getInstance().getNewsPlayManager().onNewsPlayError(currentNewsId, currentNewsOrder );
				removeHanderEvent();
			}
		}
	}
	
	/**
	 * Posted after a complete download. On the main thread it makes the final transfer and then
	 * deletes the download file. Nothing is posted while the handler is null.
	 */
	private void fireDataFullyLoaded() {
	    Runnable updater = new Runnable() {
	    		public void run() {
				transferBufferToMediaPlayer( true );
			    
			    downloadingMediaFile.delete();
	    	}
	    };
	    if(handler!=null)
	    	handler.post( updater );
	}
	
	/**
	 * Returns the current player, which may be null between swaps or during streaming.
	 */
	public MediaPlayer getMediaPlayer() {
		return this.mp;
	}
	
	//marks the download as interrupted and pauses playback
	public void interrupt() {
		// The flag stays set until the next download clears it, and until then transfers will not
		// start playback.
		isInterrupted = true;
		validateNotInterrupted();
	}
	
	private boolean isInterrupted;
	
	/**
	* Move a file to a new location.
	* @param oldLocation File to move
	* @param newLocation Location to move file to
	* @throws IOException Error moving file
	*/
	public void moveFile(File oldLocation, File newLocation) throws IOException{
		if ( oldLocation.exists( )){
			BufferedInputStream reader = new BufferedInputStream( new FileInputStream(oldLocation) );
			BufferedOutputStream  writer = new BufferedOutputStream( new FileOutputStream(newLocation, false));
			try {
			    byte[] buff = new byte[8192];
			    int numChars;
			    while ( (numChars = reader.read(  buff, 0, buff.length ) ) != -1) {
			    	writer.write( buff, 0, numChars );
			    }
			} catch( IOException ex ){
				throw new IOException("IOException when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
			} finally{
				if ( reader != null ){
					try{
						writer.close();
						reader.close();
					} catch( IOException ex ){
						Log.e(TAG, "Error closing files when transferring " + oldLocation.getPath() + " to " + newLocation.getPath() );
					}
				}
			}
		} else {
			throw new IOException("Old location does not exist when transferring " + oldLocation.getPath() + " to " + newLocation.getPath() );
		}
	}
				
	/**
	 * Returns true when not interrupted. While interrupted, every call pauses the player again,
	 * and the download loop makes one call per chunk.
	 */
	private boolean validateNotInterrupted() {
		if (isInterrupted) {
			if (this.mp != null) {
				this.mp.pause();
			}
			return false;
		} else {
			return true;
		}
	}
	
    @Override
	public void onDestroy()
	{
        // Teardown order: stop uses mp, so it runs before the release. The manager's playing news
        // is cleared, the progress loop ends, the receiver is unregistered, the player is released
        // and the download threads are interrupted.
        Log.d(TAG, "On destroy called");
        this.stop();
        NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
        if (newsPlayManager != null) {
            newsPlayManager.setPlayingNews(null);
        }
        removeHanderEvent();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(adSeekListener);
        // The player and the download threads go with the service.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        // Interrupts running downloads so their loops end at the next check; the pool cannot be
        // reused, but each new service instance creates its own.
        transThread.shutdownNow();
	}
	
	/**
	 * Two threads for each service instance, created with the instance.
	 */
	private ExecutorService transThread = Executors.newFixedThreadPool( 2 );
	/**
	 * Catches IOExceptions raised before the download's own try block, such as a bad URL or a
	 * failed openConnection.
	 */
	public class PlayerThread extends Thread{
		private String mediaUrl;
		PlayerThread( String mediaUrl ){
			this.mediaUrl = mediaUrl;
		}
		@Override
		public void run() {
			try {
				Log.i(TAG,"downloadAudioIncrement PlayerThread Run ....");
				downloadAudioIncrement(mediaUrl);
			
			} catch (IOException e) {
	            Log.e(TAG, "downloadAudioIncrement error, fileUrl="+mediaUrl, e);
			}
		}
	}
	
    @Override
	public boolean stopService(Intent name) {
    	Log.i(TAG,"stopService()...");
    	if( mp != null )
    	{
    		stop();
    		mp.release();
    		mp = null;
    	}
    	if (downloadAudioIncrementSubmit != null ){
    		try{
    			downloadAudioIncrementSubmit.cancel(true);
    		}catch(Exception ex){
    			Log.e(TAG, ex.getMessage());
    		}
    	}
    	removeHanderEvent();
		return super.stopService(name);
	}
    
    /**
     * Nulling the handler ends the progress loop and drops later buffer posts; only init, on the
     * next new resource, creates another.
     */
    private void removeHanderEvent(){
    	if(handler != null){
    		handler.removeMessages(1);
			handler = null;
    	}
    }
    
    /**
     * Method to play traffic update file
     */
    private void playTraffic() {
    	if (TrafficTask.trafficPath != null) {
        	if(!TextUtils.isEmpty(TrafficTask.trafficPath.toString()) && NewsPlayApplication.quickUpdateTrafficCount < 2) {
        		try {
        			mp.reset();
        			mp.setDataSource(TrafficTask.trafficPath.toString());
        			mp.prepare();
        			mp.start();
        		} catch (IllegalArgumentException e) {
        			towardsNextNews();
        			e.printStackTrace();
        		} catch (SecurityException e) {
        			towardsNextNews();
        			e.printStackTrace();
        		} catch (IllegalStateException e) {
        			towardsNextNews();
        			e.printStackTrace();
        		} catch (IOException e) {
        			Log.e(TAG, "Something happened cannot read file from cache.");
        			NewsPlayApplication.readyToPlayTrafficUpdate = false; // As we are not able to read file from cache
        			towardsNextNews();
        			e.printStackTrace();
        		} catch (Exception e) {
        			towardsNextNews();
        			e.printStackTrace();
        		}
        		
        		mp.setOnCompletionListener(new OnCompletionListener() {
        			
        			@Override
        			public void onCompletion(MediaPlayer mp) {
        				// After a traffic clip the cached file is deleted and counted. A launch
        				// from push or email then goes to quick updates when files exist, or
        				// otherwise to playNews.
        				CacheFileUtils.deleteQuickUpdateCacheFile(TrafficTask.trafficPath);
        				NewsPlayApplication.quickUpdateTrafficCount++;
        				NewsPlayApplication.readyToPlayTrafficUpdate = false;
        				TrafficTask.trafficPath = null ;
        				if (QuickUpdateTask.quickUpdateFiles != null && QuickUpdateTask.quickUpdateFiles.size() > 0 && NewsPlayApplication.isFromPushOrEmail && NewsPlayApplication.newLaunch) {
        					playQuickUpdate(0);
        				}
        				else if(NewsPlayApplication.isFromPushOrEmail && NewsPlayApplication.newLaunch) {
        					// newLaunch is cleared before playNews, so a later completion takes
        					// the normal path.
        					NewsPlayApplication.newLaunch = false;
        					NewsPlayApplication.getInstance().getNewsPlayManager().playNews();
        				} else {
        					towardsNextNews();
        				}
        			}
        		});
        		
        		mp.setOnErrorListener(new OnErrorListener() {
        			@Override
        			public boolean onError(MediaPlayer mp, int what, int extra) {
        				Log.e(TAG, "Error while playing traffic.");
        				CacheFileUtils.deleteQuickUpdateCacheFile(TrafficTask.trafficPath);
        				NewsPlayApplication.readyToPlayTrafficUpdate = false;
        				TrafficTask.trafficPath = null ;
        				towardsNextNews();
        				return false;
        			}
        		});
        	}
        	else {
        		NewsPlayApplication.readyToPlayTrafficUpdate = false;
        		TrafficTask.trafficPath = null ;
        		if (QuickUpdateTask.quickUpdateFiles != null && QuickUpdateTask.quickUpdateFiles.size() > 0 && NewsPlayApplication.isFromPushOrEmail && NewsPlayApplication.newLaunch)
        		{
        			playQuickUpdate(0);
        		} else {
        			towardsNextNews();
        		}
        	}
        } else {
        	NewsPlayApplication.readyToPlayTrafficUpdate = false;
        	towardsNextNews();
        }
    }

    /**
     * method to play Ad Audio file for Triton Setup.
     */
    private void playAd() {
    	if (FetchAdTask.adPath != null) {
        	if(!TextUtils.isEmpty(FetchAdTask.adPath.toString())) {
        		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(AUDIO_NOTIFICATION));
        		try {
        			mp.reset();
        			mp.setDataSource(FetchAdTask.adPath.toString());
        			mp.prepare();
        			mp.start();
        			if (FetchAdTask.trackingUrlList != null && !FetchAdTask.trackingUrlList.isEmpty()) {
        				new Thread( new Runnable() {
        					@Override
        					public void run() { FetchAdTask.callTrackingUrls(FetchAdTask.trackingUrlList); }
        				}).start();
        			}
        			else {
        				TrackerUtil.onEvent(context, "Ad", "SendAdImpression", "", 0L);
        			} 
					// The error listener logs the same event with 0 instead of 1.
					TrackerUtil.onEvent(context, "Ad", "PlayAd", FetchAdTask.mediaList.get(0).trim(), 1L);		
        		} catch (IllegalArgumentException e) {
        			towardsNextNews();
        			e.printStackTrace();
        		} catch (SecurityException e) {
        			towardsNextNews();
        			e.printStackTrace();
        		} catch (IllegalStateException e) {
        			towardsNextNews();
        			e.printStackTrace();
        		} catch (IOException e) {
        			Log.e(TAG, "Something happened cannot read file from cache.");
        			NewsPlayApplication.readyToPlayAd = false; // As we are not able to read file from cache
        			towardsNextNews();
        			e.printStackTrace();
        		}
        		mp.setOnCompletionListener(new OnCompletionListener() {
        			
        			@Override
        			public void onCompletion(MediaPlayer mp) {
        				CacheFileUtils.deleteQuickUpdateCacheFile(FetchAdTask.adPath);
        				NewsPlayApplication.readyToPlayAd = false;
        				FetchAdTask.adPath = null;
        				SendAdListenedRequest sendRequest = new SendAdListenedRequest(context);
        				sendRequest.createAndSendRequest();
        				towardsNextNews();
        			}
        		});
        		
        		mp.setOnErrorListener(new OnErrorListener() {
        			@Override
        			public boolean onError(MediaPlayer mp, int what, int extra) {
        				Log.e(TAG, "Error while playing ads.");
        				TrackerUtil.onEvent(context, "Ad", "PlayAd", FetchAdTask.mediaList.get(0).trim(), 0L);
        				CacheFileUtils.deleteQuickUpdateCacheFile(FetchAdTask.adPath);
        				NewsPlayApplication.readyToPlayAd = false;
        				FetchAdTask.adPath = null;
        				towardsNextNews();
        				return false;
        			}
        		});
        	}
        	else {
        		NewsPlayApplication.readyToPlayAd = false;
        		towardsNextNews();
        	}
        } else {
        	NewsPlayApplication.readyToPlayAd = false;
        	towardsNextNews();
        }
    
    }

	// The argument is not used; playback always follows the static index.
	protected void playQuickUpdate(int startIndex) {
		// Plays the entry at the static index on the current player. Each completion deletes that
		// file, sends a listen request for the matching id and advances the index until the list
		// is used up. For example, with 3 files, indexes 0, 1 and 2 play; after the third the
		// index reaches 3, and the flags, list and index are reset.
		if (quickUpdateManager != null && quickUpdateManager.getGenericQuickUpdateFileListSize() > 0 && index < quickUpdateManager.getGenericQuickUpdateFileListSize()) {
			mp.reset();
			try {
				mp.setDataSource(quickUpdateManager.getQuickUpdateListFile(index));
				mp.prepare();
				mp.start();
			} catch (IllegalArgumentException e) {
        			towardsNextNews();
				e.printStackTrace();
			} catch (SecurityException e) {
        			towardsNextNews();
				e.printStackTrace();
			} catch (IllegalStateException e) {
        			towardsNextNews();
				e.printStackTrace();
			} catch (IOException e) {
        			towardsNextNews();
				e.printStackTrace();
			}
		
			mp.setOnCompletionListener(new OnCompletionListener() {
    			
    			@Override
    			public void onCompletion(MediaPlayer mp) {
    				if (quickUpdateManager != null && quickUpdateManager.getGenericQuickUpdateFileListSize() > 0 && index < quickUpdateManager.getGenericQuickUpdateFileListSize()) {
    					CacheFileUtils.deleteQuickUpdateCacheFile(new StringBuilder(quickUpdateManager.getQuickUpdateListFile(index)));
    				}
    				if(quickUpdateManager != null && quickUpdateManager.getGenericQuickUpdateIdListSize() > 0 && index < quickUpdateManager.getGenericQuickUpdateIdListSize() ) {
						sendQuickUpdateListenRequest(quickUpdateManager.getQuickUpdateListId(index));
					} else {
						// When the id list is shorter than the index, the ids are all cleared.
						quickUpdateManager.clearGenericQuickUpdateIdList();
					}
    				index++;
    				if (quickUpdateManager != null && index >= quickUpdateManager.getGenericQuickUpdateFileListSize()) {
    					if (NewsPlayApplication.readyToPlayBreakingNews) {
    						NewsPlayApplication.readyToPlayBreakingNews = false;
    					}
    					NewsPlayApplication.readyToPlayQuickUpdate = false;
    					QuickUpdateTask.quickUpdateFiles = null;
        				index = 0;
        				quickUpdateManager.clearGenericQuickUpdateFileList();
    					// A launch from push or email goes on to play the news; otherwise
    					// newLaunch is cleared and the manager completes the current item.
    					if (NewsPlayApplication.isFromPushOrEmail && NewsPlayApplication.newLaunch) {
    						NewsPlayApplication.getInstance().getNewsPlayManager().playNews();
    					} else {
    						NewsPlayApplication.newLaunch = false;
    						towardsNextNews();
    					}
    				} else {
    					playQuickUpdate(index);
    				}
    			}
    		});
    		mp.setOnErrorListener(new OnErrorListener() {
    			@Override
    			public boolean onError(MediaPlayer mp, int what, int extra) {
    				// On error the file is skipped without deleting it or sending a listen
    				// request.
    				index++;
    				if (quickUpdateManager != null && index >= quickUpdateManager.getGenericQuickUpdateFileListSize()) {
    					if (NewsPlayApplication.readyToPlayBreakingNews) {
    						NewsPlayApplication.readyToPlayBreakingNews = false;
    					}
    					NewsPlayApplication.readyToPlayQuickUpdate = false;
    					QuickUpdateTask.quickUpdateFiles = null;
        				index = 0;
        				quickUpdateManager.clearGenericQuickUpdateFileList();
        				towardsNextNews();
    				} else {
    					playQuickUpdate(index);
    				}			
					return false;
				}
			});
		} else {
			towardsNextNews();
		}
	}
	
	/**
	 * Sends nothing when offline. The request is sent on a new thread and only when a current user
	 * exists.
	 */
	protected void sendQuickUpdateListenRequest(final String id) {
		if (NewsPlayNetworkManager.isConnected(getApplicationContext())) {
			new Thread( new Runnable() {
				
				@Override
				public void run() {
					User currentUser = UserHelper.getCurrentUser(PlayService.this.getApplicationContext());
					if (currentUser != null) {
						RecordUserActionRequest.sendSingleRequest(currentUser.userId, id, "QUICKUPDATE", "Listen",
								"100", System.currentTimeMillis());
					}
				}
			}).start();
		}
	}
	
	private void towardsNextNews()
	{
		playManager.onNewsPlayComplete(currentNewsId, currentNewsOrder);
		removeHanderEvent();
	}
	
	// Plays a file given by path; reloads the news list if there is no current news.
	public void playSingleFile(String fileName){
			// Uses the manager's current news. When there is none, the refresh runs on a new
			// thread, and setNotificationNews receives that null value.
			currentNews = NewsPlayApplication.getInstance().getNewsPlayManager().getCurrentNews();
			if(currentNews == null)
			{
				final User currentUser = UserHelper.getCurrentUser(this);
				if(currentUser != null)
				{
					NewsPlayApplication.getInstance().getNewsPlayManager().setNotificationNews(currentNews);
					new Thread(new Runnable() {					
								@Override
								public void run() {
									NewsHelper.refreshNews(PlayService.this, currentUser.userId,"PLAY_STATE_RELOAD_FROM_NOTIFICATION");
								}
							}).start();							
				} else {
						Log.d(TAG, "onGetNewsDone() the current user is empty.");
				}
			}
		if (mp != null){
			try{
				if(mp.isPlaying())
					mp.stop();
			}catch(Exception e){
			}
			final MediaPlayer mp_recyle = mp;
			new Thread()
			{
				public void run(){
					mp_recyle.reset();
					mp_recyle.release();
				}
			}.start();
		}
		// The player is replaced as in playFile, but isStreamDownload stays as it was, and the
		// progress loop starts only if the last resource was a news body.
		mp = new MediaPlayer();
		mp.setWakeMode(getApplicationContext(),PowerManager.PARTIAL_WAKE_LOCK);
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try{
			mp.setDataSource(fileName);
			mp.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.d(TAG, "The current news id is:" + currentNewsId);
					// When the file ends, a new launch goes on to traffic and any other launch
					// asks the manager for the next news.
					if (NewsPlayApplication.newLaunch) {
						playTraffic();
					} else {
						NewsPlayApplication.getInstance().getNewsPlayManager().playNextNews(true);
					}
				}
				
			});
			mp.setOnErrorListener(new OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e(TAG, "Error while playing quick update breaking news");
					if(playManager != null && currentNewsId != null){
						playManager.onNewsPlayError(currentNewsId, currentNewsOrder);
					}
					removeHanderEvent();
					return false;
				}
			});
			mp.prepare();	
			mp.start();	
			if(handler != null && newsAudioResource != null && newsAudioResource.isNewsBody){
	            handler.sendEmptyMessage(1);
	        }	
			Log.e(TAG, "================================play "+fileName);
		}catch(IOException ex){
			// A file that cannot be opened is passed over as if it had played.
			Log.e(TAG, "play failed " + fileName, ex);
			if (NewsPlayApplication.newLaunch) {
				playTraffic();
			} else {
				NewsPlayApplication.getInstance().getNewsPlayManager().playNextNews(true);
			}
		}
	}
	
	/**
	 * Only announces the video ad; the player, the flag and the news manager are left as they are.
	 */
	private void playVideoAd() {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(VIDEO_NOTIFICATION));
	}
	
	/**
	 * On an ad-timer broadcast while a clip plays, records the duration and starts a thread that
	 * polls the position without sleeping. When 15 s or less remain, it either flags a video ad if
	 * the app is visible or starts an ad fetch if connected. The thread stops after that first
	 * match or when playback stops. For example, with a duration of 180000 ms it fires once the
	 * position reaches 165000 ms.
	 */
	private BroadcastReceiver adSeekListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.d(TAG, "Received broadcast of countdown timer.");
        	//Check if news is playing, 
        	if (getMediaPlayer() != null && getMediaPlayer().isPlaying()) {
        		duration = getMediaPlayer().getDuration();
        		Log.d(TAG, "The news duration: " + String.valueOf(duration));
        		new Thread(new Runnable() {
        				@Override
        				public void run() {
        					// getDuration returns -1 when no duration is available, and that value
        					// ends the loop at once.
        					while(getMediaPlayer().isPlaying() && duration != -1) {
        						int progress = getMediaPlayer().getCurrentPosition();
        						if (duration - progress <= 15 * 1000) {
        							Log.d(TAG, "Progress: " + String.valueOf(progress));
        							// Time to send request for audio file and play it.
        							// First check if app visible and ready to play video ad.
                					if (NewsPlayApplication.isAppVisible) {
                						Log.d(TAG, "Get BrightRoll ads now");
                						NewsPlayApplication.readyToPlayVideoAd = true;
                					} else { // Get Triton audio ad and play it accordingly.
                						Log.d(TAG, "Get Triton ads now");
                						if (NewsPlayNetworkManager.isConnected(NewsPlayApplication.getInstance())) {
                							quickAdTask = new FetchAdTask (NewsPlayApplication.getInstance()); 
                							quickAdTask.execute(TDVConstants.TRITON_URL);
                						}
                					}
                					break;
        						}
        					}
        				}
        		}).start();
        	}
        }
    };
}
