/*
 * Lets the user pick a location and returns it to the calling activity as a result. On each
 * resume, a worker thread looks up the current location and posts it to the main-thread handler,
 * which shows it as the only entry while the search box is empty. Typing schedules a delayed
 * search message; the handler then starts an AsyncTask whose suggestions replace the list. The
 * handler and the task both compare against the shared searchFilter so that results for outdated
 * text are dropped. Tapping a suggestion finishes the activity with its text and zip code.
 */
package com.ixrovex.tdv.kcpq.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.json.LocationJsonObject;
import com.ixrovex.tdv.kcpq.json.SuggestLocationJsonObject;
import com.ixrovex.tdv.kcpq.json.SuggestLocationsListJsonObject;
import com.ixrovex.tdv.kcpq.services.LocationService;
import com.ixrovex.tdv.kcpq.utils.KeyPadHelper;
import com.ixrovex.tdv.kcpq.utils.LocationHelper;
import com.ixrovex.tdv.kcpq.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingMyInfoAddLocationActivity extends Activity {

	protected static final String TAG = "SettingMyInfoAddLocationActivity";

	/**
	 * Message codes for the handler; the clear and init codes share one branch that restores the
	 * initial list.
	 */
	public static final int HANDLER_EVENT_CLEAR_SEARCH = 1;
	public static final int HANDLER_EVENT_SEARCH = 2;
	public static final int HANDLER_EVENT_INIT_DATA = 3;
	
	/**
	 * Codes passed to setResult; they differ from Activity's own RESULT_OK and RESULT_CANCELED
	 * values.
	 */
	public static final int RESULT_CANCEL = 1;
	public static final int RESULT_DATA = 2;
	
	private EditText searchET;
	private Button cancel;
	private ListView locationLV;
	/**
	 * Written by the worker thread in initData and read by the handler on the main thread; it
	 * stays null until the first worker starts.
	 */
	List<SuggestLocationJsonObject> initData;
	private MyLocationAdapter myLocationAdapter;
	private Handler handler;
	// The looper of the worker that onResume starts; it quits when the screen pauses.
	private volatile Looper initLooper;
	/**
	 * Latest text in the search box, or "" after it is cleared; stale searches and results are
	 * dropped by comparing against it.
	 */
	private String searchFilter;
	private MyLocationSearchTask searchTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_my_info_add_work_location);
		searchET = (EditText) findViewById(R.id.locaton_auto_complete_et);
		searchET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// handle clear
				if (StringUtils.isEmpty(s.toString())) {
					// The watcher runs on the main thread, so the clear message is handled only
					// after searchFilter is set to "" below.
					handler.removeMessages(HANDLER_EVENT_SEARCH);
					handler.sendEmptyMessage(HANDLER_EVENT_CLEAR_SEARCH);
					searchFilter = "";
				}
				// handle search
				else {
					// Debounce: typing "bo" and then "bos" within 500 ms removes the "bo" message,
					// so only "bos" is searched.
					handler.removeMessages(HANDLER_EVENT_SEARCH);
					searchFilter = s.toString();
					Message msg = handler.obtainMessage(
							HANDLER_EVENT_SEARCH, searchFilter);
					handler.sendMessageDelayed(msg, 500);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		cancel = (Button) findViewById(R.id.location_cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCEL);
				finish();
			}
		});

		locationLV = (ListView) findViewById(R.id.loaction_auto_complete_lv);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_EVENT_SEARCH: {
					// A fresh task is built for every message because an AsyncTask instance can be
					// executed only once.
					searchTask = new MyLocationSearchTask();
					//check to execute search task only when search filter = text object text
					if (!StringUtils.isEmpty(searchFilter) && searchFilter.equalsIgnoreCase(msg.obj.toString())) {
						searchTask.execute(searchFilter);
					}
					break;

				}
				case HANDLER_EVENT_CLEAR_SEARCH:
				case HANDLER_EVENT_INIT_DATA: {
					// While a filter is active the search results stay on screen, so the initial
					// list is shown only when the box is empty.
					if (StringUtils.isEmpty(searchFilter)
							&& myLocationAdapter != null) {
						// If the worker has not filled initData yet, an empty list is shown; the
						// later init message fills it.
						if (initData != null && !initData.isEmpty()) {
							myLocationAdapter.setmData(initData);
							myLocationAdapter.notifyDataSetChanged();
						} else {
							myLocationAdapter
									.setmData(new ArrayList<SuggestLocationJsonObject>());
							myLocationAdapter.notifyDataSetChanged();
						}
					}
					break;
				}
				}
			}

		};

		locationLV = (ListView) findViewById(R.id.loaction_auto_complete_lv);
		locationLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The extras use the keys "locationString" and "zipcode"; a click on anything
				// other than a suggestion does nothing.
				Object itemAtPosition = arg0.getItemAtPosition(position);
				if (itemAtPosition instanceof SuggestLocationJsonObject) {
					SuggestLocationJsonObject suggestedLocation = (SuggestLocationJsonObject) itemAtPosition;
					Intent data = new Intent();
					data.putExtra("locationString", suggestedLocation.locationString);
					data.putExtra("zipcode", suggestedLocation.zipCode);
					setResult(RESULT_DATA, data);
					finish();
				}
			}
		});
		locationLV.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyPadHelper.troggleKeyPad(SettingMyInfoAddLocationActivity.this, searchET);
				// Returning false leaves the touch to the list, so scrolling and item clicks still
				// work.
				return false;
			}
		});
		myLocationAdapter = new MyLocationAdapter(this);
		locationLV.setAdapter(myLocationAdapter);

	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		// A new worker is started on every resume; onPause ends it by quitting its looper.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					initData();
				} catch (Exception e) {
					Log.e(TAG, "initData() Error: " + e.getMessage());
				}
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (initLooper != null) {
			// Quitting makes Looper.loop return in initData, which lets the worker thread end.
			initLooper.quit();
			initLooper = null;
		}
	}
	
	private void initData(){
		// A new list is assigned on each run, so the handler never sees the previous run's entry
		// added to.
		initData = new ArrayList<SuggestLocationJsonObject>();
		SuggestLocationJsonObject currentLocation = new SuggestLocationJsonObject();
    	// Looper.prepare gives this worker thread its own message queue. Looper.loop below blocks,
    	// so this thread keeps running after the init message is sent, until the screen pauses.
    	Looper.prepare();	
    	initLooper = Looper.myLooper();
		LocationJsonObject cl = LocationService.getCurrLocation(this);		
		// If no current location is found, the entry is still added with empty fields, and the
		// list shows one blank row.
		if (cl != null) {
    		currentLocation.locationString = LocationService.getCompleteAddressFromLatLon(cl.lat, cl.lon);
    		currentLocation.zipCode = cl.zipCode;
		}		
    	initData.add(currentLocation);
    	// The handler is created in onCreate, before onResume starts this thread.
    	if (handler != null) {
			handler.sendEmptyMessage(HANDLER_EVENT_INIT_DATA);
		}
    	
		Looper.loop();
	}

	public static class ViewHolder {
		public TextView locationTV;
	}

	/**
	 * Holds whichever list was last set; setmData keeps the given reference, so the initial list
	 * or search results are shown directly.
	 */
	private class MyLocationAdapter extends BaseAdapter {
		private Context context;

		public MyLocationAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
		}

		private List<SuggestLocationJsonObject> mData = new ArrayList<SuggestLocationJsonObject>();
		private LayoutInflater mInflater;

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable when the data changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when none is passed in, and its
			// TextView is cached in the tag.
			if (convertView == null) {
				// inflating xml into layout
				convertView = mInflater.inflate(
						R.layout.setting_my_info_location_list_item, null);
				holder = new ViewHolder();
				holder.locationTV = (TextView) convertView
						.findViewById(R.id.location_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SuggestLocationJsonObject location = mData.get(position);

			holder.locationTV.setText(location.locationString);

			return convertView;
		}

		public void setmData(List<SuggestLocationJsonObject> mData) {
			this.mData = mData;
		}

		public void clearData() {
			mData = new ArrayList<SuggestLocationJsonObject>();
		}
	}

	private class MyLocationSearchTask extends
			AsyncTask<String, Void, SuggestLocationsListJsonObject> {
		/**
		 * Holds the filter this task searched, so onPostExecute can tell whether the user has
		 * typed more since.
		 */
		private String serachFilterInTask;

		@Override
		public SuggestLocationsListJsonObject doInBackground(
				String... filters) {
			SuggestLocationsListJsonObject suggestedLocation = null;
			try {
				// Only one filter is passed here; with several, the last non-empty one's result
				// and text would win.
				for (String filter : filters) {
					serachFilterInTask = filter;
					if (!StringUtils.isEmpty(filter)) {
						suggestedLocation = LocationHelper.getSuggestedLocation(filter, 20);
					}
				}
			} catch (Exception ex) {
				Log.e(TAG,
						"MyLocationSearchTaskFailed to retrieve list of location !",
						ex);
			}
			return suggestedLocation;
		}

		@Override
		public void onPostExecute(SuggestLocationsListJsonObject locations) {
			// Results are applied only if the box still holds the searched text, ignoring case;
			// otherwise they are discarded.
			if (!StringUtils.isEmpty(searchFilter) && searchFilter.equalsIgnoreCase(serachFilterInTask)) {
				if (locations != null && locations.locationsList != null) {
					if (myLocationAdapter != null) {
						myLocationAdapter.setmData(locations.locationsList);
						myLocationAdapter.notifyDataSetChanged();
					}
				} else {
					// A null result or list empties the list rather than leaving older suggestions
					// visible.
					myLocationAdapter.clearData();
					myLocationAdapter.notifyDataSetChanged();
				}
			}
		}

	}

}
