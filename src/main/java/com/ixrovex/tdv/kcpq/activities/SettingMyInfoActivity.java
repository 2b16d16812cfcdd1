/*
 * Settings screen where the user views and edits a display name and picks a work and a home
 * location. Clicks, keyboard actions and activity results are turned into messages for one
 * Handler, which swaps the name between its display and edit areas, updates the in-memory User and
 * saves it to the database. Locations are picked in SettingMyInfoAddLocationActivity, started for
 * a result; onActivityResult forwards the returned Intent to the Handler as the message object.
 * When the screen finishes after any location change, stored publications and interests are
 * cleared and the user is sent to the server. Back while the name field has focus commits the name
 * instead of leaving.
 */
package com.ixrovex.tdv.kcpq.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixrovex.tdv.kcpq.BuildVersion;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.logging.EmailSender;
import com.ixrovex.tdv.kcpq.logging.LoggingManager;
import com.ixrovex.tdv.kcpq.model.Location;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.playbackcontrol.GreetingHelper;
import com.ixrovex.tdv.kcpq.utils.LocationHelper;
import com.ixrovex.tdv.kcpq.utils.MyInterestHelper;
import com.ixrovex.tdv.kcpq.utils.MyPublicationHelper;
import com.ixrovex.tdv.kcpq.utils.PackageHelper;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

/**
 * Serves as the click listener for its own views; onClick picks the action by view id.
 */
public class SettingMyInfoActivity extends SettingAnimationBaseActivity implements View.OnClickListener
{
	private final static String TAG = "[TD]-SettingMyInfoActivity";

	/**
	 * The request code is the only thing that tells onActivityResult which row opened the location
	 * picker, since both rows start the same activity.
	 */
	private final static int ADD_WORK_LOCATION_REQUEST_CODE = 1;
	private final static int ADD_HOME_LOCATION_REQUEST_CODE = 2;

	/**
	 * Message ids for handler. Every name or location change on the screen is posted as one of
	 * these and applied in queue order.
	 */
	private final static int MESSAGE_EVENT_EDIT_MY_NAME		= 1;
	private final static int MESSAGE_EVENT_UPDATE_MY_NAME 	= 2;
	private final static int MESSAGE_EVENT_UPDATE_MY_WORK 	= 3;
	private final static int MESSAGE_EVENT_UPDATE_MY_HOME 	= 4;

	private TextView nameTV;
	private EditText nameET;
	private ImageView backIV;
	// The 'x' button for the 'Enter your name' edit text
	private ImageButton clearIB;

	/**
	 * Loaded once in onCreate and may be null. When it is null, name and location results still
	 * update the views but nothing is written to the user or saved.
	 */
	private User currentUser;
	private Handler handler;

	private RelativeLayout myNameDisplayAreaRL;
	private LinearLayout myNameDisplayAreaLL;
	private RelativeLayout myOfficeRL;
	private RelativeLayout myHomeRL;
	private TextView officeLabelTV;
	private TextView officeTV;
	private ImageView officeArrowIV;

	private TextView homeLabelTV;
	private TextView homeTV;
	private ImageView homeArrowIV;
	private TextView mName_done;

	/**
	 * Set to true when a location is first stored or replaced and never reset. finish() reads them
	 * to decide whether to sync with the server.
	 */
	private boolean isHomeChanged;
	private boolean isWorkChanged;
	private boolean isNameChanged;
	private TextView appVersionTV;

	private EmailSender mEmailSender;

