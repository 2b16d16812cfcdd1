/*
 * Lets the user view and toggle their selected publications and search for more, saving each
 * toggle at once and saving again when leaving if the selection changed. A main-thread Handler is
 * the hub: the text watcher and focus listener post messages to it, and it either lists the
 * unselected publications, starts a background suggestion search, or reloads the full list.
 * Tapping a publication tag flips its isSelect flag and records it in savePool and publications.
 * On back, publications is compared with the snapshot in originalPublications to decide whether
 * savePool is saved before finishing. The search field, handler, save button and flow layout are
 * all set up in onCreate before the list is first drawn.
 */
package com.ixrovex.tdv.kcpq.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.json.SubscriptionJsonObject;
import com.ixrovex.tdv.kcpq.model.MyPublication;
import com.ixrovex.tdv.kcpq.ui.FlowLayout;
import com.ixrovex.tdv.kcpq.utils.KeyPadHelper;
import com.ixrovex.tdv.kcpq.utils.MyPublicationHelper;
import com.ixrovex.tdv.kcpq.utils.PublicationHelper;
import com.ixrovex.tdv.kcpq.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingMyPublicationsActivity extends SettingAnimationBaseActivity implements View.OnClickListener{
	final private static String TAG = "[TDV]SettingMyPublicationsActivity";
    /**
     * Handler message codes: show unselected publications for an empty search, run a suggestion
     * search, or redraw the full list.
     */
    private static final int MSG_CLICK_EMPTY_SEARCH = 1;
    private static final int MSG_INPUT_TO_SEARCH = 2;
    private static final int MSG_INPUT_INIT_MYPUBLICATION = 3;
    
    private TextView infoTV;
    private Handler handler;
    private ScrollView pubSV;
    private TextView request_add_source;
    
    private ImageView backIV;
    private EditText  searchET;
    private TextView saveTV;
    private FlowLayout myPublicitonFL;
    
    /**
     * True while the empty-search view of unselected publications is shown and false after the
     * full list is drawn; the save button and back handling use it to decide whether savePool is
     * kept.
     */
    private boolean onAutoCompletion;
    
    /**
     * Publications toggled since the last save; MyPublicationHelper.savePublicationfromButton
     * writes this pool.
     */
    private Set<MyPublication> savePool = new HashSet<MyPublication>();
    
    /**
     * Currently selected publications, kept in step with every toggle so onBackPressed can tell
     * whether anything changed.
     */
    private HashSet<MyPublication> publications = new HashSet<MyPublication>(10);
    private HashSet<MyPublication> originalPublications = new HashSet<MyPublication>(10);//for save publications when press return.
 
    
    private MyPublicationSearchTask 	searchTask;
    
    /**
     * Latest non-empty search text; a search message or result is used only if its text still
     * matches this, compared ignoring case.
     */
    private String searchFilter;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_mypublications);
        
        if(publications != null && !publications.isEmpty())
        	publications.clear();
        if(originalPublications != null && !originalPublications.isEmpty())
        	originalPublications.clear();
        List<MyPublication> all = MyPublicationHelper.getMyPublications(this,null);
        // Snapshot of the selected publications before any edit, compared with publications when leaving.
        for(int i=0; i<all.size(); i++) {
        	MyPublication pub = all.get(i);
        	if(originalPublications != null && pub.isSelect)
        		originalPublications.add(pub); //Prepare original publications for save when press return if there are editing but don't click "SAVE" button.
        }
        
        backIV = (ImageView)findViewById(R.id.setting_back_iv);
     // Enlarge the touch area here
        final RelativeLayout parent = (RelativeLayout) backIV.getParent();
        parent.post(new Runnable() { 
            // Post in the parent's message queue to make sure the parent lays out its children before we call getHitRect()
            public void run() {
                final Rect r = new Rect();
                backIV.getHitRect(r);
                // Grows the back button's hit area by 10 pixels above and below; left and right
                // stay the same.
                r.top -= 10;
                r.bottom += 10;
            
                parent.setTouchDelegate(new TouchDelegate(r , backIV));
            }
        });
        backIV.setOnClickListener(this);
        
        
        saveTV = (TextView)findViewById(R.id.button_save);
        saveTV.setOnClickListener(this);
        
        myPublicitonFL = (FlowLayout)findViewById(R.id.setting_my_publication_fl);
        myPublicitonFL.setShowAll(true);
        pubSV = (ScrollView)findViewById(R.id.setting_my_pub_sv);
        if(pubSV != null) {
        	pubSV.setOnTouchListener(new View.OnTouchListener() {
        		
        		@Override
        		public boolean onTouch(View v, MotionEvent event) {
        			// Returns false so the ScrollView still receives the touch and scrolls.
        			KeyPadHelper.troggleKeyPad(SettingMyPublicationsActivity.this,searchET);
        			return false;
        		}
        	});
        }

        searchET = (EditText)findViewById(R.id.villeSelector);
        searchET.addTextChangedListener(textChecker);
        // Gaining focus shows either unselected publications (empty field) or search results for
        // the current text; losing focus redraws the full list.
        searchET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus && handler!=null) {
					if(StringUtils.isEmpty(searchET.getText().toString())) {
						handler.sendEmptyMessage(MSG_CLICK_EMPTY_SEARCH);
					} else {
						Message msg = handler.obtainMessage(MSG_INPUT_TO_SEARCH,searchET.getText().toString());
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(MSG_INPUT_INIT_MYPUBLICATION);
				}
			}
		});
        
        
        infoTV = (TextView)findViewById(R.id.setting_my_publish_info_tv);
         
        // Assigned after the listeners that post to it, so it must not be null by the time text or
        // focus events arrive.
        handler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case MSG_CLICK_EMPTY_SEARCH:{
						clickOnEmptySearchEditText();
						break;
					}
					case MSG_INPUT_TO_SEARCH:{
						searchTask = new MyPublicationSearchTask();
						// Runs the task only if the text this delayed message carries still equals
						// searchFilter, so a message for text the user has since changed is
						// dropped; the task object is created either way.
						if(!StringUtils.isEmpty(searchFilter)&&searchFilter.equalsIgnoreCase(msg.obj.toString())) {
							searchTask.execute(searchFilter);
						}
						break;
					}
					case MSG_INPUT_INIT_MYPUBLICATION: {
						if(saveTV!=null) {
							saveTV.setVisibility(View.GONE);
							// Leaving search mode discards pending toggles from the pool; they
							// were already saved one by one on click.
							savePool.clear();
						}
						initialMyPublicationList();
						break;
					}
					default:break;
				}
				super.handleMessage(msg);
			}
		};
    
		
        initialMyPublicationList();
        
        //Analytics for View
        Tracker tracker = EasyTracker.getInstance(this);
    	tracker.set("&cd", "MyPublication View");  
        // Send a screen view.  
    	tracker.send(MapBuilder.createAppView().build());

    }
    
    
    /**
     * Debounces typing: each change cancels any pending search message and posts a new one 500 ms
     * later, so typing "a", "ab", "abc" quickly runs a single search for "abc". Clearing the text
     * shows the unselected publications at once.
     */
    final TextWatcher textChecker = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			if(StringUtils.isEmpty(s.toString())) {
				handler.sendEmptyMessage(MSG_CLICK_EMPTY_SEARCH);
				searchFilter = "";
			} else {
				handler.removeMessages(MSG_INPUT_TO_SEARCH);
				searchFilter = s.toString();
				Message msg = handler.obtainMessage(MSG_INPUT_TO_SEARCH,searchFilter);
				handler.sendMessageDelayed(msg, 500);
			}
			// Any edit of the search text drops the pool and hides the save button.
			savePool.clear(); 
			if(saveTV!=null) {
				saveTV.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Shows suggestion results; with no matches it also shows a tappable request for the missing
	 * source, and with matches it hides that request.
	 */
	protected void showSearchResult(List<MyPublication> all){
		request_add_source = (TextView)findViewById(R.id.request_add_publication); 
	   	if(all.size() > 0) {
			infoTV.setText(getString(R.string.setting_mypublication_search_and_tag));
			if(myPublicitonFL!=null)
				MyPublicationHelper.LoadPublicationToFlowLayout(this, this, myPublicitonFL, all);
			request_add_source.setVisibility(View.GONE);

	   	} else {
	   		infoTV.setText(getString(R.string.setting_mypublication_search_non));
	   		request_add_source.setVisibility(View.VISIBLE);
	   		request_add_source.setBackgroundResource(R.drawable.rounded_text_bg_dark);
	   		request_add_source.setText("Request source for "+searchFilter);
	   		request_add_source.setOnClickListener(this);
			if(myPublicitonFL!=null)
				MyPublicationHelper.LoadPublicationToFlowLayout(this, this, myPublicitonFL, all);
		}
		infoTV.setTextColor(getResources().getColor(R.color.blue_ivy));
	}
	
	protected void clickOnEmptySearchEditText() {
		onAutoCompletion = true; //make sure not remove "savePool" when press "BackKey"
				
		infoTV.setText("");
		infoTV.setTextColor(getResources().getColor(R.color.blue_ivy));
		
		// Lists only publications whose select flag is below 1, the ones not yet chosen.
		List<MyPublication> all = MyPublicationHelper.getMyPublications(this, NewsPlayDBStore.MyPublicationTable.IS_SELECT+" < 1 ");
		if(myPublicitonFL!=null)
			MyPublicationHelper.LoadPublicationToFlowLayout(this, this, myPublicitonFL, all);
	}
	
	/**
	 * Reloads all stored publications, shows the save button if any is unselected, adds every
	 * selected one to publications and picks the empty or non-empty info text.
	 */
	private void initialMyPublicationList() {
		onAutoCompletion = false;
		
		boolean isListEmpty = true;
		saveTV.setVisibility(View.GONE);
		List<MyPublication> all = MyPublicationHelper.getMyPublications(this,null);
		for(int i=0; i<all.size(); i++) {
			MyPublication pub = all.get(i);
			if(!pub.isSelect) {
				saveTV.setVisibility(View.VISIBLE);
			}
			if(publications != null && pub.isSelect) 
			   publications.add(pub); //Prepare publications HashSet for save when press return if there are editing but don't click "SAVE" button.
			// Becomes false as soon as one selected publication has been added.
			if(!publications.isEmpty()) {
				isListEmpty = false;
			}
		} 
		
		// Leaves the flow layout as it was when there are no stored publications.
		if(myPublicitonFL!=null && !all.isEmpty())
			MyPublicationHelper.LoadPublicationToFlowLayout(this, this, myPublicitonFL, all);
		
		if(isListEmpty)
			infoTV.setText(getString(R.string.setting_mypublication_list_empty));
		else
			infoTV.setText(getString(R.string.setting_mypublication_list_no_empty));
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.setting_back_iv:{
				onBackPressed();
				break;
			}
			case R.id.button_save:{
				
				// Saves the pool before clearing the search text, because the text change clears
				// savePool through the watcher.
				MyPublicationHelper.savePublicationfromButton(SettingMyPublicationsActivity.this, savePool);
				
		        if(searchET!=null) {
		        	searchET.setText("");
		        	// Clearing focus fires the focus listener, which posts the redraw; without
		        	// focus the redraw is posted here.
		        	if(searchET.hasFocus()){
		    			searchET.clearFocus();
		    		} else {
		    			if(handler!=null) {
							handler.sendEmptyMessage(MSG_INPUT_INIT_MYPUBLICATION);
		    			}
		    		}
		        }
		        if(!onAutoCompletion)
		        	savePool.clear();
				break;
			}
			case R.id.request_add_publication:
			{
				try{
					// Opens a share chooser for a plain-text email asking for the searched source
					// to be added; any failure, such as no app handling it, is only logged.
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_EMAIL,
			                new String[] { "feedback@app.example" }); // recipients		
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Request inclusion of source \""+searchFilter+"\"");
					sendIntent.putExtra(Intent.EXTRA_TEXT, "No matching sources found for \""+searchFilter+"\", please add it.");
					sendIntent.setType("text/plain");
					startActivity(sendIntent);
				}catch(Exception ee)
				{   
					Log.e(TAG, ee.getLocalizedMessage());
				}
				break;
			}
			default:{
				// Publication tags carry their MyPublication as the view tag; views without a tag
				// are ignored.
				if(v instanceof TextView) {
					TextView inteTV = (TextView) v;
					if(inteTV.getTag()!=null) {
						MyPublication pub = (MyPublication) inteTV.getTag();
						// Both branches flip isSelect and redraw the background; in either case
						// the publication is added to savePool, while publications follows the new
						// flag.
						if(pub.isSelect) {
							pub.isSelect = false;
							inteTV.setBackgroundResource(pub.getBackgroundResource());
							prepareSave(pub, true);
						} else {
							pub.isSelect = true;
							inteTV.setBackgroundResource(pub.getBackgroundResource());
							prepareSave(pub, true);
						}
						//immediately save and update Publications when user click the publication.
						MyPublicationHelper.saveClickPublication(this, pub);
						inteTV.invalidate();
						myPublicitonFL.invalidate();
						
						// Calls KeyPadHelper.troggleKeyPad after each tap on a publication tag.
						KeyPadHelper.troggleKeyPad(this, searchET);
					}
				}
				break;
			}
		}
		
	}
	
	/**
	 * Adds or removes the publication in savePool, then adds or removes it in publications by its
	 * current isSelect flag. It hides the save button when the pool becomes empty but never shows
	 * it.
	 */
	private void prepareSave(MyPublication pub,boolean addOrRemove) {
		if(addOrRemove) {
			savePool.add(pub);
		} else {
			savePool.remove(pub);
		}
		if(publications != null) {//Update  publications for save when press return if there are editing but don't click "SAVE" button.
			if(pub.isSelect) {
				publications.add(pub);
			} else {
				publications.remove(pub);
			}
		}
		if(savePool.isEmpty())
			saveTV.setVisibility(View.GONE);
	}

	private class MyPublicationSearchTask extends AsyncTask<String, Void, List<MyPublication>> {
		/**
		 * Filter this task last read; onPostExecute compares it with searchFilter so results for
		 * older text are not shown.
		 */
		private String serachFilterInTask;
			
			@Override
			public List<MyPublication> doInBackground(String... filters) {
				// Collects suggestions for every non-empty filter given; this activity passes
				// exactly one.
				List<MyPublication> myPublications = new ArrayList<MyPublication>();
				try{
					for(String filter : filters){
						serachFilterInTask = filter;
						if(!StringUtils.isEmpty(filter)) {
							// At most 20 suggestions per filter. On any failure, a lookup that gets no
							// reply included, nothing is returned and the results on show stay.
							List<SubscriptionJsonObject> list = PublicationHelper.getSuggestedPublications(filter, 20);
							if(list == null)
								return null;
							
							myPublications.addAll(MyPublicationHelper.getMyPublicationFromPublicationListJson(list));
						}
					}
				}catch(Exception ex){
					Log.e(TAG,"MyPublicationSearchTaskFailed to retrieve list of Publication !",ex);
					myPublications = null;
				}
				return myPublications;
			}

			@Override
			public void onPostExecute(List<MyPublication> myPublication) {
				// Shows results only when the task succeeded and the field still holds the text it
				// searched.
				if(myPublication != null && !StringUtils.isEmpty(searchFilter)&&searchFilter.equalsIgnoreCase(serachFilterInTask)) 
					showSearchResult(myPublication);
			}
			
		}
	/*   
	Save Publications when user click "Back" Button on UI or press "BackKey"         
	*/
	@Override
	public void onBackPressed() {
		// With the search field focused, back leaves search mode and redraws the full list instead
		// of closing the screen.
		if(searchET!=null&&searchET.hasFocus()){
			searchET.setText("");
			searchET.clearFocus();
			handler.sendEmptyMessage(MSG_INPUT_INIT_MYPUBLICATION);
			if(request_add_source!=null){
				request_add_source.setVisibility(View.GONE);
			}
		}else{
			if(!onAutoCompletion){
				savePool.clear();  
			}
			
			Log.d(TAG, "publications: "+publications.toString());
			//check publications between original and current publications, 
			if(publications != null && originalPublications != null) //if they are differenet, save.
			{
				int n1 = originalPublications.size();//get size for original publications.
				int n2 = publications.size();//get size for current publications. 
				// Sizes alone can match after a change, hence the union test below. Example:
				// original {A,B}, current {A,C}: both size 2, union {A,B,C} has 3, not 2, so the
				// pool is saved. Equality here is whatever MyPublication's equals and hashCode
				// define.
				if(n1 != n2) {
					Log.d(TAG, "Save Publication From Button 1");
					MyPublicationHelper.savePublicationfromButton(SettingMyPublicationsActivity.this, savePool);
					this.finish();
				} else {  //make a union, if the new size equal n1, than no need save. Otherwise, save these user selected.
					// Mutates publications, which does no harm since the activity finishes on
					// every path.
					publications.addAll(originalPublications);//make a union.
					int n3 = publications.size();//get size after union. 
					if(n3 != n1) { //if has difference, than save.
						Log.d(TAG, "Save Publication From Button 2");
						MyPublicationHelper.savePublicationfromButton(SettingMyPublicationsActivity.this, savePool);
						this.finish();
		        	}else { //else no need save.
		        		this.finish();
		        	}
			   } 
			} else { //if publications is empty, just save.
				Log.d(TAG, "Publications is Empty, Save Publication From Button");
				MyPublicationHelper.savePublicationfromButton(SettingMyPublicationsActivity.this, savePool);
				this.finish();
			}
		}
			
	}
	
}
