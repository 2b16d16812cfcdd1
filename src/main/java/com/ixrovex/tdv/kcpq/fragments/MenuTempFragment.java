/*
 * Static settings menu whose rows open six settings screens with a left-to-right slide, plus rows
 * for feedback, privacy and terms. onActivityCreated wires every row through
 * addListenerOnListItems, which looks the views up in the activity rather than in the fragment's
 * own view. It also loads the shared preferences into the static _settings. For brands whose
 * package name lacks "newsplay", the categories row is shown only when
 * IS_MYSECTION_DISPLAY_IN_MENU is true. The same check is repeated in onResume, so a change to the
 * flag shows the next time the fragment resumes.
 */
package com.ixrovex.tdv.kcpq.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovex.tdv.kcpq.BuildVersion;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.SettingCategories;
import com.ixrovex.tdv.kcpq.activities.SettingMusicThemes;
import com.ixrovex.tdv.kcpq.activities.SettingMyInfoActivity;
import com.ixrovex.tdv.kcpq.activities.SettingMyInterestsActivity;
import com.ixrovex.tdv.kcpq.activities.SettingMyPublicationsActivity;
import com.ixrovex.tdv.kcpq.activities.SettingNotification;
import com.ixrovex.tdv.kcpq.utils.DeviceHelper;
import com.ixrovex.tdv.kcpq.utils.PackageHelper;

public class MenuTempFragment extends Fragment implements View.OnClickListener{
	private static final String TAG = "[TDV]MenuTempFragment";
	private TextView feedbackTV;
	private TextView privacyTV;
	private TextView termsTV;
	