	private LinearLayout editAreaLL;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_my_info);

		currentUser = UserHelper.getCurrentUser(this);

		nameTV = (TextView) findViewById(R.id.my_name_tv);

		backIV = (ImageView) findViewById(R.id.setting_back_iv);
		// Increase the touch area of the back button
		final RelativeLayout parent = (RelativeLayout) backIV.getParent();
		// Posted so it runs after layout, when getHitRect returns the real bounds. For example, a
		// hit rect spanning 20 to 60 becomes 10 to 70, a wider vertical touch area in pixels.
		parent.post(new Runnable()
		{
			@Override
			public void run()
			{
				Rect r = new Rect();
				backIV.getHitRect(r);
				r.top -= 10;
				r.bottom += 10;

				parent.setTouchDelegate(new TouchDelegate(r, backIV));
			}
		});
		backIV.setOnClickListener(this);

		appVersionTV = (TextView) findViewById(R.id.app_version);
		// When the build string equals this literal, only the package version name is shown.
		// Otherwise the build string is appended after " build:".
		if ("@buildversion@".equals(BuildVersion.buildVersion))
		{
			appVersionTV.setText("version: " + PackageHelper.getVersionName(this));
		} else
		{
			appVersionTV.setText("version: " + PackageHelper.getVersionName(this) + " build:"
							+ BuildVersion.buildVersion);
		}

		editAreaLL = (LinearLayout) findViewById(R.id.my_info_edit_ll);
		// The name starts in its display area; the edit area only appears after the name row is
		// tapped.
		editAreaLL.setVisibility(View.GONE);

		myNameDisplayAreaRL = (RelativeLayout) findViewById(R.id.my_info_name_rl);
		myNameDisplayAreaRL.setOnClickListener(this);

		myNameDisplayAreaLL = (LinearLayout) findViewById(R.id.my_info_my_name_display_ll);

		clearIB = (ImageButton) findViewById(R.id.my_name_clear);
		clearIB.setOnClickListener(this);
		nameET = (EditText) findViewById(R.id.my_name_input_et);
		// no need to show the 'x' button if the user has already typed something in the 'Enter your name'
		// edit text
		if (nameET != null && nameET.getText().length() != 0)
		{
			clearIB.setVisibility(View.GONE);
		}

		// Used only by the debug keyword path in the text watcher below.
		mEmailSender = new EmailSender(this);

		myOfficeRL = (RelativeLayout) findViewById(R.id.my_info_office_rl);
		myOfficeRL.setOnClickListener(this);

		myHomeRL = (RelativeLayout) findViewById(R.id.my_info_home_rl);
		myHomeRL.setOnClickListener(this);

		officeLabelTV = (TextView) findViewById(R.id.my_info_office_label_tv);
		officeTV = (TextView) findViewById(R.id.my_office_tv);
		officeArrowIV = (ImageView) findViewById(R.id.my_info_office_arrow);

		homeLabelTV = (TextView) findViewById(R.id.my_info_home_label_tv);
		homeTV = (TextView) findViewById(R.id.my_home_tv);
		homeArrowIV = (ImageView) findViewById(R.id.my_info_home_arrow);

		mName_done = (TextView) findViewById(R.id.my_name_done);
		mName_done.setOnClickListener(this);
		// IME Done hides the keyboard and commits the name through the same message as the Done
		// button. Returning false for any other action leaves it to the default handling.
		nameET.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{

					InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// handler is only assigned near the end of onCreate, so events arriving before
					// that are dropped.
					if (handler != null)
					{
						handler.sendEmptyMessage(MESSAGE_EVENT_UPDATE_MY_NAME);
					}
					handled = true;
				}
				return handled;
			}
		});

		// Only afterTextChanged acts. Non-empty text swaps the clear button for the Done button;
		// empty text changes no visibility.
		nameET.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
				/* code to activate the done button */
				if (nameET != null && nameET.getText().length() != 0)
				{
					clearIB.setVisibility(View.GONE);
					mName_done.setVisibility(View.VISIBLE);
					// Typing the debug keyword sends the collected logs by e-mail
					if ("#DEBUG#".equalsIgnoreCase(nameET.getText().toString()))
					{
						String attachment = LoggingManager.finalizeLogsCollection();
						Log.d(TAG, "logging result: " + attachment);

						// Version
						int versionCode = 0;
						Context context = NewsPlayApplication.getInstance().getBaseContext();
						try
						{
							// If the package lookup fails, the exception is ignored and
							// versionCode stays 0 in the subject.
							versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
						}
						catch (PackageManager.NameNotFoundException e)
						{
						}

						// Brand
						String brand = NewsPlayApplication.getInstance().getBrandPackageName();
						
						// The subject joins the version code and brand package name, and the
						// attachment is the value returned by finalizeLogsCollection.
						mEmailSender.sendEmail(new String[] { "" }, "AppVersion " + versionCode + ", Brand: " + brand, "", attachment);
					}
				}
			}
		});
		// Gaining focus shows the keyboard and hides both Done and clear; typing then brings Done
		// back through the watcher. Losing focus hides the keyboard and shows the clear button.
		nameET.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (inputMethodManager.isActive())
					{
						inputMethodManager.showSoftInput(nameET, 0);
					}
					mName_done.setVisibility(View.GONE);
					clearIB.setVisibility(View.GONE);
				} else
				{
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager.isActive())
					{
						inputMethodManager.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
					}
					mName_done.setVisibility(View.GONE);
					clearIB.setVisibility(View.VISIBLE);
				}
			}
		});

		// A row with a stored location shows its label, value and arrow. A missing location, or a
		// null user, hides the value and arrow and turns the label into an enter-address prompt.
		if (currentUser != null)
		{
			nameTV.setText(currentUser.userName);

			if (currentUser.workLocation != null)
			{
				// office
				officeLabelTV.setText(getString(R.string.my_info_office));
				officeTV.setVisibility(View.VISIBLE);
				officeArrowIV.setVisibility(View.VISIBLE);
				officeTV.setText(currentUser.workLocation.getLabelString());
			} else
			{
				officeTV.setVisibility(View.GONE);
				officeArrowIV.setVisibility(View.GONE);
				officeLabelTV.setText(getString(R.string.my_info_enter_work_address));
			}

			if (currentUser.homeLocation != null)
			{
				// home
				homeLabelTV.setText(getString(R.string.my_info_home));
				homeTV.setVisibility(View.VISIBLE);
				homeArrowIV.setVisibility(View.VISIBLE);
				homeTV.setText(currentUser.homeLocation.getLabelString());
			} else
			{
				homeTV.setVisibility(View.GONE);
				homeArrowIV.setVisibility(View.GONE);
				homeLabelTV.setText(getString(R.string.my_info_enter_home_address));
			}
		} else
		{
			// office
			officeTV.setVisibility(View.GONE);
			officeArrowIV.setVisibility(View.GONE);
			officeLabelTV.setText(getString(R.string.my_info_enter_work_address));

			// home
			homeTV.setVisibility(View.GONE);
			homeArrowIV.setVisibility(View.GONE);
			homeLabelTV.setText(getString(R.string.my_info_enter_home_address));
		}

		// Created without a Looper argument, so it binds to the thread running onCreate, the main
		// thread. That lets handleMessage touch the views directly.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				// Shows the edit area, focuses the field and prefills it with the current name.
				// The cursor goes to the end, e.g. "Ann" puts it at 3. The isEmpty guard keeps
				// length() from being called on a null name.
				case MESSAGE_EVENT_EDIT_MY_NAME:
					if (editAreaLL != null && myNameDisplayAreaLL != null)
					{
						editAreaLL.setVisibility(View.VISIBLE);
						nameET.requestFocus();
						myNameDisplayAreaLL.setVisibility(View.GONE);
						if (currentUser != null)
						{
							nameET.setText(currentUser.userName);
							if (!TextUtils.isEmpty(currentUser.userName))
							{
								nameET.setSelection(currentUser.userName.length());
							}
						}
					}
					// Hide the done button and show the 'x' button
					mName_done.setVisibility(View.GONE);
					clearIB.setVisibility(View.VISIBLE);

					break;

				// Always returns to the display area. The user is saved, and the greeting check
				// started, only when the text differs from the stored name. A null stored name
				// differs from any text, and an empty text is accepted as a name.
				case MESSAGE_EVENT_UPDATE_MY_NAME:
					// show the display part and hide the edit part
					if (editAreaLL != null && myNameDisplayAreaLL != null)
					{
						editAreaLL.setVisibility(View.GONE);
						myNameDisplayAreaLL.setVisibility(View.VISIBLE);
						if (currentUser != null)
						{
							String newName = nameET.getText().toString();

							if (!newName.equals(currentUser.userName))
							{
								currentUser.userName = nameET.getText().toString();
								nameTV.setText(currentUser.userName);
								nameET.clearFocus();
								UserHelper.saveUserToDB(SettingMyInfoActivity.this, currentUser);
								isNameChanged = true; // mark as user changed name

								if (isNameChanged)
								{
									GreetingHelper.checkGreetingWithNameUsingThread(SettingMyInfoActivity.this);
								}
							}
						}
					}
					break;

				// Reads the "locationString" and "zipcode" extras from the picker's result. The
				// row is updated even when there is no current user.
				case MESSAGE_EVENT_UPDATE_MY_WORK:
					if ((msg.obj != null) && (msg.obj instanceof Intent))
					{
						Intent data = (Intent) msg.obj;
						String locationString = data.getStringExtra("locationString");
						String zipcode = data.getStringExtra("zipcode");
						if (officeLabelTV != null && officeLabelTV != null && officeArrowIV != null && officeTV != null)
						{
							officeLabelTV.setText(getString(R.string.my_info_office));
							officeTV.setVisibility(View.VISIBLE);
							officeArrowIV.setVisibility(View.VISIBLE);
							officeTV.setText(locationString);
						}

						if (currentUser != null)
						{
							// set work location in user
							if (currentUser.workLocation == null)
							{
								currentUser.workLocation = new Location();

								currentUser.workLocation.zipCode = zipcode;
								currentUser.workLocation.city = locationString;
								isWorkChanged = true;
							} else if (((zipcode != null) && !zipcode.equals(currentUser.workLocation.zipCode))
											|| ((locationString != null) && !locationString.equals(currentUser.workLocation.city)))
							{
								currentUser.workLocation.zipCode = zipcode;
								currentUser.workLocation.city = locationString;
								isWorkChanged = true;
							}
							// Because isWorkChanged is never reset, once set it also makes later
							// results save, even when they are unchanged.
							if (isWorkChanged)
							{
								LocationHelper.saveLocationToDB(SettingMyInfoActivity.this, currentUser,
												"work");
							}
						}
					}
					break;

				// Same steps as the work case, applied to homeLocation and saved under "home".
				case MESSAGE_EVENT_UPDATE_MY_HOME:
					if ((msg.obj != null) && (msg.obj instanceof Intent))
					{
						Intent data = (Intent) msg.obj;
						String locationString = data.getStringExtra("locationString");
						String zipcode = data.getStringExtra("zipcode");
						if (homeLabelTV != null && homeLabelTV != null && homeArrowIV != null && homeTV != null)
						{
							homeLabelTV.setText(getString(R.string.my_info_home));
							homeTV.setVisibility(View.VISIBLE);
							homeArrowIV.setVisibility(View.VISIBLE);
							homeTV.setText(locationString);
						}

						if (currentUser != null)
						{
							// set home location in user
							if (currentUser.homeLocation == null)
							{
								currentUser.homeLocation = new Location();

								currentUser.homeLocation.zipCode = zipcode;
								currentUser.homeLocation.city = locationString;
								isHomeChanged = true;
							} else if (((zipcode != null) && !zipcode.equals(currentUser.homeLocation.zipCode))
											|| ((locationString != null) && !locationString.equals(currentUser.homeLocation.city)))
							{
								isHomeChanged = true;
								currentUser.homeLocation.zipCode = zipcode;
								currentUser.homeLocation.city = locationString;
							}
							if (isHomeChanged)
							{
								LocationHelper.saveLocationToDB(SettingMyInfoActivity.this, currentUser,
												"home");
							}
						}
					}
					break;

				default:
					break;
				}
			}
		};

		// Google Analytics
		// This screen name value will remain set on the tracker and sent with
		// hits until it is set to a new value or to null.
		Tracker easyTracker = EasyTracker.getInstance(this);
		{
			easyTracker.set("&cd", "MyInfo View");
			easyTracker.send(MapBuilder.createAppView().build());
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.setting_back_iv:
			onBackPressed();
			break;
		// The name row only posts a message, so entering edit mode is ordered with any pending
		// name commit.
		case R.id.my_info_name_rl:
			if (handler != null)
			{
				handler.sendEmptyMessage(MESSAGE_EVENT_EDIT_MY_NAME);
			}
			break;

		// Empties the field and hides the clear button. The watcher ignores empty text, so Done
		// keeps whatever visibility it had.
		case R.id.my_name_clear:
			if (nameET != null && clearIB != null)
			{
				nameET.setText("");
				clearIB.setVisibility(View.GONE);
			}
			break;
		// The buttons are reset at once, while the name itself is committed later, when the posted
		// message is handled.
		case R.id.my_name_done:
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			if (handler != null)
			{
				handler.sendEmptyMessage(MESSAGE_EVENT_UPDATE_MY_NAME);
			}
			mName_done.setVisibility(View.GONE);
			clearIB.setVisibility(View.VISIBLE);
			break;
		case R.id.my_info_office_rl:
			Intent intent = new Intent(SettingMyInfoActivity.this, SettingMyInfoAddLocationActivity.class);
			startActivityForResult(intent, ADD_WORK_LOCATION_REQUEST_CODE);
			break;
		case R.id.my_info_home_rl:
			Intent intentHome = new Intent(SettingMyInfoActivity.this, SettingMyInfoAddLocationActivity.class);
			startActivityForResult(intentHome, ADD_HOME_LOCATION_REQUEST_CODE);
			break;
		}
	}

	/**
	 * The request code selects the work or home message, and data travels as msg.obj. A null data
	 * fails the handler's Intent check, so nothing changes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the result code RESULT_DATA is acted on. Any other result, cancel included,
		// leaves the screen and user unchanged.
		if (requestCode == ADD_WORK_LOCATION_REQUEST_CODE)
		{
			switch (resultCode)
			{
			case SettingMyInfoAddLocationActivity.RESULT_DATA:
				if (handler != null)
				{
					Message msg = handler.obtainMessage();
					msg.what = MESSAGE_EVENT_UPDATE_MY_WORK;
					msg.obj = data;
					handler.sendMessage(msg);
				}
				break;
			}
		} else if (requestCode == ADD_HOME_LOCATION_REQUEST_CODE)
		{
			switch (resultCode)
			{
			case SettingMyInfoAddLocationActivity.RESULT_DATA:
				if (handler != null)
				{
					Message msg = handler.obtainMessage();
					msg.what = MESSAGE_EVENT_UPDATE_MY_HOME;
					msg.obj = data;
					handler.sendMessage(msg);
				}
				break;
			}
		}
	}

	/**
	 * Runs for every way the screen finishes, including the back arrow and onBackPressed. Only
	 * location changes trigger the cleanup and server update; a name change alone does not.
	 */
	@Override
	public void finish()
	{
		if (isHomeChanged || isWorkChanged)
		{
			MyPublicationHelper.cleanPublication(this);
			MyInterestHelper.cleanMyInterest(this);
			Log.d(TAG, "Send My Info to server");
			UserHelper.updateUserToServer(SettingMyInfoActivity.this, null);
		}

		super.finish();
	}

	/**
	 * With the name field focused, back commits the name through the handler instead of leaving
	 * the screen. Otherwise it finishes, which goes through the finish override above.
	 */
	@Override
	public void onBackPressed()
	{
		if (nameET != null && nameET.hasFocus())
		{
            if (handler != null)
            {
                handler.sendEmptyMessage(MESSAGE_EVENT_UPDATE_MY_NAME);
            }
        } else {
            finish();
        }
    }
}
