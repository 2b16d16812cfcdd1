package com.ixrovex.tdv.kcpq.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.kcpq.tasks.CreateListenerId;
import com.ixrovex.tdv.kcpq.utils.SharedPreferenceHelper;

/**
 * First time user need to accept the agreement
 * and listenerId will be created
 */
public class OnBoradingActivity extends Activity{

	private TextView termsTV;
	private ImageView playIV;
	private CreateListenerId createIdTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onboarding_activity);
		
		termsTV = (TextView) findViewById(R.id.on_boarding_terms_tv);
		termsTV.setMovementMethod(LinkMovementMethod.getInstance());
		playIV = (ImageView) findViewById(R.id.on_boarding_play_iv);
		
		playIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RESULT_START_ON_BOARDING goes to the caller. The agreement is stored before
				// finish() so it persists after this screen closes.
				setResult(SplashScreenActivity.RESULT_START_ON_BOARDING);
				SharedPreferenceHelper.setAgreeWithPrivacyAndTerms(true);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		// The listener id is requested only when connected. Offline, this launch creates none.
		if (NewsPlayNetworkManager.isConnected(this)) {
		    // Registry for one onBoarding
		    createIdTask = new CreateListenerId(this);
		    createIdTask.execute();
		}
	}

}
