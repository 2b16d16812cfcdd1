/*
 * Lists the leagues from the settings leagues table sorted by name, with a checkbox per row that
 * shows and changes whether the league is checked. Changing a box recolors the label and replaces
 * that league's row with a new one holding the name and a 1 or 0 flag. The back image and the back
 * key both close the activity, and onDestroy closes the cursor.
 */
package com.ixrovex.tdv.kcpq.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.utils.UriHelper;

public class SettingLeagues extends SettingAnimationBaseActivity implements View.OnClickListener {
	private ListView _leaguesList;

	private Cursor _cursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_leagues);
		
		ImageView backIV = (ImageView) findViewById(R.id.setting_back_iv);
		backIV.setOnClickListener( this );
		_leaguesList = (ListView) findViewById(R.id.leagues_lv);
		ContentResolver resolver = getContentResolver();
		String[] projection = {NewsPlayDBStore.SettingLeaguesTable.LEAGUE_NAME, NewsPlayDBStore.SettingLeaguesTable.IS_CHECKED, NewsPlayDBStore.SettingLeaguesTable._ID };
		_cursor = resolver.query(UriHelper.getUri( NewsPlayDBStore.SettingLeaguesTable.TABLE_NAME , null) , projection , null , null , NewsPlayDBStore.SettingLeaguesTable.LEAGUE_NAME + " ASC");
		// Flags 2 is CursorAdapter's content-observer flag.
		LeaguesCursorAdapter cursorAdapter = new LeaguesCursorAdapter( this, R.layout.setting_leagues_list_item , _cursor,2);
		_cursor.moveToFirst();
		_leaguesList.setAdapter(cursorAdapter);
	}
	@Override
	protected void onDestroy () {
		if (_cursor != null) {
			_cursor.close();
			_cursor = null;
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.setting_back_iv ) {
			finish();
		}
	}
	/**
	 * The back key finishes the activity, and the event still goes on to the superclass.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// check for back button
	    if ( keyCode == KeyEvent.KEYCODE_BACK ) {
	        finish();
	    }

	    return super.onKeyDown( keyCode, event );
	}

	private class LeaguesCursorAdapter extends ResourceCursorAdapter implements CompoundButton.OnCheckedChangeListener {

		private int layout;

		public LeaguesCursorAdapter(Context context ,int layout , Cursor c, int flags) {
			super(context ,layout , c, flags);
			this.layout = layout;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LeagueListItemCache cache = new LeagueListItemCache();
			LayoutInflater inflater =(LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout view = (RelativeLayout) inflater.inflate(layout, null, false);
			cache.leagueTV=(TextView) view.findViewById(R.id.text_league);
			cache.leagueChecked=(CheckBox) view.findViewById(R.id.checkbox_league);
			// The listener is attached once per new view and is not removed in bindView, so each
			// setChecked there that changes the box's state calls onCheckedChanged.
			cache.leagueChecked.setOnCheckedChangeListener( this );
			view.setTag(cache);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if ( view.getTag() == null) {
				LeagueListItemCache cache=new LeagueListItemCache();
				cache.leagueTV=(TextView) view.findViewById(R.id.text_league);
				cache.leagueChecked=(CheckBox) view.findViewById(R.id.checkbox_league);
				view.setTag(cache);
			}
			String leagueName = cursor.getString(cursor.getColumnIndex(NewsPlayDBStore.SettingLeaguesTable.LEAGUE_NAME));
			int isChecked = cursor.getInt(cursor.getColumnIndex(NewsPlayDBStore.SettingLeaguesTable.IS_CHECKED));
			final LeagueListItemCache holder=(LeagueListItemCache) view.getTag();
			holder.leagueTV.setText( leagueName );
			// The checkbox label shows the raw flag, "1" or "0".
			holder.leagueChecked.setText(isChecked + "");
			// Only a flag of 1 counts as checked with a blue label; any other value shows black
			// and unchecked.
			if ( isChecked == 1 ) {
				holder.leagueTV.setTextColor( getResources().getColor( R.color.blue_ivy ) );
				holder.leagueChecked.setChecked(true);
			} else {
				holder.leagueTV.setTextColor( getResources().getColor( R.color.black ) );
				holder.leagueChecked.setChecked(false);
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,  boolean isChecked) {
			Uri uri = UriHelper.getUri(NewsPlayDBStore.SettingLeaguesTable.TABLE_NAME , "" );
			ContentValues cv = new ContentValues();
			
			TextView botton_text = (TextView) ((RelativeLayout) buttonView.getParent()).findViewById( R.id.text_league );
			String new_text_league = botton_text.getText().toString().trim();
			
			if (isChecked) {
				botton_text.setTextColor( getResources().getColor( R.color.blue_ivy ) );
				cv.put( NewsPlayDBStore.SettingLeaguesTable.LEAGUE_NAME , new_text_league );
				cv.put( NewsPlayDBStore.SettingLeaguesTable.IS_CHECKED , 1 );
			}else {
				botton_text.setTextColor( getResources().getColor( R.color.black ) );
				cv.put( NewsPlayDBStore.SettingLeaguesTable.LEAGUE_NAME , new_text_league );
				cv.put( NewsPlayDBStore.SettingLeaguesTable.IS_CHECKED , 0 );
			}
			// Delete then insert replaces every row with this name by one row holding just the
			// name and flag. For example, unchecking X removes the X rows and inserts X with 0.
			getContentResolver().delete( uri  , NewsPlayDBStore.SettingLeaguesTable.LEAGUE_NAME + " = ? " , new String[]{ new_text_league } );
			getContentResolver().insert( uri , cv);
		}
		final class LeagueListItemCache {
			TextView leagueTV;
			CheckBox leagueChecked;
		}
	}
}
