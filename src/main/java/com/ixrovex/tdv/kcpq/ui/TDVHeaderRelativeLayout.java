/*
 * A header bar view that inflates the header layout and wires its icons: the back icon toggles the
 * sliding menu, the traffic icon opens a map, the weather icon opens a weather site, and the list
 * icon switches between the news list screen and the main story screen. The weather area shows
 * values read from static fields of QuickUpdateTask. Those values become a day or night drawable
 * and a caption. The view refreshes them when it is attached and whenever a local weather
 * broadcast arrives. While attached it also shows or hides a reload spinner in response to two
 * other local broadcast actions. Receivers are registered in onAttachedToWindow and removed in
 * onDetachedFromWindow, so the two calls must stay paired.
 */
package com.ixrovex.tdv.kcpq.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.HorizontalNewsListActivity;
import com.ixrovex.tdv.kcpq.tasks.QuickUpdateTask;

import java.util.Calendar;

/**
 * The hosting context must be an Activity, and the back icon also needs it to be a
 * SlidingFragmentActivity, because the click handlers cast the constructor's context directly.
 */
public class TDVHeaderRelativeLayout extends RelativeLayout{

	private final static String LOG_TAG = TDVHeaderRelativeLayout.class.getSimpleName();
	
	private Bundle weatherBundle;
	private LocationManager locationManager;
	private LocationListener locationListener;
	
	private ProgressBar mReloadProgressBar;
	
	private RelativeLayout traffic_weather_rl;
	private RelativeLayout weather_only_rl;
	private ImageView trafficIV;
	private ImageView weatherIV;
	private TextView temperatureTV;
	
	private ImageView weather_o_IV;
	private TextView weather_o_TV;
	private TextView weather_o_location_TV;
	private TextView temperature_o_TV;
	
	private TextView temperature_degree_TV;
	private TextView temperature_o_degree_TV;
	
	private TextView destinationTV; 
	private Location location;
	
	private String temperature;
	private String iconUrl;
	private String city;
	private String iconCode;
	private ImageView menuIV; 
	private Context ctx;
	
	/**
	 * Static, so it is shared by every header instance; it stays false until any instance has
	 * handled a weather broadcast, and nothing shown here resets it.
	 */
	public static  boolean weatherUpdateCalled = false;
	public ImageView mNewsList;

	

	/**
	 * ctx is already set inside init; assigning it again afterwards leaves the same value.
	 */
	public TDVHeaderRelativeLayout(Context context){
		super(context);
		init(context, null);
		this.ctx = context;
	}
	
