/*
 * Settings screen for picking a background music theme from a radio group, playing the chosen loop
 * from the app assets and saving the choice. onCreate loads the saved theme name and checked radio
 * id, widens the back button's touch area and attaches the selection listener. On each change the
 * listener turns the button label into an asset name, restarts a looping player and commits both
 * values to shared preferences. onStop commits them again and releases the player, and the back
 * button closes the screen.
 */
package com.ixrovex.tdv.kcpq.activities;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.utils.SharedPreferenceHelper;

import java.util.Locale;

public class SettingMusicThemes extends SettingAnimationBaseActivity implements
		View.OnClickListener {
    private static final String TAG = SettingMusicThemes.class.getSimpleName();
	ImageView backIV;
	private RadioGroup _radioMusicGroup;

	/**
	 * Static, so the preferences handle and theme name are shared by every instance of this
	 * screen.
	 */
	public static SharedPreferences _settings;
	public static String _musicTheme;
	protected int _radioCheckId;

	// music
	MediaPlayer _loopMusic_mp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_music_themes);

		backIV = (ImageView) findViewById(R.id.setting_back_iv);

		// Make back button larger
		final RelativeLayout parent = (RelativeLayout) backIV.getParent();
		parent.post(new Runnable() {
			// Post in the parent's message queue to make sure the parent
			// lays out its children before we call getHitRect()
			public void run() {
				final Rect r = new Rect();
				backIV.getHitRect(r);

				// Grows the touch area by 10 pixels above and below only; for example, a hit rect
				// spanning 20 to 60 becomes 10 to 70.
				r.top -= 10;
				r.bottom += 10;

				parent.setTouchDelegate( new TouchDelegate( r , backIV));					
			}
		});

		backIV.setOnClickListener(this);

		_musicTheme = SharedPreferenceHelper.getCurrentMusicTheme(this);
		_radioCheckId = SharedPreferenceHelper.getCurrMusicThemeRadioCheckedId(this);
        // Starts as an empty player with no data source; the first selection releases it and
        // builds a new one.
        _loopMusic_mp = new MediaPlayer();

        addListenerOnRadioButton();
	}

	// play and save the selected music theme
	private void addListenerOnRadioButton() {
		_radioMusicGroup = (RadioGroup) findViewById(R.id.choices);
		// Restores the saved selection before the listener is attached, so opening the screen does
		// not start playback.
		_radioMusicGroup.check(_radioCheckId);
		_radioMusicGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				_radioCheckId = _radioMusicGroup.getCheckedRadioButtonId();
				String value = ((RadioButton) findViewById(_radioCheckId))
						.getText().toString();
				// Lowercases with a fixed locale and trims, so the label " Rise and Shine" becomes
				// "rise and shine", is remapped below to "riseshine" and then loads
				// "loop_riseshine.mp3".
				_musicTheme = value.toLowerCase(Locale.US).trim();
				// customization for incorrect music name: ex. "rise and shine"
				if (_musicTheme.equals("rise and shine")) {
					_musicTheme = "riseshine";
				} else if (_musicTheme.equals("morgan")
						|| _musicTheme.equals("morgan lee")) {
					_musicTheme = "morgan";
				}
				playLoopMusic(_musicTheme);

				_settings = getSharedPreferences(
						"SHARED_PREFERENCES_SHARE", MODE_PRIVATE);
				SharedPreferences.Editor editor = _settings.edit();
				editor.putString( "musicTheme" , _musicTheme);
				editor.putInt( "musicThemeradioCheckId", _radioCheckId);
				editor.commit();
				Log.i(TAG, "Alex: music " + _musicTheme
						+ " is checkedradiobutton Id = " + _radioCheckId
						+ " or " + checkedId);
			}

			private void playLoopMusic(String _musicTheme2) {
				String loop_musicTheme = "loop_" + _musicTheme2 + ".mp3";
				try {
					if (_loopMusic_mp != null) {
						// Releases the previous player first so that only one loop plays at a
						// time.
						_loopMusic_mp.release();
					}
					_loopMusic_mp = new MediaPlayer();
					AssetFileDescriptor afd = getAssets().openFd(
							loop_musicTheme);
					_loopMusic_mp.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
					_loopMusic_mp.prepare();
					_loopMusic_mp.setVolume(1f, 1f);
					_loopMusic_mp.setLooping(true);
					_loopMusic_mp.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Writes the current values even when no selection changed during this visit.
		_settings = getSharedPreferences("SHARED_PREFERENCES_SHARE", MODE_PRIVATE);
		SharedPreferences.Editor editor = _settings.edit();
		editor.putString("musicTheme", _musicTheme);
		editor.putInt("musicThemeradioCheckId", _radioCheckId);
		editor.commit();
		if(_loopMusic_mp!= null){
			// Releasing here stops the music once the screen is no longer visible.
			_loopMusic_mp.release();
		}		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		finish();
	}
}