	private RelativeLayout settings_myinterests;
	private RelativeLayout settings_music_themes;
	private RelativeLayout settings_publications;
	private RelativeLayout settings_categories;
	private RelativeLayout settings_notification;
	private RelativeLayout settings_user;
	/**
	 * Static, so every instance shares it. It is assigned in addListenerOnListItems during
	 * onActivityCreated, which comes before onResume reads it.
	 */
	public static  SharedPreferences _settings;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_temp_fragment, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		addListenerOnListItems(getActivity());
		super.onActivityCreated(savedInstanceState);
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		if (!NewsPlayApplication.getInstance().getBrandPackageName().contains("newsplay"))
		{
			// The flag defaults to false, so the categories row stays hidden until the preference
			// is written as true.
			if (MenuTempFragment._settings.getBoolean("IS_MYSECTION_DISPLAY_IN_MENU", false))
			{
				settings_categories.setVisibility(View.VISIBLE);
			} else
			{
				settings_categories.setVisibility(View.GONE);
			}
		}
	}



	@Override
	public void onClick(View v) {
		// Ids not listed below fall to default and are ignored.
		switch (v.getId()) {
		
			case R.id.news_detail_feedback:
				sendFeedback();			
				break;
			case R.id.news_detail_privacy:
				// Opens the privacy URL from a string resource with a VIEW intent. Any exception,
				// including no app to handle it, is caught and logged, so the click then does
				// nothing.
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(getString(R.string.privacy_link));
					intent.setData(content_url);
					getActivity().startActivity(intent);

				} catch (Exception e) {
					Log.e(TAG, e.getLocalizedMessage());
				}
				break;
			case R.id.news_detail_terms:
				// Works the same way as the privacy case, using the terms link resource.
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(getString(R.string.terms_link));
					intent.setData(content_url);
					getActivity().startActivity(intent);

				} catch (Exception e) {
					Log.e(TAG, e.getLocalizedMessage());
				}
				break;
			case R.id.settings_user:
				startActivity(new Intent(getActivity(), SettingMyInfoActivity.class));
				// Called right after startActivity so the slide animation applies to this
				// transition; the other settings cases repeat the pattern.
				getActivity().overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
				break;
			case R.id.settings_myinterests:
				startActivity(new Intent(getActivity(), SettingMyInterestsActivity.class));
				getActivity().overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
				break;
			case R.id.settings_categories:
				startActivity(new Intent(getActivity(), SettingCategories.class));
				getActivity().overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
				break;
			case R.id.settings_my_publications:
				startActivity(new Intent(getActivity(), SettingMyPublicationsActivity.class));
				getActivity().overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
				break;
			case R.id.settings_notification:
				startActivity(new Intent(getActivity(), SettingNotification.class));
				getActivity().overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
				break;
			case R.id.settings_music_themes:
				startActivity(new Intent(getActivity(), SettingMusicThemes.class));
				getActivity().overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
				break;

			default:
				break;
		}
		
	}
	
	
	/**
	 * Every id looked up here must exist in the activity's layout, because each found view gets a
	 * listener with no null check.
	 */
	private void addListenerOnListItems(Activity activity) {
		settings_myinterests = (RelativeLayout) activity.findViewById(R.id.settings_myinterests);
		settings_publications = (RelativeLayout) activity.findViewById(R.id.settings_my_publications);
		settings_categories = (RelativeLayout) activity.findViewById(R.id.settings_categories);
		// Opens the private preferences file "SHARED_PREFERENCES_SHARE" before the visibility
		// check below, which reads it through the static field.
		_settings = getActivity().getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
		if (! NewsPlayApplication.getInstance().getBrandPackageName().contains("newsplay"))
		{
			if (MenuTempFragment._settings.getBoolean("IS_MYSECTION_DISPLAY_IN_MENU", false))
			{
				settings_categories.setVisibility(View.VISIBLE);
			}else
			{
				settings_categories.setVisibility(View.GONE);
			}
		}
		settings_music_themes = (RelativeLayout) activity.findViewById(R.id.settings_music_themes);
		settings_notification = (RelativeLayout) activity.findViewById(R.id.settings_notification);
		settings_user = (RelativeLayout) activity.findViewById(R.id.settings_user);
		
		settings_user.setOnClickListener(this);
		settings_myinterests.setOnClickListener(this);
		settings_publications.setOnClickListener(this);
		settings_categories.setOnClickListener(this);
		settings_music_themes.setOnClickListener(this);
		settings_notification.setOnClickListener(this);
		
		feedbackTV = (TextView) activity.findViewById(R.id.news_detail_feedback);
		termsTV = (TextView) activity.findViewById(R.id.news_detail_terms);
		privacyTV = (TextView) activity.findViewById(R.id.news_detail_privacy);
		
		feedbackTV.setOnClickListener(this);
		termsTV.setOnClickListener(this);
		privacyTV.setOnClickListener(this);
		
	}
	
	/**
	 * Opens an email composer whose subject carries the app, version and OS details.
	 */
	public void sendFeedback() 
	{
		// The subject is app name, space, version name, a comma, then OS name, space, OS version.
		// For example, "Reader", "2.1", "X" and "8.0" give "Reader 2.1,X 8.0".
		Context appContext = NewsPlayApplication.getInstance();
		
		StringBuilder subject = new StringBuilder();
		subject.append( PackageHelper.getAppName(appContext) ).append(" ").append( PackageHelper.getVersionName(appContext) );
		subject.append(",");
		subject.append( DeviceHelper.getOSName() ).append(" ").append( DeviceHelper.getOSVersion());
		// The build suffix is added only when BuildVersion.buildVersion differs from the literal
		// "@buildversion@". It follows the OS version directly, with no separator.
		if( ! "@buildversion@".equals(BuildVersion.buildVersion) )
		{
			subject.append("build ").append( BuildVersion.buildVersion );
		}
		
		// SENDTO with a mailto URI limits the chooser to apps that handle mail; the body is left
		// empty.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:app-feedback@support.example"));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject.toString() );
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		// With no mail app installed, the ActivityNotFoundException is caught and logged, and
		// nothing opens.
		try {
			startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "No app handles mailto links");
		}
	}
}