	public TDVHeaderRelativeLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context, attrs);
		this.ctx = context;
	}
	
	/**
	 * Runs from the constructors, so every field used by the click handlers and by
	 * updateUiForWeather is looked up once here; later methods assume these views exist in the
	 * header layout and are non-null.
	 */
	private void init(final Context context, AttributeSet attrs) {
		
		this.ctx = context;
		
		// Passing this as the root attaches the inflated layout as children of this view, so view
		// and this give the same lookups.
		View view = inflate(context, R.layout.header, this);
		
		// Find the newsfeed loading progress bar
		mReloadProgressBar = (ProgressBar) view.findViewById(R.id.header_reload_progress_bar);
		
		traffic_weather_rl =  (RelativeLayout) view.findViewById(R.id.traffic_weather_rl);
		trafficIV = (ImageView) view.findViewById(R.id.traffic_iv);
		weatherIV = (ImageView) view.findViewById(R.id.weather_iv);
		temperatureTV  = (TextView) view.findViewById(R.id.temperature_tv);
		
		weather_only_rl =  (RelativeLayout) view.findViewById(R.id.weather_only_rl);
		weather_o_IV = (ImageView) view.findViewById(R.id.weather_o_iv);
		temperature_o_TV =  (TextView) view.findViewById(R.id.temperature_o_tv);
		weather_o_TV =  (TextView) view.findViewById(R.id.weather_o_tv);
		weather_o_location_TV =  (TextView) view.findViewById(R.id.weather_o_tv_location);
	
		temperature_degree_TV =  (TextView) view.findViewById(R.id.temperature_degree_tv);
		temperature_o_degree_TV =  (TextView) view.findViewById(R.id.temperature_o_degree_tv);
		
		// Starts with the combined traffic/weather row hidden and the weather-only row shown;
		// updateUiForWeather later restores this same arrangement.
		traffic_weather_rl.setVisibility(View.GONE);
		weather_only_rl.setVisibility(View.VISIBLE);
		// Back icon
		menuIV = (ImageView) view.findViewById(R.id.news_details_back_iv);   
		
		//------- For the back button to have large click area ----
		final RelativeLayout parent = (RelativeLayout) menuIV.getParent();  
		// Posted so the hit rectangle is read after layout; read during init it would still be
		// empty.
		parent.post(new Runnable() {
			public void run() {
				Rect r = new Rect();
				menuIV.getHitRect(r);
				// Grows the touch area by 10 pixels above and below, leaving the width unchanged,
				// so taps near the icon still reach it.
				r.top -= 10;
				r.bottom += 10;
	
		        parent.setTouchDelegate( new TouchDelegate( r , menuIV)); 
	
			}
		});
		//------- For the back button to have large click area ----
		  
		
		menuIV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Throws ClassCastException on tap if the header is placed in any activity that is
				// not a SlidingFragmentActivity.
				SlidingFragmentActivity activity = (SlidingFragmentActivity)context;
				activity.toggle();
			}
		});
		
		
		// Traffic icon click opens Google Maps, or its store page if it is missing
		trafficIV.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v){
				try {
					String uri = "http://maps.google.com/maps";
					// Without a location the map opens with no start point; with one, the URI gets
					// a saddr such as 40.7,-74.0 plus the English language and direction-mode
					// parameters.
					if (location != null) {
						uri = "http://maps.google.com/maps?saddr="
							+ location.getLatitude() + ","
							+ location.getLongitude() + "&hl=en&dirflg=r";
						Log.i(LOG_TAG, uri);						
					}
					
					Intent intent = new Intent(
						android.content.Intent.ACTION_VIEW, Uri
								.parse(uri));
					intent.addFlags(0);
					// Naming the map activity explicitly makes startActivity throw when that app
					// is not installed, which sends control to the store-page fallback below.
					intent.setClassName("com.google.android.apps.maps",
							"com.google.android.maps.MapsActivity");
					context.startActivity(intent);
				} catch (Exception e) {
					Log.e(LOG_TAG, e.getMessage());
					Intent intent = new Intent(
							android.content.Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
					intent.addFlags(0);
					context.startActivity(intent);
				}
			}
		});
		
		// Looks up the same id already assigned above, so weatherIV refers to the same view.
		weatherIV = (ImageView) view.findViewById(R.id.weather_iv);
		
		// Weather icon click.
		weatherIV.setImageResource(R_icon_weather);

		weatherIV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					final Uri content_url = Uri.parse("http://theweatherchannel.com");
					i.setData(content_url);
					// Failures to open the page, such as no app handling ACTION_VIEW, are ignored
					// with no log or message.
					context.startActivity(i);									
				} catch (Exception e) {}
				
			}
		});
		// Click to switch between list view and story view
		mNewsList = (ImageView) view.findViewById(R.id.news_list);
		
		parent.post(new Runnable() {
			public void run() {
				Rect r = new Rect();
				mNewsList.getHitRect(r);
				r.top -= 10;
				r.bottom += 10;

		        parent.setTouchDelegate( new TouchDelegate( r , mNewsList)); 

			}
		});
		if (mNewsList != null) {
			mNewsList.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Inside the list activity the icon returns to the main story screen; from any
					// other activity it starts the list activity. Both paths use a fade in and
					// fade out.
					if (context instanceof HorizontalNewsListActivity ) {
						// Already in the list view: go back to the main story screen.
						((HorizontalNewsListActivity) context).gotoMainStoryScreen();
						((HorizontalNewsListActivity) context).overridePendingTransition(
										android.R.anim.fade_in,
										android.R.anim.fade_out);
						
					} else {
						// Open the list view
						Intent intent = new Intent(context, HorizontalNewsListActivity.class);
						context.startActivity(intent);
						 ((Activity) context)
								.overridePendingTransition(
										android.R.anim.fade_in,
										android.R.anim.fade_out);
					}
				}
			});
		}

	}
	
	
	/**
	 * Hold the drawable id and caption from the most recent updateUiForWeather that had an icon
	 * code; 0 and an empty string mean none has been resolved yet.
	 */
	int R_icon_weather = 0;
	String  r_weather_disp="";
	
	/**
	 * Only the two reload actions change the spinner; it is registered for just those two in
	 * onAttachedToWindow.
	 */
	private BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW".equals(intent.getAction())) {
				if (mReloadProgressBar != null) {
					mReloadProgressBar.setVisibility(View.VISIBLE);
				}
			} else if ("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_HIDE".equals(intent.getAction())) {
				if (mReloadProgressBar != null) {
					mReloadProgressBar.setVisibility(View.GONE);
				}
			}
		}
	};
	
	
 
	// Day icons are used for hours strictly between these two values
	private static final int DAY_TIME_START = 6;
	/**
	 * Both bounds are exclusive, so day means hours 7 through 18; hours 6 and 19 use night icons.
	 */
	private static final int DAY_TIME_END = 19;
	
	/**
	 * Maps an icon code to a drawable id, picking the day or night set from the device's current
	 * hour. An empty or null code, or a code not listed, returns 0. Callers treat 0 as no icon.
	 */
	private int getRiconWeather(String icon_Code){
		
		
		int r_icon_weather =0;
		if (TextUtils.isEmpty(icon_Code)){
			return r_icon_weather;
		}else{

			Calendar c = Calendar.getInstance();		
			int hourofday = c.get(Calendar.HOUR_OF_DAY);
			// Example: at 18:59 the hour is 18, so clear_03 gives the day clear drawable; at 19:00
			// the hour is 19 and the same code gives the night clear drawable.
			if(DAY_TIME_START < hourofday  &&  hourofday < DAY_TIME_END  ){
				if (icon_Code.equals("blowingdust_01")){
					r_icon_weather = R.drawable.icon_weather_blowingdust_01;
				}
				else if (icon_Code.equals("blowingsnow_02")){
					r_icon_weather = R.drawable.icon_weather_blowingsnow_02;
				}
				else if (icon_Code.equals("clear_03")){
					r_icon_weather = R.drawable.icon_weather_clear_03;
				}
				else if (icon_Code.equals("clearing_04")){
					r_icon_weather = R.drawable.icon_weather_clearing_04;
				}
				else if (icon_Code.equals("cloudy_05")){
					r_icon_weather = R.drawable.icon_weather_cloudy_05;
				}
				else if (icon_Code.equals("drizzle_06")){
					r_icon_weather = R.drawable.icon_weather_drizzle_06;
				}
				else if (icon_Code.equals("fog_07")){
					r_icon_weather = R.drawable.icon_weather_fog_07;
				}
				else if (icon_Code.equals("frezzingdrizzle_08")){
					r_icon_weather = R.drawable.icon_weather_frezzingdrizzle_08;
				}
				else if (icon_Code.equals("frezzingfog_09")){
					r_icon_weather = R.drawable.icon_weather_frezzingfog_09;
				}
				else if (icon_Code.equals("frezzingrain_10")){
					r_icon_weather = R.drawable.icon_weather_frezzingrain_10;
				}
				else if (icon_Code.equals("haze_11")){
					r_icon_weather = R.drawable.icon_weather_haze_11;
				}
				else if (icon_Code.equals("heavydrizzle_12")){
					r_icon_weather = R.drawable.icon_weather_heavydrizzle_12;
				}
				else if (icon_Code.equals("heavyrain_13")){
					r_icon_weather = R.drawable.icon_weather_heavyrain_13;
				}
				else if (icon_Code.equals("heavysnow_14")){
					r_icon_weather = R.drawable.icon_weather_heavysnow_14;
				}
				else if (icon_Code.equals("lightdrizzle_15")){
					r_icon_weather = R.drawable.icon_weather_lightdrizzle_15;
				}
				else if (icon_Code.equals("lightfog_16")){
					r_icon_weather = R.drawable.icon_weather_lightfog_16;
				}
				else if (icon_Code.equals("lightrain_17")){
					r_icon_weather = R.drawable.icon_weather_lightrain_17;
				}
				else if (icon_Code.equals("lightsnow_18")){
					r_icon_weather = R.drawable.icon_weather_lightsnow_18;
				}
				else if (icon_Code.equals("mostlyclear_19")){
					r_icon_weather = R.drawable.icon_weather_mostlyclear_19;
				}
				else if (icon_Code.equals("mostcloudy_20")){
					r_icon_weather = R.drawable.icon_weather_mostcloudy_20;
				}
				else if (icon_Code.equals("overcast_21")){
					r_icon_weather = R.drawable.icon_weather_overcast_21;
				}
				else if (icon_Code.equals("partlycloudy_22")){
					r_icon_weather = R.drawable.icon_weather_partlycloudy_22;
				}
				else if (icon_Code.equals("rain_23")){
					r_icon_weather = R.drawable.icon_weather_rain_23;
				}
				else if (icon_Code.equals("rainshower_24")){
					r_icon_weather = R.drawable.icon_weather_rainshower_24;
				}
				else if (icon_Code.equals("showers_25")){
					r_icon_weather = R.drawable.icon_weather_showers_25;
				}
				else if (icon_Code.equals("sleet_26")){
					r_icon_weather = R.drawable.icon_weather_sleet_26;
				}
				else if (icon_Code.equals("snow_27")){
					r_icon_weather = R.drawable.icon_weather_snow_27;
				}
				else if (icon_Code.equals("snowshowers_28")){
					r_icon_weather = R.drawable.icon_weather_snowshowers_28;
				}
				else if (icon_Code.equals("sunny_29")){
					r_icon_weather = R.drawable.icon_weather_sunny_29;
				}
				else if (icon_Code.equals("thunderstorms_30")){
					r_icon_weather = R.drawable.icon_weather_thunderstorms_30;
				}
				else if (icon_Code.equals("verycold_32")){
					r_icon_weather = R.drawable.icon_weather_verycold_32;
				}
				else if (icon_Code.equals("veryhot_33")){
					r_icon_weather = R.drawable.icon_weather_veryhot_33;
				}
				else if (icon_Code.equals("windy_34")){
					// A code matching none of the branches leaves r_icon_weather at 0; the day and
					// night sets list the same codes.
					r_icon_weather = R.drawable.icon_weather_windy_34;
				}
				
			
			}
			else {
				// Night time
				if (icon_Code.equals("blowingdust_01")){
					r_icon_weather = R.drawable.night_icon_weather_blowingdust_01;
				}
				else if (icon_Code.equals("blowingsnow_02")){
					r_icon_weather = R.drawable.night_icon_weather_blowingsnow_02;
				}
				else if (icon_Code.equals("clear_03")){
					r_icon_weather = R.drawable.night_icon_weather_clear_03;
				}
				else if (icon_Code.equals("clearing_04")){
					r_icon_weather = R.drawable.night_icon_weather_clearing_04;
				}
				else if (icon_Code.equals("cloudy_05")){
					r_icon_weather = R.drawable.night_icon_weather_cloudy_05;
				}
				else if (icon_Code.equals("drizzle_06")){
					r_icon_weather = R.drawable.night_icon_weather_drizzle_06;
				}
				else if (icon_Code.equals("fog_07")){
					r_icon_weather = R.drawable.night_icon_weather_fog_07;
				}
				else if (icon_Code.equals("frezzingdrizzle_08")){
					r_icon_weather = R.drawable.night_icon_weather_frezzingdrizzle_08;
				}
				else if (icon_Code.equals("frezzingfog_09")){
					r_icon_weather = R.drawable.night_icon_weather_frezzingfog_09;
				}
				else if (icon_Code.equals("frezzingrain_10")){
					r_icon_weather = R.drawable.night_icon_weather_frezzingrain_10;
				}
				else if (icon_Code.equals("haze_11")){
					r_icon_weather = R.drawable.night_icon_weather_haze_11;
				}
				else if (icon_Code.equals("heavydrizzle_12")){
					r_icon_weather = R.drawable.night_icon_weather_heavydrizzle_12;
				}
				else if (icon_Code.equals("heavyrain_13")){
					r_icon_weather = R.drawable.night_icon_weather_heavyrain_13;
				}
				else if (icon_Code.equals("heavysnow_14")){
					r_icon_weather = R.drawable.night_icon_weather_heavysnow_14;
				}
				else if (icon_Code.equals("lightdrizzle_15")){
					r_icon_weather = R.drawable.night_icon_weather_lightdrizzle_15;
				}
				else if (icon_Code.equals("lightfog_16")){
					r_icon_weather = R.drawable.night_icon_weather_lightfog_16;
				}
				else if (icon_Code.equals("lightrain_17")){
					r_icon_weather = R.drawable.night_icon_weather_lightrain_17;
				}
				else if (icon_Code.equals("lightsnow_18")){
					r_icon_weather = R.drawable.night_icon_weather_lightsnow_18;
				}
				else if (icon_Code.equals("mostlyclear_19")){
					r_icon_weather = R.drawable.night_icon_weather_mostlyclear_19;
				}
				else if (icon_Code.equals("mostcloudy_20")){
					r_icon_weather = R.drawable.night_icon_weather_mostcloudy_20;
				}
				else if (icon_Code.equals("overcast_21")){
					r_icon_weather = R.drawable.night_icon_weather_overcast_21;
				}
				else if (icon_Code.equals("partlycloudy_22")){
					r_icon_weather = R.drawable.night_icon_weather_partlycloudy_22;
				}
				else if (icon_Code.equals("rain_23")){
					r_icon_weather = R.drawable.night_icon_weather_rain_23;
				}
				else if (icon_Code.equals("rainshower_24")){
					r_icon_weather = R.drawable.night_icon_weather_rainshower_24;
				}
				else if (icon_Code.equals("showers_25")){
					r_icon_weather = R.drawable.night_icon_weather_showers_25;
				}
				else if (icon_Code.equals("sleet_26")){
					r_icon_weather = R.drawable.night_icon_weather_sleet_26;
				}
				else if (icon_Code.equals("snow_27")){
					r_icon_weather = R.drawable.night_icon_weather_snow_27;
				}
				else if (icon_Code.equals("snowshowers_28")){
					r_icon_weather = R.drawable.night_icon_weather_snowshowers_28;
				}
				else if (icon_Code.equals("sunny_29")){
					r_icon_weather = R.drawable.night_icon_weather_sunny_29;
				}
				else if (icon_Code.equals("thunderstorms_30")){
					r_icon_weather = R.drawable.night_icon_weather_thunderstorms_30;
				}
				else if (icon_Code.equals("verycold_32")){
					r_icon_weather = R.drawable.night_icon_weather_verycold_32;
				}
				else if (icon_Code.equals("veryhot_33")){
					r_icon_weather = R.drawable.night_icon_weather_veryhot_33;
				}
				else if (icon_Code.equals("windy_34")){
					r_icon_weather = R.drawable.night_icon_weather_windy_34;
				}
			}
		}
		
		return r_icon_weather;
	}
	
	/**
	 * Maps an icon code to a caption using the same code list as getRiconWeather. Empty, null or
	 * unknown codes give an empty string. Each caption carries trailing spaces, so layouts that
	 * depend on its width see them too.
	 */
	private String getWeatherDisp(String icon_Code){
		String r_weather_disp ="";
		
		if (TextUtils.isEmpty(icon_Code)){
			return r_weather_disp;
		}else{

			if (icon_Code.equals("blowingdust_01")){
				r_weather_disp = "Blowing dust    ";
			}
			else if (icon_Code.equals("blowingsnow_02")){
				r_weather_disp = "Blowing snow    ";
			}
			else if (icon_Code.equals("clear_03")){
				r_weather_disp = "Clear    ";
			}
			else if (icon_Code.equals("clearing_04")){
				r_weather_disp = "Clearing   ";
			}
			else if (icon_Code.equals("cloudy_05")){
				r_weather_disp = "Cloudy    ";
			}
			else if (icon_Code.equals("drizzle_06")){
				r_weather_disp = "Drizzle    ";
			}
			else if (icon_Code.equals("fog_07")){
				r_weather_disp = "Fog    ";
			}
			else if (icon_Code.equals("frezzingdrizzle_08")){
				r_weather_disp = "Frezzing drizzle   ";
			}
			else if (icon_Code.equals("frezzingfog_09")){
				r_weather_disp = "Frezzing fog    ";
			}
			else if (icon_Code.equals("frezzingrain_10")){
				r_weather_disp = "Frezzing rain    ";
			}
			else if (icon_Code.equals("haze_11")){
				r_weather_disp = "Haze    ";
			}
			else if (icon_Code.equals("heavydrizzle_12")){
				r_weather_disp = "Heavy drizzle    ";
			}
			else if (icon_Code.equals("heavyrain_13")){
				r_weather_disp = "Heavy rain    ";
			}
			else if (icon_Code.equals("heavysnow_14")){
				r_weather_disp = "Heavy snow    ";
			}
			else if (icon_Code.equals("lightdrizzle_15")){
				r_weather_disp = "Light drizzle    ";
			}
			else if (icon_Code.equals("lightfog_16")){
				r_weather_disp = "Light fog    ";
			}
			else if (icon_Code.equals("lightrain_17")){
				r_weather_disp = "Light rain   ";
			}
			else if (icon_Code.equals("lightsnow_18")){
				r_weather_disp = "Light snow    ";
			}
			else if (icon_Code.equals("mostlyclear_19")){
				r_weather_disp = "Mostly clear    ";
			}
			else if (icon_Code.equals("mostcloudy_20")){
				r_weather_disp = "most cloudy    ";
			}
			else if (icon_Code.equals("overcast_21")){
				r_weather_disp = "Overcast    ";
			}
			else if (icon_Code.equals("partlycloudy_22")){
				r_weather_disp = "Partly cloudy    ";
			}
			else if (icon_Code.equals("rain_23")){
				r_weather_disp = "Rain    ";
			}
			else if (icon_Code.equals("rainshower_24")){
				r_weather_disp = "Rain shower    ";
			}
			else if (icon_Code.equals("showers_25")){
				r_weather_disp = "Showers    ";
			}
			else if (icon_Code.equals("sleet_26")){
				r_weather_disp = "Sleet    ";
			}
			else if (icon_Code.equals("snow_27")){
				r_weather_disp = "Snow    ";
			}
			else if (icon_Code.equals("snowshowers_28")){
				r_weather_disp = "Snow showers   ";
			}
			else if (icon_Code.equals("sunny_29")){
				r_weather_disp = "Sunny   ";
			}
			else if (icon_Code.equals("thunderstorms_30")){
				r_weather_disp = "Thunder storm    ";
			}
			else if (icon_Code.equals("verycold_32")){
				r_weather_disp = "Very cold    ";
			}
			else if (icon_Code.equals("veryhot_33")){
				r_weather_disp = "Very hot    ";
			}
			else if (icon_Code.equals("windy_34")){
				r_weather_disp = "Windy    ";
			}
			
		}
		
		// The result does not depend on the time of day, unlike the drawable chosen for the same
		// code.
		return r_weather_disp;
	}
	
	/**
	 * Updates the temperature and weather icon from the latest weather data.
	 */
	public void updateUiForWeather() {
		// Reads only the static fields of QuickUpdateTask, so the result is the same for every
		// header instance at that moment. It is called on attach and from the weather receiver,
		// both on the main thread.
		Log.d(LOG_TAG, "Updating weather");
		displayHeader();
		// displayHeader makes every weather view visible, including the combined traffic row; that
		// row is then hidden again, leaving the weather-only row as the one shown.
		traffic_weather_rl.setVisibility(View.GONE);
		// A non-empty icon URL takes precedence: it is set only on weatherIV, and in that case the
		// code-based icon, the caption and the city are not updated.
		if (!TextUtils.isEmpty(QuickUpdateTask.iconUrl)) {
			weatherIV.setImageURI(Uri.parse(QuickUpdateTask.iconUrl));
		} else {
			if (QuickUpdateTask.iconCode != null) {
				
				// The results are stored in fields as well as used here, so the last resolved
				// values stay available on the view.
				this.R_icon_weather = getRiconWeather(QuickUpdateTask.iconCode);
				this.r_weather_disp = getWeatherDisp(QuickUpdateTask.iconCode);				
				// The 0 guard keeps the previous image when the code is unknown or empty.
				if (R_icon_weather != 0){
					weatherIV.setImageResource(R_icon_weather);
					weather_o_IV.setImageResource(R_icon_weather);
				}
				
				// Set even when the code is unknown, which clears the caption to an empty string.
				weather_o_TV.setText(r_weather_disp);
				
			}
			// The city is updated only in the icon-code branch; when an icon URL is present it
			// keeps its earlier text.
			if (QuickUpdateTask.city != null) {
				weather_o_location_TV.setText(QuickUpdateTask.city);
			}
		}
		// The temperature and degree labels are updated independently of the icon branch; if the
		// temperature is null, all four keep their previous text.
		if (QuickUpdateTask.temperature != null) {
			// Concatenating with an empty string turns whatever type the temperature field has
			// into its string form.
			temperatureTV.setText(""+QuickUpdateTask.temperature);
			temperature_o_TV.setText(""+QuickUpdateTask.temperature);
			
			temperature_degree_TV.setText(ctx.getResources().getString(R.string.degrees));
			temperature_o_degree_TV.setText(ctx.getResources().getString(R.string.degrees));
		}
	}
	
	
	/**
	 * Refreshes the header whenever any local broadcast with the weather action arrives, then sets
	 * the shared static flag.
	 */
	private BroadcastReceiver weatherUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(LOG_TAG, "Received from weather task, time to update UI");
			updateUiForWeather();
			weatherUpdateCalled = true;
		}
	};
	
	/**
	 * Refreshes from the current static weather values before registering, so a header attached
	 * after a weather update still shows data. Registration uses LocalBroadcastManager, so only
	 * broadcasts sent in-process through that manager reach these receivers.
	 */
	@Override
	protected void onAttachedToWindow() {
		Log.d(LOG_TAG, "onAttachedToWindow()...");
		super.onAttachedToWindow();
		
		// call updateUi
		updateUiForWeather();
		// Register for the weather update
		LocalBroadcastManager.getInstance(this.ctx).registerReceiver(
				weatherUpdateReceiver, new IntentFilter("com.ixrovex.tdv.kcpq.tasks.QuickUpdateTask.Weather"));
		 
		// Register for loading state updates
		IntentFilter filter = new IntentFilter("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW");
		filter.addAction("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_HIDE");
		
		// One filter carries both reload actions, so a single receiver handles show and hide.
		LocalBroadcastManager.getInstance(this.ctx).registerReceiver(
				mReloadReceiver, filter);
	}

	/**
	 * Undoes the registrations from onAttachedToWindow, so a detached header no longer receives
	 * broadcasts.
	 */
	@Override
	protected void onDetachedFromWindow() {
		Log.d(LOG_TAG, "onDetachedFromWindow()...");
		super.onDetachedFromWindow();

		// Location updates are removed only when both the manager and the listener fields are set.
		if(locationManager != null && locationListener != null){
			locationManager.removeUpdates(locationListener);
		}

		// Unregister for the weather update
		if(weatherUpdateReceiver != null){
			// Uses the same manager instance from ctx that was used at registration.
			LocalBroadcastManager.getInstance(this.ctx).unregisterReceiver(
					weatherUpdateReceiver);
		}
		
		// Unregister loading indications when leaving the view
		if (mReloadReceiver != null) {
			LocalBroadcastManager.getInstance(this.ctx).unregisterReceiver(
					mReloadReceiver);
		}

	}
	
	/**
	 * Hides every weather view in both rows; displayHeader is its exact counterpart.
	 */
	private void blankOutHeader(){
		
		weather_only_rl.setVisibility(View.GONE);
		temperature_degree_TV.setVisibility(View.GONE);
		temperature_o_degree_TV.setVisibility(View.GONE);
		
		traffic_weather_rl.setVisibility(View.GONE);
		weather_only_rl.setVisibility(View.GONE);
		weatherIV.setVisibility(View.GONE);
		weather_o_IV.setVisibility(View.GONE);
		weather_o_TV.setVisibility(View.GONE);
		weather_o_location_TV.setVisibility(View.GONE);
		temperatureTV.setVisibility(View.GONE);
		temperature_o_TV.setVisibility(View.GONE);
		temperature_degree_TV.setVisibility(View.GONE);
		temperature_o_degree_TV.setVisibility(View.GONE);
		
	}
	
	/**
	 * Makes every weather view visible in both rows, including the combined traffic row;
	 * updateUiForWeather relies on this and then hides that row itself.
	 */
	private void displayHeader(){
		
		weather_only_rl.setVisibility(View.VISIBLE);
		temperature_degree_TV.setVisibility(View.VISIBLE);
		temperature_o_degree_TV.setVisibility(View.VISIBLE);
		
		traffic_weather_rl.setVisibility(View.VISIBLE);
		weather_only_rl.setVisibility(View.VISIBLE);
		weatherIV.setVisibility(View.VISIBLE);
		weather_o_IV.setVisibility(View.VISIBLE);
		weather_o_TV.setVisibility(View.VISIBLE);
		weather_o_location_TV.setVisibility(View.VISIBLE);
		temperatureTV.setVisibility(View.VISIBLE);
		temperature_o_TV.setVisibility(View.VISIBLE);
		temperature_degree_TV.setVisibility(View.VISIBLE);
		temperature_o_degree_TV.setVisibility(View.VISIBLE);
		
	}

}
