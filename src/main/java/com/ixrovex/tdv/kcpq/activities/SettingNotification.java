/*
 * Shows and edits the current user's notification settings: whether news comes by e-mail, whether
 * breaking news is on, the e-mail address and a frequency. onCreate reads the user's row from a
 * content provider through a cursor kept open in a field, and fills two toggle images, the address
 * field and the frequency spinner from it. Toggles change only fields and views until the back key
 * or back icon runs actionOnBackKey. That method replaces the stored row, sets tell_server and
 * finishes. onDestroy closes the cursor and, if tell_server is set, sends the stored preferences
 * to the server.
 */
package com.ixrovex.tdv.kcpq.activities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.SettingNotificationTable;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.utils.MyNotificationHelper;
import com.ixrovex.tdv.kcpq.utils.UriHelper;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

public class SettingNotification extends SettingAnimationBaseActivity {

	private static final String TAG = "[TDV]" + SettingNotification.class.getSimpleName();
	/**
	 * Kept open for the activity's lifetime because hasChange reads columns 2 and 3 of its first
	 * row at back time; onDestroy closes it.
	 */
	private Cursor cursor;
	private ImageButton mgetNews;
	private Spinner mSpinner;
	/** The frequency shown when e-mail news was last switched off. */
	private int mLastFrequency = 0;
	/**
	 * Loaded from column 0 and flipped by the toggle, then recomputed from the spinner and address
	 * in actionOnBackKey before it is stored.
	 */
	private boolean mIsGetNews = false;
	private ImageButton mgetBreakingNews;
	/**
	 * Loaded from column 1 and flipped by the toggle; stored as it stands.
	 */
	private boolean mIsGetBreakingNews = false;
	private LinearLayout mGet_news_inemail;
	private LinearLayout mFreq_ll;
	private LinearLayout mEmail_ll;
	private EditText mEmailAddress;
	private ImageView backIV;
	private TextView mEmail_address_label;
	private TextView mEmail_done;
	/**
	 * Only actionOnBackKey sets this; onDestroy reads it, so an activity closed any other way
	 * leaves it false and sends nothing to the server.
	 */
	private boolean tell_server;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_notification);
		mSpinner = (Spinner) findViewById(R.id.sp_frequency);
		// The stored FREQUENCY value is a position in this array, not a count or an interval.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.frequency_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		backIV = (ImageView)findViewById(R.id.setting_back_iv);
		final RelativeLayout parent = (RelativeLayout) backIV.getParent();
		// Posted so getHitRect runs after layout, when the icon has real bounds; the touch area
		// grows by 10 pixels above and below.
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect r = new Rect();
				backIV.getHitRect(r);
				r.top -= 10;
				r.bottom += 10;
				parent.setTouchDelegate( new TouchDelegate( r , backIV));
			}
		});
		backIV.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				actionOnBackKey();
			}
		});
		User user = UserHelper.getCurrentUser(SettingNotification.this);
		// The four columns come back in this order, and the code below reads them by index 0 to 3.
		cursor = getContentResolver().query(
			UriHelper.getUri(SettingNotificationTable.TABLE_NAME, ""),
			new String[] 
			{
			 		SettingNotificationTable.GET_NEWS_IN_YOUR_EMAIL,
				 	SettingNotificationTable.GET_BREAKING_EMAIL,
				 	SettingNotificationTable.EMAIL_ADDRESS,
				 	SettingNotificationTable.FREQUENCY},
			SettingNotificationTable.USER_ID + " = ?", new String[]
			{
				user.userId 
			}, null);
		mgetNews = (ImageButton) findViewById(R.id.ib_click_get_news_in_your_email);
		final LinearLayout parent_mgetNews = (LinearLayout) mgetNews.getParent();
		// Same enlargement for the e-mail toggle, posted to the back icon's parent but installed
		// on the toggle's own parent.
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect r = new Rect();
				mgetNews.getHitRect(r);
				r.top -= 10;
				r.bottom += 10;
				parent_mgetNews.setTouchDelegate( new TouchDelegate( r , mgetNews));
			}
		});
		mGet_news_inemail = (LinearLayout) findViewById(R.id.get_news_inemail_ll);
		mFreq_ll = (LinearLayout)findViewById(R.id.freq_ll);
		mEmail_ll = (LinearLayout)findViewById(R.id.email_ll);
		mEmail_address_label = (TextView)findViewById(R.id.email_address_label);
		mEmail_done = (TextView)findViewById(R.id.email_done);
		mEmailAddress = (EditText)findViewById(R.id.email_address);
		// While the field has focus the label and hint give way to the Done text; losing focus
		// swaps them back.
		mEmailAddress.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus){
					mEmail_address_label.setVisibility(View.GONE);
					mEmail_done.setVisibility(View.VISIBLE);
					mEmailAddress.setHint("");
				}else{
					mEmail_done.setVisibility(View.GONE);
					mEmail_address_label.setVisibility(View.VISIBLE);
					mEmailAddress.setHint(R.string.setting_notification_email_hint);
				}
				
			}
		});
		mEmailAddress.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The e-mail input type is applied on tap, so the keyboard shown changes to the
				// address layout from that point on.
				mEmailAddress.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}
		});
		mgetBreakingNews = (ImageButton) findViewById(R.id.ib_click_get_breaking_news_on_your_phone);
		// Only the first row is read; with no row, both flags stay false and the views keep their
		// layout defaults.
		if (cursor != null && cursor.moveToFirst())
		{
			if (cursor != null && cursor.moveToFirst())
			{
				if (cursor.getInt(0) == SettingNotificationTable.GET_NEWS_IN_YOUR_EMAIL_Y)
				{
					mgetNews.setImageResource(R.drawable.news_play_category_radio_medium_pressed);
					mFreq_ll.setVisibility(View.VISIBLE);
					mEmail_ll.setVisibility(View.VISIBLE);
					mIsGetNews = true;
				}
				else
				{
					mgetNews.setImageResource(R.drawable.news_play_category_radio_medium_nor);
					mFreq_ll.setVisibility(View.GONE);
					mEmail_ll.setVisibility(View.GONE);
					mIsGetNews = false;
				}
				if (cursor.getInt(1) == SettingNotificationTable.GET_BREAKING_EMAIL_Y)
				{
					mgetBreakingNews.setImageResource(R.drawable.news_play_category_radio_medium_pressed);
					mIsGetBreakingNews = true;
				}
				else
				{
					mgetBreakingNews.setImageResource(R.drawable.news_play_category_radio_medium_nor);
					mIsGetBreakingNews = false;
				}
				String emailAddress = cursor.getString(2);
				if (!TextUtils.isEmpty(emailAddress))
				{
					mEmailAddress.setText(emailAddress);
				}
				else
				{
					mEmailAddress.setText("");
				}
				int frequency = cursor.getInt(3);
				// The stored value is used directly as the position; for example, 2 selects the
				// third entry of frequency_array.
				mSpinner.setSelection(frequency);
			}
		}

		mgetNews.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Switching off saves the shown position, raised to 0 if it was -1, then selects
				// -1. For example, position 2 becomes mLastFrequency 2, and switching on again
				// restores 2.
				mIsGetNews = !mIsGetNews;
				if (mIsGetNews)
				{
					mgetNews.setImageResource(R.drawable.news_play_category_radio_medium_pressed);
					mFreq_ll.setVisibility(View.VISIBLE);
					mEmail_ll.setVisibility(View.VISIBLE);
					// Back on, the spinner reports the frequency it shows again.
					if (mSpinner.getSelectedItemPosition() < 0)
						mSpinner.setSelection(mLastFrequency);
				}
				else
				{
					mgetNews.setImageResource(R.drawable.news_play_category_radio_medium_nor);
					mFreq_ll.setVisibility(View.GONE);
					mEmail_ll.setVisibility(View.GONE);
					// actionOnBackKey treats position -1 as e-mail news off, so this selection is
					// what turns news off in storage.
					mLastFrequency = Math.max(0, mSpinner.getSelectedItemPosition());
					mSpinner.setSelection(-1); 
				}
				mGet_news_inemail.invalidate();
				mSpinner.invalidate();
			}
		});
		mgetBreakingNews.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only the image and flag change here; the value reaches storage in
				// actionOnBackKey.
				mIsGetBreakingNews = !mIsGetBreakingNews;
				if (mIsGetBreakingNews)
				{
					mgetBreakingNews.setImageResource(R.drawable.news_play_category_radio_medium_pressed);

				}
				else
				{
					mgetBreakingNews.setImageResource(R.drawable.news_play_category_radio_medium_nor);
				}
			}
		});
		mEmail_done.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard before clearing focus; the label and Done visibility are also
				// set directly, not left to the focus listener.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if(mEmailAddress != null){
					mEmailAddress.clearFocus();
				}
				mEmail_address_label.setVisibility(View.VISIBLE);
				mEmail_done.setVisibility(View.GONE);
			}
		});
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(cursor != null && !cursor.isClosed()){
			try
			{
				cursor.close();
			}
			catch (Exception e)
			{
			}
		}
		// The preferences are read back by user id, so they reflect the row inserted by
		// actionOnBackKey before finish.
		if(tell_server){
			User user = UserHelper.getCurrentUser(SettingNotification.this);
			user.notificationPreference = MyNotificationHelper.getNotificationPreferencesByUser(user.userId);
			UserHelper.updateUserToServer(SettingNotification.this, user);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// The back key is consumed so the settings are saved through actionOnBackKey; every other
		// key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			consumed = true;
			actionOnBackKey();
		}
		if (!consumed) {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	private void actionOnBackKey()
	{
		User user = UserHelper.getCurrentUser(SettingNotification.this);
		Uri uri = UriHelper.getUri(SettingNotificationTable.TABLE_NAME, "");
		// The user's rows are deleted and a single new row is inserted below, so the table holds
		// one row per user after each save.
		getContentResolver().delete(uri,
				SettingNotificationTable.USER_ID + " = ? ", new String[]
				{ user.userId });
		// With a stored row, tell_server comes from hasChange. Without one, it matches mIsGetNews.
		// In both cases news is on only if the spinner is not -1 and the trimmed address is
		// non-empty. For example, spinner 1 with address "   " gives news off.
		if (null != cursor && cursor.moveToFirst())
		{
			tell_server = hasChange();
			if (mSpinner.getSelectedItemPosition() == -1 ){
				mIsGetNews = false;
			}else if(mEmailAddress != null && !TextUtils.isEmpty((mEmailAddress.getText())) && !mEmailAddress.getText().toString().trim().equals("")){
				mIsGetNews = true;
			}else{
				mIsGetNews = false;
			}
		}else if (mSpinner.getSelectedItemPosition() != -1 && mEmailAddress != null && !TextUtils.isEmpty((mEmailAddress.getText())) && !mEmailAddress.getText().toString().trim().equals("")){
			mIsGetNews = true;
			tell_server = true;
		}else{
			mIsGetNews = false;
			tell_server = false;
		}
		Log.i(TAG, "Dana mIsGetNews = " + mIsGetNews);
		ContentValues cv = new ContentValues();
		cv.put(SettingNotificationTable.USER_ID, user.userId);
		cv.put(SettingNotificationTable.GET_NEWS_IN_YOUR_EMAIL, mIsGetNews
				? SettingNotificationTable.GET_NEWS_IN_YOUR_EMAIL_Y : SettingNotificationTable.GET_NEWS_IN_YOUR_EMAIL_N);
		cv.put(SettingNotificationTable.GET_BREAKING_EMAIL,mIsGetBreakingNews
				? SettingNotificationTable.GET_BREAKING_EMAIL_Y : SettingNotificationTable.GET_BREAKING_EMAIL_N);
		// The address is stored untrimmed, or as "" when the field is empty.
		cv.put(SettingNotificationTable.EMAIL_ADDRESS,mEmailAddress == null ? "" : TextUtils.isEmpty(mEmailAddress.getText()) ? "" : mEmailAddress.getText().toString());
		// Stores -1 when e-mail news was switched off.
		cv.put(SettingNotificationTable.FREQUENCY,mSpinner.getSelectedItemPosition());
		getContentResolver().insert(uri, cv);
		mEmail_address_label.setVisibility(View.VISIBLE);
		mEmail_done.setVisibility(View.GONE);
		// finish leads on to onDestroy, which acts on the tell_server value set above.
		finish();
	}
	private boolean hasChange(){
		boolean result;
		// Only the frequency position and the address are compared with the loaded row. For
		// example, stored frequency 2 against position -1 after switching news off gives true.
		result = mSpinner.getSelectedItemPosition() == cursor.getInt(3)?false:true;
		result = result || !mEmailAddress.getText().toString().equals(cursor.getString(2));
		Log.i(TAG, "Dana hasChange = " + result);
		return result;
	}
}
