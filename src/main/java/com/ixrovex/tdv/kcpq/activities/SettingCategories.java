/*
 * Lists the categories stored in the category table through the content resolver, and lets the
 * user set a score from 0 to 3 for each one using a switch or three radio buttons per row. Scores
 * are loaded into two maps: a snapshot taken at load time and a working copy. Each user change
 * goes into the adapter's savePool, and saveChanges writes it to the table for the current user,
 * then updates the working copy. When the activity is destroyed, any difference between the two
 * maps sends the user to the server once. Loading also stores a menu flag that is true when more
 * than one category exists.
 */
package com.ixrovex.tdv.kcpq.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.model.CategoryPreference;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.utils.UriHelper;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SettingCategories extends SettingAnimationBaseActivity implements View.OnClickListener {
	private final static String TAG = SettingCategories.class.getSimpleName();

	ImageView backIV;

	private ListView categoryList;

	private Cursor cursor;

	/**
	 * Score per category name as last written to the table; it starts equal to the snapshot and
	 * saveChanges updates it after each row update.
	 */
	private HashMap<String , Double> categorySparse = new HashMap<String, Double>( 20 );

	/**
	 * Snapshot of scores at load time. After onCreate only onDestroy reads it, comparing it with
	 * categorySparse.
	 */
	private HashMap<String , Double> originalCategorySparse = new HashMap<String, Double>( 20 );

	/**
	 * Static and public; it is set in onCreate and holds the preferences file that the menu flag
	 * is written to.
	 */
	public static SharedPreferences _settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_categories);
		backIV = ( ImageView )findViewById(R.id.setting_back_iv);
		final RelativeLayout parent = (RelativeLayout) backIV.getParent();
		// The task is posted so it runs after layout, when getHitRect returns real bounds; the
		// back icon's touch area grows by 10 pixels above and below.
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect r = new Rect();
				backIV.getHitRect(r);
				r.top -= 10;
				r.bottom += 10;
				parent.setTouchDelegate(new TouchDelegate(r, backIV));
			}
		});
		backIV.setOnClickListener( this );
		categoryList = (ListView) findViewById(R.id.category_lv);
		ContentResolver resolver = getContentResolver();
		String[] projection = {NewsPlayDBStore.CategoryTable.CATEGORY_NAME, NewsPlayDBStore.CategoryTable.CATEGORY_SCORE, NewsPlayDBStore.CategoryTable._ID };
		// Rows are ordered by _ID. The cursor stays open because the adapter uses it, and it is
		// closed in onDestroy.
		cursor = resolver.query(UriHelper.getUri( NewsPlayDBStore.CategoryTable.TABLE_NAME , null) , projection , null , null , NewsPlayDBStore.CategoryTable._ID );
		try {
			// moveToNext from the starting position before the first row lands on the first row. A
			// null or empty cursor leaves both maps empty, and a repeated name keeps the score of
			// its last row.
			if ((cursor != null) && (cursor.moveToNext())) {
				do {
					String categoryName = cursor.getString(0);
					double categoryScore = cursor.getDouble(1);
					originalCategorySparse.put( categoryName , categoryScore );
					categorySparse.put( categoryName , categoryScore );
				}while (cursor.moveToNext());
			}
			_settings = getSharedPreferences("SHARED_PREFERENCES_SHARE" , Context.MODE_PRIVATE);
			SharedPreferences.Editor settingsEditor = _settings.edit();
			// With 2 categories the flag is true; with 0 or 1 it is false.
			if (originalCategorySparse.size() > 1) {
				settingsEditor.putBoolean("IS_MYSECTION_DISPLAY_IN_MENU", true);
			}else {
				settingsEditor.putBoolean("IS_MYSECTION_DISPLAY_IN_MENU", false);
			}
			settingsEditor.commit();

		}catch (Exception e) {}
		// Flags 3 combines CursorAdapter's auto-requery and content-observer flags.
		CategoryCursorAdapter cursorAdapter = new CategoryCursorAdapter( this, R.layout.setting_category_list_item , cursor,3);
		categoryList.setAdapter(cursorAdapter);

		Tracker easyTracker = EasyTracker.getInstance( this );
		easyTracker.set("&cd", "MySections View");
		easyTracker.send( MapBuilder.createAppView().build() );
	}

	@Override
	protected void onDestroy () {
		// The cursor can be closed first because the change check below reads only the two maps.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		//Important: check any change. if true, send to server
		try {
			if ((categorySparse != null) && (originalCategorySparse != null)) {
				// A key missing from the working copy, or a different score, counts as a change;
				// for example, snapshot A=2.0 and working A=3.0 triggers the upload. The break
				// limits it to one upload however many categories changed.
				for (Map.Entry<String, Double> entry : originalCategorySparse.entrySet()) {
					if (!categorySparse.containsKey( entry.getKey() ) || (categorySparse.get( entry.getKey() ).doubleValue() != entry.getValue().doubleValue())) {
						Log.d(TAG , "Send categories to sever...");
						UserHelper.updateUserToServer( this , null );
						break;
					}
				}
			}
		}catch (Exception e){}

		
		super.onDestroy();
	}

	/**
	 * Writes only those pool entries whose name is already in categorySparse and whose score
	 * differs from it, matching rows by name and user id. For example, if categorySparse holds
	 * A=1.0 and the pool holds A=3.0, the row is updated and categorySparse becomes A=3.0; a later
	 * A=3.0 is then skipped. Names that are not known are ignored.
	 */
	private void saveChanges(HashMap<String , CategoryPreference> savePool) {
		if ((savePool != null) && !savePool.isEmpty()) {
			Uri uri = UriHelper.getUri( NewsPlayDBStore.CategoryTable.TABLE_NAME , null);
			Iterator<Map.Entry<String , CategoryPreference>> iterator = savePool.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String , CategoryPreference> entry = iterator.next();
				CategoryPreference category = entry.getValue();
				if ((categorySparse != null) && !categorySparse.isEmpty() && (category != null) && categorySparse.containsKey( category.categoryName ) 
						&& (categorySparse.get( category.categoryName ).doubleValue() != category.categoryScore)) {
					int update_count = getContentResolver().update(uri , category.getContentValues() , NewsPlayDBStore.CategoryTable.CATEGORY_NAME + " = ? AND " + NewsPlayDBStore.CategoryTable.USER_ID + " = ?" , new String[]{category.categoryName , category.userId} );
					categorySparse.put(category.categoryName , category.categoryScore );
					Log.w(TAG , "update_count : " + update_count + " for " + category.categoryName);
				}
			}			
			// The pool is emptied even when entries were skipped, so each pending change is tried
			// only once.
			savePool.clear();
		}
	}

	/**
	 * bindView uses this to choose whether a row responds to its radio group or to its switch.
	 */
	public String getBrandPackageName() {
		return getApplicationContext().getPackageName();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
	
	/**
	 * Row adapter; savePool holds pending preferences keyed by the trimmed category name shown in
	 * the row.
	 */
	private class CategoryCursorAdapter extends ResourceCursorAdapter implements RadioGroup.OnCheckedChangeListener , View.OnClickListener {
		private HashMap<String , CategoryPreference> savePool = new HashMap<String , CategoryPreference>();

		private int layout;

		private CategoryListItemCache cache;

		private Context context;

		public CategoryCursorAdapter(Context context ,int layout , Cursor c, int flags) {
			super(context ,layout , c, flags);
			this.layout = layout;
			this.context = context;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// The posted tasks read this row's holder, not the field that the next row replaces.
			final CategoryListItemCache cache = this.cache = new CategoryListItemCache();
			LayoutInflater inflater =(LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout view = (RelativeLayout) inflater.inflate(layout, null, false);
			cache.group=(RadioGroup) view.findViewById(R.id.radiogroup_world);
			cache.radioSmall=(RadioButton) view.findViewById(R.id.radiosmall_world);
			final RadioGroup rs_parent = (RadioGroup) cache.radioSmall.getParent();
			// The posted tasks widen the vertical touch areas of the small, middle and large
			// buttons by 20, 10 and 5 pixels, setting a delegate on each button's parent in that
			// order.
			parent.post(new Runnable() {
				@Override
				public void run() {
					Rect r = new Rect();
					cache.radioSmall.getHitRect(r);
					r.top -= 20;
					r.bottom += 20;
					rs_parent.setTouchDelegate(new TouchDelegate(r, cache.radioSmall));
				}
			});
			cache.radioMiddle=(RadioButton) view.findViewById(R.id.radiomiddle_world);
			final RadioGroup rm_parent = (RadioGroup) cache.radioMiddle.getParent();
			parent.post(new Runnable() {
				@Override
				public void run() {
					Rect r = new Rect();
					cache.radioMiddle.getHitRect(r);
					r.top -= 10;
					r.bottom += 10;
					rm_parent.setTouchDelegate(new TouchDelegate(r, cache.radioMiddle));
				}
			});
			cache.radioLarge=(RadioButton) view.findViewById(R.id.radiolarge_world);
			final RadioGroup rl_parent = (RadioGroup) cache.radioLarge.getParent();
			parent.post(new Runnable() {
				@Override
				public void run() {
					Rect r = new Rect();
					cache.radioLarge.getHitRect(r);
					r.top -= 5;
					r.bottom += 5;
					rl_parent.setTouchDelegate(new TouchDelegate(r, cache.radioLarge));
				}
			});
			cache.categoryTV=(TextView)view.findViewById(R.id.setting_category_tv);
			cache.switch_on_off = (CheckBox) view.findViewById( R.id.setting_category_switch );
			view.setTag(cache);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The tag is null only for views that did not come from newView, so their holder is
			// built here.
			if ( view.getTag() == null) {
				CategoryListItemCache cache=new CategoryListItemCache();
				cache.group=(RadioGroup) view.findViewById(R.id.radiogroup_world);
				cache.radioSmall=(RadioButton) view.findViewById(R.id.radiosmall_world);
				cache.radioMiddle=(RadioButton) view.findViewById(R.id.radiomiddle_world);
				cache.radioLarge=(RadioButton) view.findViewById(R.id.radiolarge_world);
				cache.categoryTV=(TextView)view.findViewById( R.id.setting_category_tv );
				cache.switch_on_off = (CheckBox) view.findViewById( R.id.setting_category_switch );
				view.setTag(cache);
			}
			String categoryName = cursor.getString(cursor.getColumnIndex(NewsPlayDBStore.CategoryTable.CATEGORY_NAME));
			// The score is read as an int, so a stored 2.0 gives 2. A value outside 0 to 3 leaves
			// the radios cleared, while the switch stays on from the score > 0 check.
			int categoryScore = cursor.getInt( cursor.getColumnIndex( NewsPlayDBStore.CategoryTable.CATEGORY_SCORE ) );
			final CategoryListItemCache holder=(CategoryListItemCache) view.getTag();
			// Listeners are removed before the row's state is set so that recycled views do not
			// report these programmatic checks as user changes and save them.
			holder.group.setOnCheckedChangeListener(null);
			holder.group.clearCheck();
			holder.categoryTV.setText( categoryName );
			holder.switch_on_off.setOnCheckedChangeListener(null);
			// Score 0 clears the radios and turns the switch off; 1, 2 and 3 select small, middle
			// and large and turn the switch on.
			holder.switch_on_off.setChecked(categoryScore > 0);
			if (categoryScore == 0) {
				holder.group.clearCheck();
				holder.switch_on_off.setChecked(false);
			}else if (categoryScore == 1) {
				holder.radioSmall.setChecked(true);
				holder.radioMiddle.setChecked( false );
				holder.radioLarge.setChecked( false );
			}else if (categoryScore == 2) {
				holder.radioSmall.setChecked(false);
				holder.radioMiddle.setChecked( true );
				holder.radioLarge.setChecked( false );
			}else if (categoryScore == 3) {
				holder.radioSmall.setChecked(false);
				holder.radioMiddle.setChecked( false );
				holder.radioLarge.setChecked( true );
				holder.switch_on_off.setChecked( true );
			}
			// Only one input is made active per row: the radio group when the package name
			// contains "newsplay", otherwise the switch's click.
			if (getBrandPackageName().contains("newsplay")) {
				holder.group.setOnCheckedChangeListener(this);
			}else {
				holder.switch_on_off.setOnClickListener( this );
			}
		}

		@Override
		public void onCheckedChanged(RadioGroup group , int checkedId) {
			
			if ( checkedId == -1) {
				// Nothing is selected
				Log.i(TAG , "radiogroup cleared");
			}else { //one of rb is selected
				// This expects the radio group's parent to be the row's RelativeLayout that holds
				// the name text view.
				TextView setting_category_tv = (TextView) ((RelativeLayout) group.getParent()).findViewById( R.id.setting_category_tv );
				String new_category_tv = setting_category_tv.getText().toString().trim();
				CategoryPreference categoryPreference = savePool.get( new_category_tv );
				if (categoryPreference == null) {
					categoryPreference = new CategoryPreference();
					categoryPreference.categoryName = new_category_tv;
					User currentUser = UserHelper.getCurrentUser( context );
					if (currentUser != null) {
						categoryPreference.userId = currentUser.userId;
					}
					savePool.put( new_category_tv , categoryPreference );
				}
				switch (checkedId) {
				case R.id.radiosmall_world:
					categoryPreference.categoryScore = 1.0;
					break;
				case R.id.radiomiddle_world:
					categoryPreference.categoryScore = 2.0;
					break;
				case R.id.radiolarge_world:
					categoryPreference.categoryScore = 3.0;
					break;
				default:
					break;
				}
				savePool.put( new_category_tv , categoryPreference );
				
				saveChanges( savePool );
			}
		}

		@Override
		public void onClick(View v) {
			CheckBox setting_category_switch = (CheckBox) v.findViewById( R.id.setting_category_switch );
			TextView setting_category_tv = (TextView) ((RelativeLayout) setting_category_switch.getParent()).findViewById( R.id.setting_category_tv );
			String new_category_tv = setting_category_tv.getText().toString().trim();
			CategoryPreference categoryPreference = savePool.get( new_category_tv );
			if (categoryPreference == null) {
				categoryPreference = new CategoryPreference();
				categoryPreference.categoryName = new_category_tv;
				User currentUser = UserHelper.getCurrentUser( context );
				if (currentUser != null) {
					categoryPreference.userId = currentUser.userId;
				}
				savePool.put( new_category_tv , categoryPreference );
			}

			switch (v.getId()) {
			case R.id.setting_category_switch:
				if (!setting_category_switch.isChecked()) {
					setting_category_switch.setChecked(false);
					categoryPreference.categoryScore = 0;
				}else {
					setting_category_switch.setChecked(true);
					categoryPreference.categoryScore = 3;
				}
				break;
			default:
				break;
			}
			
			savePool.put( new_category_tv , categoryPreference );
			
			saveChanges( savePool );
		}

		/**
		 * Holds a row's views, stored as the row's tag so bindView does not look them up again.
		 */
		final class CategoryListItemCache {
			RadioGroup group;
			RadioButton radioSmall;
			RadioButton radioMiddle;
			RadioButton radioLarge;
			TextView categoryTV;
			CheckBox switch_on_off;
		}
	}
}
