/*
 * Shows the user's selected topics as rows of flow layouts, lets them search suggested topics and
 * toggle topics on or off, and saves changes either from the save button or when leaving. Typing
 * in the search field posts delayed messages to a main-thread Handler. That Handler starts a
 * MyInterestSearchTask, whose results replace the list only if the filter is still current. Focus
 * changes and the save button switch the list between three views: selected topics, suggestions
 * for an empty field, and search results. Toggled topics collect in savePool and mInterest, and
 * onBackPressed compares mInterest with the snapshot taken in onCreate to decide whether to send
 * savePool before finishing.
 */
package com.ixrovex.tdv.kcpq.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.json.TopicPreferenceListJsonObject;
import com.ixrovex.tdv.kcpq.model.MyInterest;
import com.ixrovex.tdv.kcpq.model.MyInterestSet;
import com.ixrovex.tdv.kcpq.ui.FlowLayout;
import com.ixrovex.tdv.kcpq.utils.KeyPadHelper;
import com.ixrovex.tdv.kcpq.utils.MyInterestHelper;
import com.ixrovex.tdv.kcpq.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles clicks on the back arrow and the save button; the default branch handles topic TextViews
 * tagged with a MyInterest.
 */
public class SettingMyInterestsActivity extends SettingAnimationBaseActivity implements View.OnClickListener {

	private static final String TAG = "[TDV]SettingMyInterests";
	/**
	 * Handler message codes: an empty search shows suggestions, typed input runs a search, and
	 * init rebuilds the list of selected topics.
	 */
	private static final int MSG_CLICK_EMPTY_SEARCH = 1;
	private static final int MSG_INPUT_TO_SEARCH = 2;
	private static final int MSG_INIT_MY_INTEREST = 3;

	private Handler handler;

	private MyinterestAdapter myinterestAdapter;
	private ListView myInterestLV;
	private TextView infoTV;
	private EditText searchET;
	/**
	 * Latest text in the search field, or empty. Both the delayed message and the finished task
	 * compare their own filter against it, ignoring case, before acting.
	 */
	private String searchFilter;
	private MyInterestSearchTask searchTask;
	/**
	 * True while the empty-search suggestion list is on show and false once the selected list is
	 * rebuilt; when true, save and back leave savePool uncleared.
	 */
	private boolean onAutoCompletion; // Mark the flag to separate search result
										// and original result.
	private ImageView backIV;
	private TextView saveTV;

	// Topics changed since the last save.
	private Set<MyInterest> savePool = new HashSet<MyInterest>();
	/**
	 * Topics treated as selected now: filled from the database in initialMyInterestList and
	 * updated by prepareSave; onBackPressed compares it with mOriginalInterest.
	 */
	private HashSet<MyInterest> mInterest = new HashSet<MyInterest>(10);
	/**
	 * Snapshot of the topics selected when onCreate ran; nothing changes it afterwards.
	 */
	private HashSet<MyInterest> mOriginalInterest = new HashSet<MyInterest>(10);

