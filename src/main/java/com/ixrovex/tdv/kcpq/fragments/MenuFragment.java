/*
 * Shows the category table as a list of radio-button rows, with the row matching the news-play
 * manager's current category checked. Choosing a row passes its name to notifyLoadDataDone and
 * redraws the list so the check moves to it. Clicking a radio also calls toggle on the host when
 * that host is a MainActivity. A reload image reruns DataLoader.loadDate and stays disabled until
 * the loader's handler message arrives. Because the adapter observes and requeries its cursor, the
 * list follows the changes loadDate makes to the category table.
 */
package com.ixrovex.tdv.kcpq.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.MainActivity;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.favorite.DataLoader;
import com.ixrovex.tdv.kcpq.utils.TDVService;
import com.ixrovex.tdv.kcpq.utils.UriHelper;

public class MenuFragment extends ListFragment {

	private MenuCursorAdapter cursorAdapter;
	
	private MainActivity mainActivity;
	
	private ImageView reloadFromServerIV;
	
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_fragment, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if(getActivity() instanceof MainActivity) {
			mainActivity = (MainActivity) getActivity();
		}
		Cursor cursor = getActivity().getContentResolver().query(UriHelper.getUri(NewsPlayDBStore.CategoryTable.TABLE_NAME, null),
				new String[] {NewsPlayDBStore.CategoryTable.CATEGORY_NAME, NewsPlayDBStore.CategoryTable._ID}, null, null, null);
		
		// With both flags, the adapter registers a content observer on the cursor and requeries it
		// on change, so rows follow the deletes and inserts done by loadDate.
		cursorAdapter = new MenuCursorAdapter(getActivity().getApplicationContext(),
				R.layout.news_category_list_item, cursor,
				CursorAdapter.FLAG_AUTO_REQUERY | CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		
		getListView().setAdapter(cursorAdapter);
		
		reloadFromServerIV = (ImageView)getActivity().findViewById(R.id.reload_from_server_img_view);
		
		// The listener reads the handler field when the click happens, not now, so the Handler
		// assigned further down is the one passed to loadDate.
		reloadFromServerIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selected state works as a busy mark: the first click makes the image
				// selected and unclickable, and later clicks do nothing until handleMessage clears
				// both.
				if(!v.isSelected()){
					v.setSelected(true);
					v.setClickable(false);
					TDVService.updateReloadTime(getActivity());
					DataLoader.loadDate(getActivity(),handler);
				}
				
			}
		});
		
		// Handler() binds to the looper of the thread running onActivityCreated, so handleMessage
		// runs there and may touch the view even though loadDate sends from a background thread.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Any message re-enables the image; msg.what is not checked.
				if(reloadFromServerIV!= null){
					reloadFromServerIV.setSelected(false);
					reloadFromServerIV.setClickable(true);
				}
			}
			
		};
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cursor opened in onActivityCreated is closed with the view it fed.
		if (cursorAdapter != null) {
			cursorAdapter.changeCursor(null);
		}
	}
	
	private class MenuCursorAdapter extends ResourceCursorAdapter {
		
		private int layout;
		
		/**
		 * The layout id is kept because newView inflates it itself instead of relying on the
		 * superclass.
		 */
		public MenuCursorAdapter(Context context, int layout, Cursor c, int flags) {
			super(context, layout, c, flags);
			this.layout = layout;
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final MenuListItemCache cache = new MenuListItemCache();
			LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout view = (LinearLayout) inflater.inflate(layout, null, false);
			cache.radio = (RadioButton) view.findViewById(R.id.menu_radioButton);
			cache.categoryTV = (TextView) view.findViewById(R.id.menu_headline_textView);
			view.setTag(cache);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			// A view arriving without a tag gets its holder built here, so the holder read below
			// is always present.
			if(view.getTag() == null) {
				MenuListItemCache cache = new MenuListItemCache();
				cache.radio = (RadioButton) view.findViewById(R.id.menu_radioButton);
				cache.categoryTV = (TextView) view.findViewById(R.id.menu_headline_textView);
				view.setTag(cache);
			}
			final String categoryName = cursor.getString(cursor.getColumnIndex(NewsPlayDBStore.CategoryTable.CATEGORY_NAME));
			
			String selectedCategory = NewsPlayApplication.getInstance().getNewsPlayManager().getCategory();
			
			MenuListItemCache holder = (MenuListItemCache) view.getTag();
			
			// The listener of the row's previous category must not hear the check below.
			holder.radio.setOnCheckedChangeListener(null);
			// The comparison ignores case, so a row is checked when its name matches the manager's
			// category in any letter case.
			if(categoryName.equalsIgnoreCase(selectedCategory)) {
				holder.radio.setChecked(true);
			} else {
				holder.radio.setChecked(false);
			}
			
			// The listener captures this row's categoryName. Calling notifyDataSetChanged rebinds
			// every row, and with listeners detached first, the previously checked row is
			// unchecked without firing.
			holder.radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						NewsPlayApplication.getInstance().getNewsPlayManager().notifyLoadDataDone(categoryName);
						notifyDataSetChanged();
					}
				}
			});
			
			// A click reaches this listener as well as the check-change one; toggle is skipped
			// when the host is not a MainActivity.
			holder.radio.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mainActivity != null) {
						mainActivity.toggle();
					}
				}
			});
			
			holder.categoryTV.setText(categoryName);
		}
		
		
		final class MenuListItemCache {
			public RadioButton radio;
			public TextView categoryTV;
		}
		
	}
}
