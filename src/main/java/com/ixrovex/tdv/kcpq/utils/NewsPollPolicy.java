/*
 * Decides, for each event passed to handleEvent, whether to ask TDVService for a news reload and
 * when the next poll alarm should fire. Each call first reads the last foreground and background
 * reload times from the reload-time table and checks whether news is playing. It then picks a
 * ReloadType and a delay based on the event. scheduleTimer keeps one pending AlarmManager alarm
 * for RepeatingAlarmReceiver, which feeds EVENT_TIMER back into handleEvent. As a result, every
 * branch except EVENT_OUT and unknown ids re-arms the loop. The static article id and file URL
 * must be set before the notification and quick-update events read them.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NewsPollPolicy {

	/**
	 * Bounds, in minutes, of the random delay used only when a timer fires outside the polling
	 * windows.
	 */
	private static final int MIN_TIMEOUT = 3;
	private static final int MAX_TIMEOUT = 120;
	/**
	 * Bounds, in minutes, of the random 3 to 13 minute delay that most branches use for the next
	 * poll.
	 */
	private static final int WIFI_FG_MIN_TIMEOUT = 3;
	private static final int WIFI_FG_MAX_TIMEOUT = 13;
	
	private static final String TAG = "[TDV]NewsPollPolicy";
	
	/**
	 * Event ids accepted by handleEvent. EVENT_BOOT, EVENT_TIMER and EVENT_MANUAL also act as
	 * retry_id values for EVENT_HTTP_TIME_OUT.
	 */
	public static final int EVENT_BOOT 				= 1;
	public static final int EVENT_BACK_APP 			= 2;
	public static final int EVENT_TIMER 			= 3;
	public static final int EVENT_MANUAL 			= 4;
	public static final int EVENT_HTTP_TIME_OUT 	= 5;
	public static final int EVENT_BACKLIGHT_ON 		= 6;
	public static final int EVENT_LAUNCH_APP_FROM_NOTIFICATION = 7;
	public static final int EVENT_LAUNCH_APP_FROM_QUICKUPDATE = 8;
	public static final int EVENT_OUT               = 9;
	
	private static final Logger logger = LoggerFactory.getLogger();
	private static NewsPollPolicy sInstance;
	
	/**
	 * Delays in milliseconds. scheduleTimer adds them to elapsed realtime, and the 30-minute and
	 * 2-hour values also serve as age limits against the stored reload times.
	 */
	private static final long TIMEOUT_5_MIN = 5 * 60 * 1000;
	private static final long TIMEOUT_2_MIN = 2 * 60 * 1000;
	private static final long TIMEOUT_10_MIN = 10 * 60 * 1000;
	private static final long TIMEOUT_30_MIN = 30 * 60 * 1000;
	private static final long TIMEOUT_2_HR = 2 * 60 * 60 * 1000;
	
	/**
	 * Static, so values outlive the call that set them. A later notification or quick-update event
	 * reuses the last id or URL given, or null if none was ever set.
	 */
	private static String mArticleID;
	private static String mFileUrl;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private NewsPollPolicy() { }
	
	/**
	 * Lazily creates the single instance and configures microlog4android from the given context
	 * only on that first call.
	 */
	public static synchronized NewsPollPolicy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new NewsPollPolicy();
			PropertyConfigurator.getConfigurator(context).configure();
		}
		return sInstance;
	}
	
	/**
	 * Stores the article id for EVENT_LAUNCH_APP_FROM_NOTIFICATION before returning the shared
	 * instance. The new id replaces any earlier one for all callers.
	 */
	public static synchronized NewsPollPolicy getInstance(Context context, String article_uid) {
		mArticleID = article_uid;
		return getInstance(context);
	}
	
	public void setFileUrl(String url) {
		mFileUrl = url;
	}
	
	/**
	 * Passes retry_id 0, which matches no event id, so an EVENT_HTTP_TIME_OUT sent this way takes
	 * the final greeting reload branch.
	 */
	public void handleEvent(Context context, int event_id) {
		handleEvent(context, event_id, 0);
	}
	
    public void handleEvent(Context context, int event_id, int retry_id) {
		
    	String event_name = getEventTag(event_id);
    	long tlastpoll = 0L, bg_tlastpoll = 0L;
    	
    	if (context == null) {
    		Log.e(TAG, "handleEvent : " + event_name + " : error: context is null.");
    		return;
    	}
    	
    	Cursor c = null;
		try {
			// If the table has no row, both times stay 0, so the age checks below see a huge delta
			// and treat the data as stale. For example, EVENT_BACK_APP with no row always reloads.
			c = context.getContentResolver().query(UriHelper.getUri("NEWS_RELOAD_TIME_TABLE", null), new String[] {
				"RELOAD_TIME",
				"BG_RELOAD_TIME"
			}, null, null, null);
	        if (c != null && c.moveToFirst()) {
	        	tlastpoll = c.getLong(0);
	        	bg_tlastpoll = c.getLong(1);
	        }
		} finally {
			// Close errors are swallowed so they cannot mask an exception from the query or stop
			// event handling.
			try {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			} catch (Exception e) {}
		}
	        
		boolean bPlaying = false;
		// Any failure while reading playback state is logged and treated as not playing.
		try {
			bPlaying = NewsPlayApplication.getInstance().getNewsPlayManager().isPlaying();
		} catch (Exception e) {
			Log.e(TAG, "Get News State: " + e.toString());
		}
        
		long tc = System.currentTimeMillis();
		Date d = new Date(tlastpoll);
		
		// Logging through microlog4android falls back to android.util.Log if it throws; the same
		// pattern repeats throughout this class.
		try {
			logger.debug(DateUtils.currentTimeLabel() + ", onEvent(), received : " + event_name + " : last-poll:" + sdf.format(d) + "; current:" + tc + "; delta:" + (tc - tlastpoll));
		} catch (Exception e) {
			Log.i(TAG, 
				"onEvent(), received : " + event_name + " : last-poll:" +
				sdf.format(d) + "; current:" + tc + "; delta:" + (tc - tlastpoll));
		}
												
		switch (event_id) {
		case EVENT_BOOT: {
			
			// Boot reload is the only first-time path with isBoot set, and it also asks for the
			// greeting.
			ReloadType reloadType = new ReloadType(true, true, null, null, false);
			performUpdate(context, reloadType);				
			
			// schedule next poll
			/* randomize the wait time between WIFI_FG_MIN_TIMEOUT and WIFI_FG_MAX_TIMEOUT */
			int timeout = (int)(Math.rint(Math.random() * (WIFI_FG_MAX_TIMEOUT - WIFI_FG_MIN_TIMEOUT) + WIFI_FG_MIN_TIMEOUT));
			// Math.rint rounds the value in [3, 13) to the nearest whole minute, so 3 and 13 each
			// come up about half as often as the inner values. For example, a random 0.42 gives
			// 7.2, which rounds to 7, giving 420000 ms.
			scheduleTimer(context, timeout * 60 * 1000);	
		}	
		break;
		
		case EVENT_BACK_APP: {
			
			// While news plays, no reload is requested and the check repeats in five minutes. The
			// break leaves the switch, skipping the randomized reschedule below.
			if (bPlaying) {
				try {
					logger.debug(DateUtils.currentTimeLabel() + ", The news is playing");
				} catch (Exception e) {
					Log.d(TAG, "The news is playing");
				}
				scheduleTimer(context, TIMEOUT_5_MIN);
				break;
			}
			// The reload is skipped only when the last poll lies in the past and is at most 30
			// minutes old, and a clock set back before tlastpoll forces a reload. For example, a
			// poll 20 minutes ago skips, while one 31 minutes ago reloads.
			if (tc >= tlastpoll && (tc - tlastpoll) <= TIMEOUT_30_MIN) {
				try {
					logger.debug(DateUtils.currentTimeLabel() + ", < 30 minutes");
				} catch (Exception e) {
					Log.d(TAG, "< 30 minutes");
				}
			} else {
					
				ReloadType reloadType = new ReloadType(false, true, null, null, false);
				performUpdate(context, reloadType);
			}
			
			// schedule next poll
			/* randomize the wait time between WIFI_FG_MIN_TIMEOUT and WIFI_FG_MAX_TIMEOUT */
			int timeout = (int)(Math.rint(Math.random() * (WIFI_FG_MAX_TIMEOUT - WIFI_FG_MIN_TIMEOUT) + WIFI_FG_MIN_TIMEOUT));			
			scheduleTimer(context, timeout * 60 * 1000);	
		}	
		break;
		
		case EVENT_MANUAL: {
		
			// A manual refresh always runs, ignoring both playback state and reload age.
			performUpdateManual(context);
			
			// schedule next poll
			/* randomize the wait time between WIFI_FG_MIN_TIMEOUT and WIFI_FG_MAX_TIMEOUT */
			int timeout = (int)(Math.rint(Math.random() * (WIFI_FG_MAX_TIMEOUT - WIFI_FG_MIN_TIMEOUT) + WIFI_FG_MIN_TIMEOUT));
			scheduleTimer(context, timeout * 60 * 1000);	
		}	
		break;
						
		case EVENT_TIMER: {
		
			int timeout = 0;
		
			// Hours come from the default time zone. The AM/PM clauses cover the same hours as the
			// HOUR_OF_DAY ones, so the windows run 05:00 to 07:59 and 15:00 to 17:59.
			Calendar cal = Calendar.getInstance();
			try {
				logger.debug("HOUR: " + cal.get(Calendar.HOUR) + ", AM/PM: " + ( cal.get(Calendar.AM_PM) == 1 ? "PM" : "AM" ) + ", HOUR_OF_DAY: " + cal.get(Calendar.HOUR_OF_DAY) + ", MINUTE: " + cal.get(Calendar.MINUTE));
			} catch (Exception e) {
				Log.d(TAG, "HOUR: " + cal.get(Calendar.HOUR) + ", AM/PM: " + ( cal.get(Calendar.AM_PM) == 1 ? "PM" : "AM" ) + ", HOUR_OF_DAY: " + cal.get(Calendar.HOUR_OF_DAY) + ", MINUTE: " + cal.get(Calendar.MINUTE));
			}			
			
			// only the morning (5-7) and afternoon (15-17) windows poll in the background
			if (( cal.get(Calendar.HOUR) >= 5 && cal.get(Calendar.HOUR) <= 7 && cal.get(Calendar.AM_PM) == Calendar.AM) || 
				(cal.get(Calendar.HOUR_OF_DAY) >= 5 && cal.get(Calendar.HOUR_OF_DAY) <= 7) ||
				( cal.get(Calendar.HOUR) >= 3 && cal.get(Calendar.HOUR) <= 5 && cal.get(Calendar.AM_PM) == Calendar.PM) ||
				(cal.get(Calendar.HOUR_OF_DAY) >= 15 && cal.get(Calendar.HOUR_OF_DAY) <= 17) ) {
			
				// WiFi ON <> WiFi OFF
				boolean wifiState = false;
				// Without a WifiManager, wifi counts as off, which sends this tick to the
				// randomized 3 to 13 minute reschedule.
				WifiManager mgr = (WifiManager) NewsPlayApplication.getInstance().getBaseContext().getSystemService(Context.WIFI_SERVICE);
				if (mgr != null) {
					if (mgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
						wifiState = true;
					} else {
						wifiState = false;
					}
				}
				
				try {
					logger.debug(DateUtils.currentTimeLabel() + ", wifiState: " + wifiState + "; appOnForeground: " + TDVConstants.appOnForeground);
				} catch (Exception e) {
					Log.d(TAG, ("wifiState: " + wifiState + "; appOnForeground: " + TDVConstants.appOnForeground));
				}
				
				// Background polling needs the app out of the foreground and wifi enabled; every
				// other combination only re-arms the timer.
				if (TDVConstants.appOnForeground == false && wifiState == true) {  // App is in background and WIFI is enabled
					
					// Reloads when the wall clock is behind the last foreground poll or the last
					// background reload is over two hours old. Either way the next check is 30
					// minutes out, so each window gets several chances.
					if (tc < tlastpoll || (tc - bg_tlastpoll) > TIMEOUT_2_HR) {
					
						// perform update
						ReloadType reloadType = new ReloadType(false, true, null, null, true);
						// This is the only reload built with isBackground set to true.
						performUpdate(context, reloadType);				
						
						// schedule next poll
						scheduleTimer(context, TIMEOUT_30_MIN);
						
					} else {
					
						try {
							logger.debug(DateUtils.currentTimeLabel() + ", < 2 hours");
						} catch (Exception e) {
							Log.d(TAG, " < 2 hours");
						}
						
						// schedule next poll
						scheduleTimer(context, TIMEOUT_30_MIN);
					}
					
				} else {					
				
					// schedule next poll
					/* randomize the wait time between WIFI_FG_MIN_TIMEOUT and WIFI_FG_MAX_TIMEOUT */					
					timeout = (int)(Math.rint(Math.random() * (WIFI_FG_MAX_TIMEOUT - WIFI_FG_MIN_TIMEOUT) + WIFI_FG_MIN_TIMEOUT));
					scheduleTimer(context, timeout * 60 * 1000);
				}
				
			} else {
				try {
					logger.debug(DateUtils.currentTimeLabel() + ", It is nowhere on this interval");
				} catch (Exception e) {
					Log.d(TAG, "It is nowhere on this interval");
				}
				
				// schedule next poll
				/* randomize the wait time between MIN_TIMEOUT and MAX_TIMEOUT */				
				timeout = (int)(Math.rint(Math.random() * (MAX_TIMEOUT-MIN_TIMEOUT) + MIN_TIMEOUT));
				// Outside the windows the delay is 3 to 120 minutes. The largest value, 120 * 60 *
				// 1000 = 7200000, still fits in an int before widening to long.
				scheduleTimer(context, timeout * 60 * 1000);				
			}
		}	
		break;
		
		case EVENT_OUT: {
			
			// Cancels the pending alarm and schedules none, so polling stops until another event
			// re-arms it.
			cancelTimer(context);
		}	
		break;
		
		case EVENT_HTTP_TIME_OUT: {
			
			int timeout = 0;
			
			// retry_id names the event whose request timed out and rebuilds a reload for it. A
			// timer retry reloads with no greeting and no background flag, and any other id,
			// including 0, uses the greeting reload.
			if (retry_id == EVENT_MANUAL) {
			
				performUpdateManual(context);
			
			} else
			if (retry_id == EVENT_TIMER) {
			
				ReloadType reloadType = new ReloadType(false, false, null, null, false);
				performUpdate(context, reloadType);
				
			} else
			if (retry_id == EVENT_BOOT) {
			
				ReloadType reloadType = new ReloadType(true, true, null, null, false);
				performUpdate(context, reloadType);
				
			} else {			
							
				ReloadType reloadType = new ReloadType(false, true, null, null, false);
				performUpdate(context, reloadType);
			}
			
			// schedule next poll
			/* randomize the wait time between WIFI_FG_MIN_TIMEOUT and WIFI_FG_MAX_TIMEOUT */
			timeout = (int)(Math.rint(Math.random() * (WIFI_FG_MAX_TIMEOUT - WIFI_FG_MIN_TIMEOUT) + WIFI_FG_MIN_TIMEOUT));
			scheduleTimer(context, timeout * 60 * 1000);
		}	
		break;
		
		// Uses the same gating as EVENT_BACK_APP: playback defers the check by five minutes, and a
		// poll under 30 minutes old skips the reload.
		case EVENT_BACKLIGHT_ON: {
			
			if (bPlaying) {
				try {
					logger.debug(DateUtils.currentTimeLabel() + ", The news is playing");
				} catch (Exception e) {
					Log.d(TAG, "The news is playing");
				}
				scheduleTimer(context, TIMEOUT_5_MIN);
				break;
			}
			if (tc >= tlastpoll && (tc - tlastpoll) <= TIMEOUT_30_MIN) {
				try {
					logger.debug(DateUtils.currentTimeLabel() + ", < 30 minutes");
				} catch (Exception e) {
					Log.d(TAG, "< 30 minutes");
				}
			} else {
					
				ReloadType reloadType = new ReloadType(false, true, null, null, false);
				performUpdate(context, reloadType);
			}
			
			// schedule next poll
			/* randomize the wait time between WIFI_FG_MIN_TIMEOUT and WIFI_FG_MAX_TIMEOUT */
			int timeout = (int)(Math.rint(Math.random() * (WIFI_FG_MAX_TIMEOUT - WIFI_FG_MIN_TIMEOUT) + WIFI_FG_MIN_TIMEOUT));
			scheduleTimer(context, timeout * 60 * 1000);	
		}	
		break;
				
		case EVENT_LAUNCH_APP_FROM_NOTIFICATION: {
		
			// Carries the article id stored by getInstance(Context, String) and asks for no
			// greeting.
			ReloadType reloadType = new ReloadType(false, false, mArticleID, null, false);				
			performUpdate(context, reloadType);
			
			// schedule next poll
			/* randomize the wait time between WIFI_FG_MIN_TIMEOUT and WIFI_FG_MAX_TIMEOUT */
			int timeout = (int)(Math.rint(Math.random() * (WIFI_FG_MAX_TIMEOUT - WIFI_FG_MIN_TIMEOUT) + WIFI_FG_MIN_TIMEOUT));
			scheduleTimer(context, timeout * 60 * 1000);
		}
		break;
		
		case EVENT_LAUNCH_APP_FROM_QUICKUPDATE: {
			
			// Carries the URL last stored by setFileUrl.
			ReloadType reloadType = new ReloadType(false, false, null, mFileUrl, false);				
			performUpdate(context, reloadType);
			
			// schedule next poll
			/* randomize the wait time between WIFI_FG_MIN_TIMEOUT and WIFI_FG_MAX_TIMEOUT */
			int timeout = (int)(Math.rint(Math.random() * (WIFI_FG_MAX_TIMEOUT - WIFI_FG_MIN_TIMEOUT) + WIFI_FG_MIN_TIMEOUT));
			scheduleTimer(context, timeout * 60 * 1000);
		}
		break;
				
		// Unknown ids do nothing and leave any existing alarm as it was.
		default:
		break;
		}
	}
	
	/**
	 * Delegates the reload described by reloadType to TDVService.scheduleUpdate.
	 */
	private void performUpdate(Context context, ReloadType reloadType) {
		try {
			logger.debug(DateUtils.currentTimeLabel() + ", Perform Update");
		} catch (Exception e) {
			Log.d(TAG, "Perform Update, " + DateUtils.currentTimeLabel());
		}
		
		TDVService.scheduleUpdate(context, TDVService.class, reloadType);
	}
	
	private void performUpdateManual(Context context) {
		try {
			logger.debug(DateUtils.currentTimeLabel() + ", Perform Update Manually");
		} catch (Exception e) {
			Log.d(TAG, "Perform Update Manually, " + DateUtils.currentTimeLabel());
		}
		
		TDVService.scheduleUpdateManual(context, TDVService.class);
	}
	
	/**
	 * Uses time since boot, so wall-clock changes do not move the alarm, and the wakeup type lets
	 * it fire while the device sleeps.
	 */
	private static synchronized void scheduleTimer(Context context, long timeout) {
		long nextPollTime = SystemClock.elapsedRealtime() + timeout;

		try {
			logger.debug(DateUtils.currentTimeLabel() + ", Schedule Poll Timer(): next " + DateUtils.getLabelForEventInTime(timeout));
		} catch (Exception e) {
			Log.d(TAG, "Schedule Poll Timer(): next " + DateUtils.getLabelForEventInTime(timeout));
		}
		
		// The Intent and request code 0 must match cancelTimer's so both refer to the same
		// PendingIntent. Cancelling first leaves only the new alarm pending.
		Intent repeateinvent = new Intent(context, RepeatingAlarmReceiver.class);
		PendingIntent pendingevent = PendingIntent.getBroadcast(context, 0,
				repeateinvent, 0);
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pendingevent); // cancel any pending alarm
		alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextPollTime, pendingevent);
	}
	
	private static synchronized void cancelTimer(Context context) {
		try {
			logger.debug(DateUtils.currentTimeLabel() + ", Cancel Timer");
		} catch (Exception e) {
			Log.d(TAG, "Cancel Timer, " + DateUtils.currentTimeLabel());
		}	
		
		// Rebuilds the exact PendingIntent that scheduleTimer uses so the cancel finds that alarm.
		Intent repeateinvent = new Intent(context, RepeatingAlarmReceiver.class);
		PendingIntent pendingevent = PendingIntent.getBroadcast(context, 0,
				repeateinvent, 0);
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pendingevent); // cancel any pending alarm
	}
	
	/**
	 * Maps an event id to its constant name for logs; unknown ids give EVENT_UNKNOWN.
	 */
	private static final String getEventTag(int event_id) {
		String note = "";
		switch (event_id) {
        case EVENT_BOOT:
                note = "EVENT_BOOT";
                break;
        case EVENT_BACK_APP:
                note = "EVENT_BACK_APP";
                break;
        case EVENT_TIMER:
                note = "EVENT_TIMER";
                break;
        case EVENT_MANUAL:
                note = "EVENT_MANUAL";
                break;
		case EVENT_HTTP_TIME_OUT:
				note = "EVENT_HTTP_TIME_OUT";
				break;
		case EVENT_BACKLIGHT_ON:
				note = "EVENT_BACKLIGHT_ON";
				break;
		case EVENT_LAUNCH_APP_FROM_NOTIFICATION:
				note = "EVENT_LAUNCH_APP_FROM_NOTIFICATION";
				break;
		case EVENT_LAUNCH_APP_FROM_QUICKUPDATE:
				note = "EVENT_LAUNCH_APP_FROM_QUICKUPDATE";
				break;
		case EVENT_OUT:
				note = "EVENT_OUT";
				break;				
        default:
				note = "EVENT_UNKNOWN";
                break;
		}
		return note;
	}
	
	/**
	 * Settings handed to TDVService for one reload. It is an inner, non-static class, so
	 * constructing it needs a NewsPollPolicy instance.
	 */
	public class ReloadType {
		public boolean needGreeting;
		public boolean isBoot;
		public String notificationID;
		public String fileUrl;
		public boolean isBackground;
		
		/**
		 * The argument order is isBoot then needGreeting, the reverse of the field order, so
		 * callers must keep that order.
		 */
		public ReloadType(boolean isBoot, boolean needGreeting, String notificationID, String fileUrl, boolean isBackground) {
			this.isBoot = isBoot;
			this.needGreeting = needGreeting;
			this.notificationID = notificationID;
			this.fileUrl = fileUrl;
			this.isBackground = isBackground;
		}
	}
}