	final TextWatcher textChecker = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Clearing the field shows suggestions at once, with no delay.
			if (StringUtils.isEmpty(s.toString())) {
				handler.sendEmptyMessage(MSG_CLICK_EMPTY_SEARCH);
				searchFilter = "";
			} else {

				// Drops any pending search so that only a keystroke followed by 500 ms of quiet
				// starts one; typing n, ne, new quickly leaves a single message carrying new.
				handler.removeMessages(MSG_INPUT_TO_SEARCH);
				searchFilter = s.toString();
				Message msg = handler.obtainMessage(MSG_INPUT_TO_SEARCH, searchFilter);
				handler.sendMessageDelayed(msg, 500);
			}
			// Any text change discards pending toggles and hides the save button, so toggles must
			// be saved before the search text changes.
			savePool.clear();
			if (saveTV != null)
				saveTV.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_myinterests);
		
		// Rows with IS_SELECT above zero; only the first returned set counts as the user's
		// selection.
		final List<MyInterestSet> myInterestSet = MyInterestHelper.getMyInterestSet(SettingMyInterestsActivity.this, NewsPlayDBStore.MyInterestTable.IS_SELECT + " > 0 ");
		// Remember the topics selected when the screen was opened
		if(myInterestSet != null && !myInterestSet.isEmpty()){
			final MyInterestSet myInterests = myInterestSet.get(0);
			if(myInterests != null){
				
				for (MyInterest myInterest : myInterests.interestList) {
					mOriginalInterest.add(myInterest);
				}	
			}
		}	
		
		backIV = (ImageView)findViewById(R.id.setting_back_iv);
		final RelativeLayout parent = (RelativeLayout) backIV.getParent();
		parent.post(new Runnable() {
            // Post in the parent's message queue to make sure the parent
            // lays out its children before we call getHitRect()
            public void run() {
            	final Rect r = new Rect();
                backIV.getHitRect(r);
                // Grows the back arrow's touch area by 10 pixels above and below.
                r.top-=10;
                r.bottom+=10;
                parent.setTouchDelegate( new TouchDelegate( r , backIV ) );
            }
        });
			
		backIV.setOnClickListener(this);
		saveTV = (TextView) findViewById(R.id.button_save);
		saveTV.setOnClickListener(this);
		searchET = (EditText) findViewById(R.id.villeSelector);
		searchET.addTextChangedListener(textChecker);
		// Gaining focus shows suggestions, or reruns the search for the current text at once;
		// losing focus rebuilds the selected list.
		searchET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && handler != null) {
					if (StringUtils.isEmpty(searchET.getText().toString())) {
						handler.sendEmptyMessage(MSG_CLICK_EMPTY_SEARCH);
					} else {
						Message msg = handler.obtainMessage(MSG_INPUT_TO_SEARCH, searchET.getText().toString());
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(MSG_INIT_MY_INTEREST);
					KeyPadHelper.troggleKeyPad(SettingMyInterestsActivity.this, searchET);
				}
			}
		});
		myInterestLV = (ListView) findViewById(R.id.setting_my_interest_lv);
		myInterestLV.addHeaderView(LayoutInflater.from(this).inflate(R.layout.setting_myinterest_list_header, null));
		// Touching the list calls KeyPadHelper with the search field; returning false lets the
		// list still scroll and handle the touch.
		myInterestLV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyPadHelper.troggleKeyPad(SettingMyInterestsActivity.this, searchET);
				return false;
			}
		});
		infoTV = (TextView) findViewById(R.id.setting_my_interest_info_tv);

		// Created on the main thread, so every message runs on the UI thread, where views may be
		// changed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_CLICK_EMPTY_SEARCH: {
					SettingMyInterestsActivity.this.clickOnEmptySearchEditText();
					break;
				}
				case MSG_INIT_MY_INTEREST: {

					if (SettingMyInterestsActivity.this.saveTV != null) {
						SettingMyInterestsActivity.this.saveTV.setVisibility(View.GONE);
						SettingMyInterestsActivity.this.savePool.clear();
					}

					SettingMyInterestsActivity.this.initialMyInterestList();
					break;
				}
				case MSG_INPUT_TO_SEARCH: {
					// A fresh task is made each time because an AsyncTask can be executed only
					// once.
					searchTask = new MyInterestSearchTask();
					// execute Search just when input equals current input.
					if (!StringUtils.isEmpty(searchFilter) && searchFilter.equalsIgnoreCase(msg.obj.toString()))
						searchTask.execute(searchFilter);
					break;
				}
				}
				super.handleMessage(msg);
			}
		};

		// Runs after saveTV, infoTV and myInterestLV are bound, since initialMyInterestList uses
		// all three.
		initialMyInterestList();

		// Add Google tracking
		Tracker easyTracker = EasyTracker.getInstance(this);
		// &cd sets the screen name that the following app-view hit reports.
		easyTracker.set("&cd", "MyTopics View");
		easyTracker.send(MapBuilder.createAppView().build());
	}
	
    /**
     * Set when a search finds nothing. Every row the adapter draws then shows the request-topic
     * button.
     */
    private boolean mRequestNewTopic_enable=false;

	/**
	 * Called from onPostExecute with a non-null list. With no matches it appends one set that has
	 * a blank category and a single placeholder topic, so searching xyz gives one row reading
	 * Request topic for xyz. The adapter is then reattached so the list redraws.
	 */
	protected void showSearchResult(List<MyInterestSet> data) {
		if (data.size() > 0 ){
			infoTV.setText(getString(R.string.setting_myinterest_search_and_tag));
			// If topic found is > 0 -> remove the request
			mRequestNewTopic_enable = false;			
		} else {
		 // if no topic found -> add the request and refresh the listview
		    MyInterestSet empty_topic = new MyInterestSet();
		    MyInterest req_topic = new MyInterest();
		    
		    empty_topic.interest_category="";
		    req_topic.categoryName = "request topic";
		    req_topic.topicName	=   "Request topic for "+searchFilter;
		    req_topic.prefScore=2;		
            empty_topic.interestList.add(req_topic);
            
            mRequestNewTopic_enable=true;
            data.add(empty_topic);
            
			infoTV.setText(getString(R.string.setting_myinterest_search_non));
		}

		myinterestAdapter.setmData(data);
		myInterestLV.setAdapter(myinterestAdapter);
		infoTV.setTextColor(getResources().getColor(R.color.blue_ivy));
	}

	/**
	 * Shows suggestions for an empty search field and sets onAutoCompletion, so save and back keep
	 * savePool.
	 */
	protected void clickOnEmptySearchEditText() {
		onAutoCompletion = true;
		mRequestNewTopic_enable=false; // Blank don't add request new topic!
		
		infoTV.setText("");
		infoTV.setTextColor(getResources().getColor(R.color.blue_ivy));
		
		myinterestAdapter.setmData(MyInterestHelper.getMyInterestOnTapOrSearch(SettingMyInterestsActivity.this));
		myInterestLV.setAdapter(myinterestAdapter);
	}

	/**
	 * Rebuilds the list from the database with a new adapter. It adds the selected topics of the
	 * first set to mInterest, keeping any topics it already holds.
	 */
	private void initialMyInterestList() {
		onAutoCompletion = false;

		saveTV.setVisibility(View.GONE);
		boolean isElementEmpty= true;	
		myinterestAdapter = new MyinterestAdapter(SettingMyInterestsActivity.this);
		final List<MyInterestSet> myInterestSet = MyInterestHelper.getMyInterestSet(SettingMyInterestsActivity.this, NewsPlayDBStore.MyInterestTable.IS_SELECT + " > 0 ");
		
		// Collect the topics the user already selected
		if(myInterestSet != null && !myInterestSet.isEmpty()){
			final MyInterestSet myInterests = myInterestSet.get(0);
			if(myInterests != null){
				
				for (MyInterest myInterest : myInterests.interestList) {
					mInterest.add(myInterest);
				}
				if(!mInterest.isEmpty())
					isElementEmpty=false;
			}
		}	

		myinterestAdapter.setmData(myInterestSet);
		myInterestLV.setAdapter(myinterestAdapter);
		
		// The info text depends only on whether the first set gave at least one topic.
		if(isElementEmpty){
			infoTV.setText(getString(R.string.setting_myInterest_list_empty_info));
		}else {
			infoTV.setText(getString(R.string.setting_myInterest_list_no_empty));
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.setting_back_iv: {
			onBackPressed();
			break;
		}
		case R.id.button_save: {
			// Sends savePool, then clears the search text. setText runs textChecker, which clears
			// savePool and hides the button.
			MyInterestHelper.saveMyInterestfromButton(this, savePool);
			if (searchET != null) {
				searchET.setText("");
				// Clearing focus runs the focus listener's else branch, which posts
				// MSG_INIT_MY_INTEREST. Without focus that listener will not fire, so the message
				// is sent here instead.
				if (searchET.hasFocus()) {
					searchET.clearFocus();
				} else {
					// If not focus, then have to update the view directly.
					if (handler != null)
						handler.sendEmptyMessage(MSG_INIT_MY_INTEREST);
				}
			}
			if (!onAutoCompletion) {
				savePool.clear();
			}

			break;
		}
		default: {
			// Untagged TextViews are ignored. Each click flips isSelect, redraws the background
			// from the new state, records the topic through prepareSave and passes it to
			// saveClickInterest.
			if (v instanceof TextView) {
				TextView inteTV = (TextView) v;
				if (inteTV.getTag() != null) {
					MyInterest interest = (MyInterest) inteTV.getTag();
					if (interest.isSelect) {
						interest.isSelect = false;
						inteTV.setBackgroundResource(interest
								.getBackgroundResource());
						prepareSave(interest, true);
					} else {
						interest.isSelect = true;
						inteTV.setBackgroundResource(interest
								.getBackgroundResource());
						prepareSave(interest, true);
					}
					MyInterestHelper.saveClickInterest(this, interest);
					inteTV.invalidate();
					KeyPadHelper.troggleKeyPad(this, searchET);
				}
			}
		}
		}// End switch

	}

	/**
	 * With addOrRemove true the topic joins savePool, with false it leaves it. mInterest then
	 * follows the topic's current isSelect. The save button shows while the pool holds topics and
	 * hides when it empties.
	 */
	private void prepareSave(MyInterest interest, boolean addOrRemove) {
		if (addOrRemove) {
			savePool.add(interest);
		} else {
			savePool.remove(interest);
		}
		// Add or remove from the main hash set
		if(interest != null){
			if(interest.isSelect)
				mInterest.add(interest);
			else
				mInterest.remove(interest);
		}	
			
		if (savePool.isEmpty()) {
			saveTV.setVisibility(View.GONE);
		} else {
			saveTV.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back with the search field focused only clears and unfocuses it, which through the
		// listeners returns to the selected list; the screen stays open.
		if (searchET != null && searchET.hasFocus()) {
			searchET.setText("");
			searchET.clearFocus();
		} else {
			if (mRequestNewTopic_enable) {
				// this is a extra topic so when back remove
				mRequestNewTopic_enable = false;
			}	
			
			if (!onAutoCompletion) // Pending changes are kept only while search results are shown
				savePool.clear();
			
			// Finishes in every branch but sends savePool only when the selection looks changed.
			// If the sizes differ, it sends. If the sizes match, merging the snapshot into
			// mInterest grows it only when a topic was swapped. With original {A,B} and current
			// {A,C}, the merge gives {A,B,C}: 3 against 2, so it sends. With current {A,B} the
			// merge stays at 2 and nothing is sent.
			if (mInterest != null && mOriginalInterest != null) {
				final int originalInterestSize = mOriginalInterest.size();
				final int interestSize = mInterest.size();
				// Original Interest and current interest have different size, then send to server 
				if (originalInterestSize != interestSize) {
					Log.d(TAG, "Send Topics to server");
					MyInterestHelper.saveMyInterestfromButton(this, savePool);
					finish();
				} else {
					mInterest.addAll(mOriginalInterest);

					final int finalSize = mInterest.size();
					// After adding all the original topics check the size with main interest object. If original Interest and current Interest are not same size then send to server
					if (finalSize != originalInterestSize) {
						Log.d(TAG, "Send Topics to server");
						MyInterestHelper.saveMyInterestfromButton(this, savePool);
						finish();

					} else {
						finish();
					}
				}
			} else {
				Log.d(TAG, "Send Topics to server");
				MyInterestHelper.saveMyInterestfromButton(this, savePool);
				finish();
			}
		}
	}

	/**
	 * Child views of one list row, stored as the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView myInterestCategory;
		public TextView more;
		public TextView request_add_topic;
		public FlowLayout myInterestFL;
	}

	/**
	 * Draws one row per MyInterestSet: a category title, a flow layout of its topics and the
	 * request-topic button. Its list is replaced through setmData, after which callers reattach
	 * the adapter to redraw.
	 */
	private class MyinterestAdapter extends BaseAdapter {
		private Context context;
		private List<MyInterestSet> mData = new ArrayList<MyInterestSet>();
		private LayoutInflater mInflater;

		public MyinterestAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
		}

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.setting_myinterest_list_item, null);
				holder = new ViewHolder();
				holder.myInterestCategory = (TextView) convertView.findViewById(R.id.myinterest_category_tv);
				holder.more = (TextView) convertView.findViewById(R.id.myinterest_more);
				holder.request_add_topic = (TextView) convertView.findViewById(R.id.request_add_topic);
				holder.myInterestFL = (FlowLayout) convertView.findViewById(R.id.flow_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MyInterestSet myInterestSet = mData.get(position);

			// A blank category, as in the placeholder set from showSearchResult, hides the title.
			if (TextUtils.isEmpty(mData.get(position).interest_category)) {
				holder.myInterestCategory.setVisibility(View.GONE);
			} else {
				holder.myInterestCategory.setVisibility(View.VISIBLE);
				holder.myInterestCategory.setText(mData.get(position).interest_category);
			}

			// Recycled rows still hold their old topic views, so these are removed before
			// refilling.
			holder.myInterestFL.removeAllViews();

			if (myInterestSet.interestList != null && !myInterestSet.interestList.isEmpty())
				MyInterestHelper.LoadInterestToFlowLayout(context, SettingMyInterestsActivity.this,holder.myInterestFL, myInterestSet.interestList);
			else
				holder.myInterestCategory.setVisibility(View.GONE);

			holder.more.setVisibility(View.GONE);
			holder.myInterestFL.setShowAll(true);
			holder.myInterestFL.forceLayout();
			
			// If User typed in search of myInterest and no topic found Add request to allow user to send request to add topic
			holder.request_add_topic.setVisibility(mRequestNewTopic_enable?View.VISIBLE:View.GONE);
			holder.request_add_topic.setBackgroundResource(R.drawable.rounded_text_bg_dark);
			// The button text and the mail both read searchFilter when drawn or clicked, not a
			// stored copy.
			holder.request_add_topic.setText("Request topic for "+ searchFilter);
			holder.request_add_topic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// If starting the chooser fails, the failure is logged and the flag below is
					// still reset.
					try{
						  Intent sendIntent = new Intent();
						  	sendIntent.setAction(Intent.ACTION_SEND);			
						  	// Address the topic request is emailed to
						  	sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
							sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Request topic tracking for \""+ searchFilter +"\"");
							sendIntent.putExtra(Intent.EXTRA_TEXT,"No matching topic found for \""+ searchFilter +"\", please add it.");
							sendIntent.setType("text/plain");
							startActivity(Intent.createChooser(sendIntent, "Send mail..."));
					} catch (Exception e) {
						Log.e(TAG,e.getLocalizedMessage());
					}
				mRequestNewTopic_enable=false;
				}
			});
	

			return convertView;
		}

		/**
		 * Keeps the caller's list itself; showSearchResult appends its placeholder to that same
		 * list.
		 */
		public void setmData(List<MyInterestSet> myInterestSets) {
			this.mData = myInterestSets;
		}

	}

	/**
	 * Fetches suggested topics off the main thread for the filter passed to execute, then hands
	 * them to showSearchResult on the main thread.
	 */
	private class MyInterestSearchTask extends AsyncTask<String, Void, List<MyInterestSet>> {
		private String serachFilterInTask;

		@Override
		public List<MyInterestSet> doInBackground(String... params) {

			List<MyInterestSet> myInterests = new ArrayList<MyInterestSet>();
			try {
				for (String filter : params) {
					// Remembers the filter so onPostExecute can tell whether the field still holds
					// it.
					serachFilterInTask = filter;
					if (!StringUtils.isEmpty(filter)) {
						TopicPreferenceListJsonObject suggestedTopics = MyInterestHelper.getSuggestedTopics(filter,20);
						myInterests.addAll(MyInterestHelper.getMyInterestSetFromTopics(suggestedTopics));
					}
				}
			} catch (Exception ex) {
				// A failed fetch, a lookup that gets no reply included, returns nothing, and the
				// results on show stay.
				Log.e(TAG, "Failed to retrieve MyInterests List!", ex);
				myInterests = null;
			}
			return myInterests;
		}

		@Override
		public void onPostExecute(List<MyInterestSet> result) {
			// Drops results that failed (null) or whose filter no longer matches the field
			// ignoring case, for example a search for ne that finishes after the user has typed
			// new.
			if (result != null && !StringUtils.isEmpty(searchFilter) && searchFilter.equalsIgnoreCase(serachFilterInTask)) {
				SettingMyInterestsActivity.this.showSearchResult(result);
			}
		}
	}

}
