/*
 * Shows the story that the shared play manager is on as a swipeable page in a view flipper, and
 * keeps that page in step as playback moves forward or back. Around the page it offers reload,
 * share, like, voice commands, and banner and video ads. Most manager callbacks and broadcasts
 * only swap the currentNews field or post a message code to the handler built in
 * onActivityCreated, and that handler does the flipper and view work. updateControl fills one page
 * from a News object, and currentNews is the story whose state this fragment listens to. Lifecycle
 * order matters: onAttach registers with the manager, onActivityCreated finds the views, builds
 * the handler and registers the broadcast receivers, onResume rebuilds the pages, and onDetach
 * undoes the registrations.
 */
package com.ixrovex.tdv.kcpq.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brightroll.androidsdk.Ad;
import com.brightroll.androidsdk.AdDelegate;
import com.brightroll.androidsdk.RTB;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.MainActivity;
import com.ixrovex.tdv.kcpq.httpclient.CreateUserActionRequest;
import com.ixrovex.tdv.kcpq.httpclient.RecordUserActionRequest;
import com.ixrovex.tdv.kcpq.httpclient.SendAdListenedRequest;
import com.ixrovex.tdv.kcpq.interfaces.MyTouchListener;
import com.ixrovex.tdv.kcpq.json.LocationJsonObject;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.CurrentNewsChangeListener;
import com.ixrovex.tdv.kcpq.playbackcontrol.LastNewsChangeListener;
import com.ixrovex.tdv.kcpq.playbackcontrol.LoadDataDoneListener;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsEdgeListener;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayState;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsStateChangeListener;
import com.ixrovex.tdv.kcpq.playbackcontrol.NextNewsChangeListener;
import com.ixrovex.tdv.kcpq.statistics.TrackerUtil;
import com.ixrovex.tdv.kcpq.tasks.FetchAdTask;
import com.ixrovex.tdv.kcpq.tasks.QuickUpdateTask;
import com.ixrovex.tdv.kcpq.ui.MyScrollView;
import com.ixrovex.tdv.kcpq.ui.PlayControl;
import com.ixrovex.tdv.kcpq.ui.RoundProgressBar;
import com.ixrovex.tdv.kcpq.ui.TDVHeaderRelativeLayout;
import com.ixrovex.tdv.kcpq.utils.AdModHelper;
import com.ixrovex.tdv.kcpq.utils.CurrentLocationHelper;
import com.ixrovex.tdv.kcpq.utils.DateUtils;
import com.ixrovex.tdv.kcpq.utils.ImageLoderHelper;
import com.ixrovex.tdv.kcpq.utils.NewsPollPolicy;
import com.ixrovex.tdv.kcpq.utils.StringUtils;
import com.ixrovex.tdv.kcpq.utils.TDVConstants;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements the manager's next, last, current, state, load-done and edge listener interfaces so
 * the manager can call it directly. It also serves as the TextToSpeech init listener, as the
 * gesture listener fed through MyTouchListener, and as the ad delegate for video ads.
 */
public class NewsDetailFragment extends Fragment implements NextNewsChangeListener,
        LastNewsChangeListener, CurrentNewsChangeListener, NewsStateChangeListener, LoadDataDoneListener,
        OnInitListener, NewsEdgeListener, OnGestureListener, MyTouchListener, AdDelegate {

    protected static final String TAG = "NewsDetailFragment";

    /**
     * Codes for msg.what in the handler's switch; each value must stay distinct, because the
     * switch routes on the value alone.
     */
    private static final int HANDLER_MESSAGE_NEXT_NEWS = 0;

    /**
     * No case in handleMessage names this code, so these messages reach the default branch, which
     * compares msg.obj with the current story id.
     */
    private static final int HANDLER_NEWS_STATE_CHANGE = 1;

    private static final int HANDLER_MESSAGE_LAST_NEWS = 3;

    /**
     * Carries a percentage in arg1; the handler applies it to the round progress bar only when it
     * is between 0 and 100 inclusive.
     */
    private static final int UPDATE_PROGRESS = 2;

    private static final int HANDLE_MESSAGE_INIT_CONTROL = 4;

    private static final int HANDLE_MESSAGE_LOAD_DATA_CONTROL = 5;

    private static final int HANDLER_MESSAGE_SHOW_RELOAD = 6;

    private static final int HANDLER_MESSAGE_HIDE_RELOAD = 7;

    private static final int HANDLER_MESSAGE_ADD_MORE_NEWS_DONE = 8;

    private static final int HANDLER_MESSAGE_RETRY = 9;

    private static final int HANDLER_MESSAGE_LOAD_ADMOD = 10;

    private static final int HANDLER_MESSAGE_FAVORITE_CHANGE = 11;

    /**
     * Read again on every updateControl call, so a preference change shows up the next time a page
     * is filled.
     */
    private SharedPreferences _settings;

    private LinearLayout newsFragmentLayout;

    /**
     * Story the shown page stands for. This fragment is registered as its state listener and moves
     * that registration whenever the field is swapped. It stays null until the manager has a story
     * or the news list has one.
     */
    private News currentNews;

    /**
     * Looked up in the activity's layout, not in this fragment's own view; it holds pages inflated
     * from news_detail_flipper.
     */
    private ViewFlipper viewFlipper;

    private LayoutInflater inflater;

    /**
     * Set in onAttach, and again in onActivityCreated, only when the host is a MainActivity;
     * otherwise it stays null.
     */
    private MainActivity mainActivity;

    /**
     * Created in onActivityCreated; callers test it for null, so events before that point post
     * nothing.
     */
    private Handler handler;

    private NewsPlayManager playManager;

    private RoundProgressBar roundProgressBar;

    private Typeface fontFace;

    private ProgressBar dataLoadProgress;

    /**
     * These four icon fields are reassigned by each updateControl call, so they point at the page
     * filled last, which is often the upcoming page rather than the shown one.
     */
    private ImageView shareIVFlow;

    private ImageView shareIV;

    private ImageView favoriteIVFlow;

    private ImageView favoriteIV;

    /**
     * The four slide animations are loaded in onActivityCreated; showReload reloads its two if
     * they are still null.
     */
    private Animation inRightLeft;

    private Animation outRightLeft;

    private Animation outLeftRight;

    private Animation inLeftRight;

    /**
     * Panel shown instead of the flipper when there is no story to show or playback reaches the
     * end of the list.
     */
    private RelativeLayout reloadRL;

    private ImageView reloadIV;

    private ProgressBar reloadPB;

    /**
     * Visible only while the current story's isRetryGoing flag is set; see retryLoading.
     */
    private ProgressBar retryPB;

    /**
     * Holds the one voice dialog on screen; each new alert dismisses the one before it.
     */
    private Dialog mDialog;

    /**
     * Built in onActivityCreated with this fragment as init listener and shut down in onDetach.
     */
    private TextToSpeech _tts;

    /**
     * Built in onAttach with the inner listener class as its recognition listener; it starts
     * listening from sendRecognizeIntent.
     */
    private SpeechRecognizer sr;

    private TDVHeaderRelativeLayout mHeaderRelativeLayout;

    /**
     * Only sees the events that onTouchEvent passes on from MainActivity.
     */
    private GestureDetector detector;

    // ======================Ad(AdMob)===============
    private AdView adView;

    // =======================Banner Ad(RTB)========================
    private int height = 0;

    private int width = 0;

    private ImageView adImage;

    private WebView adWebView;

    private Resources resources;

    // =======================Video Ad(RTB)========================
    private Ad videoAd;

    private LinearLayout adArea;
    /**
     * Both flags are static, so every instance of this class shares them. They are set when an ad
     * or broadcast hides the next and rewind buttons, and they are cleared, with the buttons shown
     * again, on the next page change in the handler.
     */
    static private boolean playControlsDisabled = false;
    static private boolean adPlayed = false;

    /**
     * Looked up in the activity's layout; the play, next and rewind controls are refreshed through
     * it.
     */
    private PlayControl playControl;

    /**
     * Handles the banner broadcast by reading the ad results left in FetchAdTask's static fields
     * and inserting either an image or a web view at index 1 of newsFragmentLayout. Whatever it
     * finds, even an empty resource list, it hides next and rewind and sets adPlayed, so those
     * buttons stay hidden until a page change in the handler shows them again.
     */
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (FetchAdTask.resourceList == null || FetchAdTask.resourceList.isEmpty()) {
                // Do nothing
            } else {
                if (FetchAdTask.staticResource) {
                    adImage = new ImageView(mainActivity);

                    resources = getResources();

                    // Index 0 is used as the width in pixels as it stands, and index 1 is a height
                    // in dp converted to pixels. Example: "320" and "50" on a screen with density
                    // 2.0 give an image 320 px wide and 100 px tall.
                    if (FetchAdTask.imageAttributesList != null && !FetchAdTask.imageAttributesList.isEmpty()) {
                        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                Float.valueOf(FetchAdTask.imageAttributesList.get(1).trim()),
                                resources.getDisplayMetrics());

                        adImage.setScaleType(ScaleType.CENTER_CROP);
                        adImage.setLayoutParams(new ViewGroup.LayoutParams(
                                Integer.valueOf(FetchAdTask.imageAttributesList.get(0).trim()), height));

                        // Index 1 places the banner right after the layout's first child.
                        newsFragmentLayout.addView(adImage, 1);

                        ImageLoader.getInstance().displayImage(FetchAdTask.resourceList.get(0).trim(), adImage);
                    }

                    // Without a click-through list the image gets no click listener; with one, a
                    // tap opens the first entry through ACTION_VIEW.
                    if (FetchAdTask.clickThroughList != null && !FetchAdTask.clickThroughList.isEmpty()) {
                        adImage.setOnClickListener(new OnClickListener() {

                            public void onClick(View v) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FetchAdTask.clickThroughList
                                        .get(0).trim())));
                            }
                        });
                    }

                } else if (FetchAdTask.iFrameResource) {
                    // This branch needs a non-empty attributes list even though it reads no size
                    // from it; the web view wraps its content instead.
                    if (FetchAdTask.imageAttributesList == null || FetchAdTask.imageAttributesList.isEmpty()) {
                        // Do nothing
                    } else {
                        adWebView = new WebView(mainActivity);
                        // A plain WebViewClient makes links inside the banner load in the same web
                        // view instead of leaving the app.
                        adWebView.setWebViewClient(new WebViewClient());

                        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 0, 0, 0);
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        newsFragmentLayout.addView(adWebView, 1, layoutParams);

                        // Colour value 0 is fully transparent, so only the loaded page draws.
                        adWebView.setBackgroundColor(0);

                        adWebView.loadUrl(FetchAdTask.resourceList.get(0).trim());

                        // A touch on the banner opens its current URL in a browser once, as the
                        // finger lifts, when the page has one. Returning false still lets the
                        // WebView handle the event.
                        adWebView.setOnTouchListener(new OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_UP && adWebView.getUrl() != null) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adWebView.getUrl()));
                                    startActivity(browserIntent);
                                }
                                return false;
                            }

                        });
                    }
                }
            }

            disablePlayControls();
            adPlayed = true;
        }
    };

    /**
     * Each display-video broadcast builds a fresh video Ad with this fragment as delegate, so
     * adFetched, adDismissed and adFetchFailed come back here. The targeting uses fixed app,
     * section and page categories, English content and, when the location helper returns a value,
     * the user's city, country, region and zip. fetch() starts the request, and adFetched shows
     * the ad.
     */
    private BroadcastReceiver videoAdReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            videoAd = new Ad();

            videoAd.setDelegate(NewsDetailFragment.this);
            videoAd.setSitePlacementId(0);

            RTB rtb = videoAd.getRTB();
            rtb.setAppUrl("https://play.google.com/store/apps/details?id=com.ixrovex.tdv.kcpq");
            rtb.setAppName("Newsbeat - Personalized Radio");

            rtb.setHasPrivacyPolicy(true);
            rtb.setPaid(false);
            rtb.setAppCategories(new String[] { "News", "International News", "Local News", "National News",
                    "Financial News" });
            rtb.setSectionCategories(new String[] { "News", "International News", "Local News", "National News",
                    "Financial News" });
            rtb.setPageCategories(new String[] { "News", "International News", "Local News", "National News",
                    "Financial News" });
            rtb.setContentLanguage("en");

            CurrentLocationHelper currentLocationHelper = new CurrentLocationHelper();
            LocationJsonObject currentLocObj = currentLocationHelper.getCurrentLocationJson(mainActivity);

            // With no stored location the request goes out without location fields.
            if (currentLocObj != null) {
                rtb.setUserCity(currentLocObj.city);
                rtb.setUserCountry(currentLocObj.country);
                rtb.setUserRegion(currentLocObj.state);
                rtb.setUserZip(currentLocObj.zipCode);
            }

            videoAd.fetch();
        }
    };

    /**
     * Hides next and rewind and sets the shared flag, so the handler shows them again on the next
     * page change.
     */
    private BroadcastReceiver disableControlsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            disablePlayControls();
            playControlsDisabled = true;
        }
    };

    /**
     * Fills a page with QuickUpdateTask's sponsored unit and a full content refresh; updateControl
     * returns at once when that unit is null.
     */
    private BroadcastReceiver sponsoredStoryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Broadcast received for sponsored unit");
            updateControl(viewFlipper, QuickUpdateTask.specialSponsoredUnit, true);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated()...");

        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
        }

        // Uses the gesture callbacks of this class; onFling is the only one that acts.
        detector = new GestureDetector(this);

        playManager = NewsPlayApplication.getInstance().getNewsPlayManager();
        this.inflater = LayoutInflater.from(mainActivity);

        // TextToSpeech starts up asynchronously, and onInit sets the language once it is ready.
        this._tts = new TextToSpeech(mainActivity, this);

        // All of these views come from the activity's layout, so these ids must exist there; a
        // missing one fails at its first use below.
        viewFlipper = (ViewFlipper) getActivity().findViewById(R.id.viewFipper);

        inRightLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.in_right_to_left);
        outRightLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.out_right_to_left);
        inLeftRight = AnimationUtils.loadAnimation(getActivity(), R.anim.in_left_right);
        outLeftRight = AnimationUtils.loadAnimation(getActivity(), R.anim.out_left_right);

        reloadRL = (RelativeLayout) getActivity().findViewById(R.id.reload_ly);

        reloadRL.setVisibility(View.GONE);

        reloadPB = (ProgressBar) getActivity().findViewById(R.id.news_list_reload_progress_bar);
        retryPB = (ProgressBar) getActivity().findViewById(R.id.news_details_redownload_news_content_pb);
        reloadIV = (ImageView) getActivity().findViewById(R.id.news_detail_reload);
        // A manual reload tells the poll policy about the manual event, then shows the reloading
        // icon and spinner and blocks further taps. initControl restores the normal icon and
        // clickability once data arrives.
        reloadIV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NewsPollPolicy.getInstance(getActivity()).handleEvent(getActivity(), NewsPollPolicy.EVENT_MANUAL);
                reloadIV.setImageResource(R.drawable.news_play_icon_reloading);
                reloadIV.invalidate();
                reloadIV.setClickable(false);
                reloadPB.setVisibility(View.VISIBLE);

            }
        });

        // While the manager is still loading, the flipper is hidden. onLoadDataDone later posts
        // the load-data message, and initControl then rebuilds the pages and shows the flipper
        // through hideReload.
        if (playManager.isLoadingData()) {
            viewFlipper.setVisibility(View.GONE);
            dataLoadProgress = new ProgressBar(mainActivity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    viewFlipper.getHeight());
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

            dataLoadProgress.setLayoutParams(lp);

        } else {
            viewFlipper.setVisibility(View.VISIBLE);
        }

        mHeaderRelativeLayout = (TDVHeaderRelativeLayout) getActivity().findViewById(R.id.tdv_header);
        mHeaderRelativeLayout.mNewsList.setImageResource(R.drawable.icon_playlist_detail);

        mHeaderRelativeLayout.invalidate();

        // A Handler built without a Looper binds to the thread running onActivityCreated, so every
        // view change posted from callbacks runs there, one message at a time.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // A message that was queued before the story screen was left finds no screen to
                // update.
                if (getActivity() == null) {
                    return;
                }
                switch (msg.what) {

                    // Loads the AdMob banner only when the brand allows it and onActivityCreated
                    // managed to create the ad view.
                    case HANDLER_MESSAGE_LOAD_ADMOD:
                        if (BrandPermission.hasAdmodPermission()) {
                            AdRequest adRequest = AdModHelper.createAdRequest();
                            // Start loading the ad in the background.
                            if (adView != null) {
                                adView.loadAd(adRequest);
                            }
                        }
                        break;
                    // Refreshes the shown page from currentNews and appends a page for the
                    // manager's next story, then updates the play control.
                    case HANDLE_MESSAGE_INIT_CONTROL:

                        if (viewFlipper != null) {
                            viewFlipper.clearAnimation();
                            updateControl(viewFlipper.getCurrentView(), currentNews, true);

                            News nextNews = NewsPlayApplication.getInstance().getNewsPlayManager().getNextNews();

                            if (nextNews != null) {
                                View nextView = inflater.inflate(R.layout.news_detail_flipper, null);
                                viewFlipper.addView(nextView, viewFlipper.getChildCount());
                                updateControl(nextView, nextNews, true);
                            }
                        }

                        if (playControl != null) {
                            playControl.updatePlayControl();
                        }

                        // falls through to show the reload view
                    case HANDLER_MESSAGE_SHOW_RELOAD:
                        showReload(true);
                        break;

                    case HANDLER_MESSAGE_HIDE_RELOAD:
                        hideReload(true);
                        break;
                    // Rebuilds the flipper from scratch once the manager reports that its data has
                    // loaded.
                    case HANDLE_MESSAGE_LOAD_DATA_CONTROL:

                        initControl();
                        break;

                    case UPDATE_PROGRESS:
                        if (roundProgressBar != null) {
                            // Out-of-range values are dropped; an arg1 of 120 leaves the ring as
                            // it was.
                            if (msg.arg1 >= 0 && msg.arg1 <= 100) {
                                roundProgressBar.setProgress(msg.arg1);

                            }
                        }
                        break;
                    // By now onNextNewsChange has already moved currentNews to the new story; this
                    // branch only moves the flipper forward and refills the page it lands on.
                    case HANDLER_MESSAGE_NEXT_NEWS:

                        if (viewFlipper != null) {
                            int preIndex = viewFlipper.indexOfChild(viewFlipper.getCurrentView());

                            // When the shown page is the last child, a blank page is inflated and
                            // inserted, and the child at index 0 is removed once the count passes
                            // three. This keeps a page ready for showNext.
                            if (preIndex == viewFlipper.getChildCount() - 1) {
                                Log.i(TAG, "==========pre view " + preIndex);

                                View nextView = inflater.inflate(R.layout.news_detail_flipper, null);
                                viewFlipper.addView(nextView, viewFlipper.getChildCount() - 1);
                                if (viewFlipper.getChildCount() > 3) {
                                    viewFlipper.removeViewAt(0);
                                }
                            }
                            viewFlipper.setInAnimation(inRightLeft);
                            viewFlipper.setOutAnimation(outRightLeft);
                            // showNext moves forward, and the page shown afterwards is filled with
                            // currentNews, whatever it held before.
                            viewFlipper.showNext();

                            if (roundProgressBar != null) {
                                roundProgressBar.setProgress(0);
                            }
                            updateControl(viewFlipper.getCurrentView(), currentNews, true);
                            // Drops every message still queued, including progress and state
                            // messages meant for the previous story.
                            handler.removeCallbacksAndMessages(null);

                            // Banner ads belong to the story just left, so both kinds are hidden
                            // on a page change.
                            if (adImage != null && adImage.getVisibility() == View.VISIBLE) {
                                adImage.setVisibility(View.GONE);
                            }

                            if (adWebView != null && adWebView.getVisibility() == View.VISIBLE) {
                                adWebView.setVisibility(View.GONE);
                            }

                            // Shows next and rewind again if an ad or the disable broadcast had
                            // hidden them, and clears the shared flags.
                            if (adPlayed) {
                                enablePlayControls();
                                adPlayed = false;
                            }

                            if (playControlsDisabled) {
                                enablePlayControls();
                                playControlsDisabled = false;
                            }

                        }
                        break;

                    // Mirror of the next-story branch: when the shown page is the first child, a
                    // blank page goes in at index 0 and the last child is removed once there are
                    // more than three, then showPrevious runs and the shown page is refilled.
                    case HANDLER_MESSAGE_LAST_NEWS:
                        if (viewFlipper != null) {
                            int preIndex = viewFlipper.indexOfChild(viewFlipper.getCurrentView());

                            if (preIndex == 0) {
                                Log.i(TAG, "==========pre view " + preIndex);

                                View nextView = inflater.inflate(R.layout.news_detail_flipper, null);
                                viewFlipper.addView(nextView, 0);
                                if (viewFlipper.getChildCount() > 3) {
                                    viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);
                                }
                            }
                            viewFlipper.setInAnimation(inLeftRight);
                            viewFlipper.setOutAnimation(outLeftRight);
                            viewFlipper.showPrevious();

                            if (roundProgressBar != null) {
                                roundProgressBar.setProgress(0);
                            }

                            updateControl(viewFlipper.getCurrentView(), currentNews, true);
                            handler.removeCallbacksAndMessages(null);

                            if (adImage != null && adImage.getVisibility() == View.VISIBLE) {
                                adImage.setVisibility(View.GONE);
                            }

                            if (adWebView != null && adWebView.getVisibility() == View.VISIBLE) {
                                adWebView.setVisibility(View.GONE);
                            }

                            if (adPlayed) {
                                enablePlayControls();
                                adPlayed = false;
                            }

                            if (playControlsDisabled) {
                                enablePlayControls();
                                playControlsDisabled = false;
                            }
                        }
                        break;

                    // More news arrived, so the reload panel gives way to the flipper without
                    // animation.
                    case HANDLER_MESSAGE_ADD_MORE_NEWS_DONE:
                        hideReload(false);
                        break;
                    // Shows or hides the retry spinner from the current story's isRetryGoing flag.
                    case HANDLER_MESSAGE_RETRY:
                        retryLoading();
                        break;
                        // Redraws the like icons on the shown page from currentNews.
                        case HANDLER_MESSAGE_FAVORITE_CHANGE:
                            updateFavoriteState();
                            break;

                    // Reached by the state-change code. The page is refreshed without reloading
                    // its content, and only when the id in msg.obj still equals currentNews.id; a
                    // story change queued in between makes the message a no-op.
                    default:
                        if (msg.obj == null) {
                            Log.e(TAG, "handler receiver message with newId is null");

                        } else {
                            if (currentNews != null && viewFlipper != null && currentNews.id.equals(msg.obj)) {
                                updateControl(viewFlipper.getCurrentView(), currentNews, false);

                            }
                        }
                        break;
                }
            }
        };

        // If the font cannot be loaded, fontFace stays null and updateControl keeps the default
        // typeface.
        try {
            fontFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Poly-Regular.ttf");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        roundProgressBar = (RoundProgressBar) getActivity().findViewById(R.id.roundProgressBar2);

        playControl = (PlayControl) getActivity().findViewById(R.id.news_play_control);

        // Four local broadcast receivers are registered against mainActivity; onDetach unregisters
        // the same four.
        LocalBroadcastManager.getInstance(mainActivity).registerReceiver(adReceiver,
                new IntentFilter("com.ixrovex.tdv.kcpq.playservice.displayBanner"));
        LocalBroadcastManager.getInstance(mainActivity).registerReceiver(videoAdReceiver,
                new IntentFilter("com.ixrovex.tdv.kcpq.playservice.displayVideo"));
        LocalBroadcastManager.getInstance(mainActivity).registerReceiver(disableControlsReceiver,
                new IntentFilter("com.ixrovex.tdv.kcpq.playservice.disableControl"));

        LocalBroadcastManager.getInstance(mainActivity).registerReceiver(sponsoredStoryReceiver,
                new IntentFilter(QuickUpdateTask.STORY_NOTIFICATION));

        // Sets up the video ad SDK before any display-video broadcast can build an Ad.
        RTB.init(mainActivity);

        // The ad area is cleared and filled with a full-width AdMob view. Loading is posted to the
        // handler, which exists by this point.
        if (BrandPermission.hasAdmodPermission()) {
            LinearLayout adArea = (LinearLayout) getActivity().findViewById(R.id.adArea);
            if (adArea != null) {
                adArea.removeAllViews();
                adView = AdModHelper.createAdView(getActivity());
                if (adView != null) {
                    LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    adArea.addView(adView, params);
                }
                if (handler != null) {
                    handler.sendEmptyMessage(HANDLER_MESSAGE_LOAD_ADMOD);
                }
            }
        }

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rebuilds the flipper: one blank page, filled from the manager's current story or, when there
     * is none, from the first story in the news list, plus a page for the next story. It then
     * resets the reload panel and the retry spinner and shows the flipper.
     */
    public void initControl() {
        Log.d(TAG, "Init control called");

        if (viewFlipper != null) {
            // Removing every page first means pages left from an earlier rebuild never linger.
            viewFlipper.removeAllViews();
            View nextView = inflater.inflate(R.layout.news_detail_flipper, null);
            viewFlipper.addView(nextView);
        }

        playManager = NewsPlayApplication.getInstance().getNewsPlayManager();

        if (playManager != null) {
            currentNews = playManager.getCurrentNews();

            // With no current story, the list's first story is used. An empty or null list shows
            // the reload panel without animation and returns early, leaving currentNews null.
            if (currentNews == null) {
                List<News> newsList = NewsPlayApplication.getInstance().getNewsPlayManager().getNewsList();

                if (newsList == null || newsList.isEmpty()) {
                    Log.i(TAG, "empty news list");

                    showReload(false);
                    return;
                }
                hideReload(false);
                currentNews = newsList.get(0);
                if (viewFlipper != null) {
                    // With two or more stories, the first page is filled and a page for the second
                    // story is appended here; with exactly one, nothing is filled until the block
                    // below.
                    if (newsList.size() >= 2) {
                        updateControl(viewFlipper.getCurrentView(), currentNews, true);

                        News nextNews = newsList.get(1);
                        if (nextNews != null) {
                            View nextView = inflater.inflate(R.layout.news_detail_flipper, null);
                            viewFlipper.addView(nextView, viewFlipper.getChildCount());
                            updateControl(nextView, nextNews, true);
                        }
                    }

                }
            }

            // Registers for play-state changes of this story; onDetach, or a later swap in the
            // news-change callbacks, removes the registration.
            currentNews.registerStateChangeListener(this);

            // Fills the shown page and appends a page for the manager's next story, when there is
            // one.
            if (viewFlipper != null) {
                updateControl(viewFlipper.getCurrentView(), currentNews, true);

                News nextNews = playManager.getNextNews();
                if (nextNews != null) {
                    View nextView = inflater.inflate(R.layout.news_detail_flipper, null);
                    viewFlipper.addView(nextView, viewFlipper.getChildCount());
                    updateControl(nextView, nextNews, true);
                }
            }

            if (playControl != null) {
                playControl.updatePlayControl();
            }

            // Undoes the reloading look that the manual reload click set.
            if (reloadIV != null) {
                reloadIV.setImageResource(R.drawable.news_play_icon_reload);
                reloadIV.setClickable(true);
            }
            if (reloadPB != null) {
                reloadPB.setVisibility(View.GONE);
            }
            retryLoading();
            hideReload(false);
        }
    }

    /**
     * Shows the retry spinner while the current story retries; it does nothing when the spinner or
     * the story is missing.
     */
    private void retryLoading() {
        if (retryPB == null || currentNews == null) {
            return;
        }
        retryPB.setVisibility(currentNews.isRetryGoing ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with no parent means the root's layout_ attributes from the XML are not
        // applied here.
        View view = inflater.inflate(R.layout.news_detail_fragment, null);

        newsFragmentLayout = (LinearLayout) view.findViewById(R.id.news_detail_fragment);

        // onAttach runs before onCreateView, so mainActivity is normally set by now and receives
        // this root view.
        if (mainActivity != null) {
            mainActivity.mLeakContentView = (ViewGroup) view;
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // Signs up for the manager's next, last, category, current-story and edge callbacks;
        // onDetach removes each of them.
        playManager = NewsPlayApplication.getInstance().getNewsPlayManager();
        playManager.registerNextNewsChangeListenerList(this);
        playManager.registerLastNewsChangeListenerList(this);
        playManager.registerCategoryChangeListener(this);
        playManager.registerCurrentNewsChangeListenerList(this);
        playManager.registerNewsEdgelistener(this);

        // The recognizer reports to the inner listener class, which drives the voice dialogs and
        // commands.
        sr = SpeechRecognizer.createSpeechRecognizer(getActivity());
        sr.setRecognitionListener(new listener());

        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
            mainActivity.registerMyTouchListener(this);
        }

        super.onAttach(activity);
    }

    /**
     * Undoes onAttach and onActivityCreated: it leaves the manager's listener lists, clears the
     * manager's reload-picture flag, stops listening to the current story, shuts down speech
     * output, and unregisters the touch listener and the four broadcast receivers.
     */
    @Override
    public void onDetach() {
        Log.w(TAG, "onDetach");

        if (playManager != null) {
            playManager.unregisterNextNewsChangeListenerList(this);
            playManager.unregisterLastNewsChangeListenerList(this);
            playManager.unregisterCategoryChangeListener(this);
            playManager.unRegisterNewsEdgelistener(this);
            playManager.unregisterCurrentNewsChangeListenerList(this);
            playManager.setShowReloadPicture(false);
        }

        if (currentNews != null) {
            currentNews.unRegisterStateChangeListener(this);

        }

        if (_tts != null) {
            _tts.shutdown();
        }

        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
            mainActivity.unRegisterMyTouchListener(this);
        }

        // Uses the same mainActivity context the receivers were registered with in
        // onActivityCreated.
        LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(adReceiver);
        LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(videoAdReceiver);
        LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(disableControlsReceiver);
        LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(sponsoredStoryReceiver);

        super.onDetach();
    }

    /**
     * The parameter named viewFlipper is one flipper page and hides the field of that name.
     * Nothing happens when the story or the page is null. With refreshNewsContent false, only
     * text, icons and listeners are updated. With true, the photo, sponsored layout and web
     * content are also reloaded and the page scrolls back to the top. The method is synchronized
     * on the fragment.
     */
    private synchronized void updateControl(final View viewFlipper, final News news, boolean refreshNewsContent) {
        if (news == null || viewFlipper == null) {
            return;
        }
        Log.i(TAG, "  viewFlipper.getId()=" + viewFlipper.getId());

        ImageView photoIV = (ImageView) viewFlipper.findViewById(R.id.news_details_photo_iv);
        TextView newsHeaderTv = (TextView) viewFlipper.findViewById(R.id.news_header_tv);
        TextView categoryTv = (TextView) viewFlipper.findViewById(R.id.category_tv);
        TextView authorFormTV = (TextView) viewFlipper.findViewById(R.id.auther_from_tv);
        TextView authorTV = (TextView) viewFlipper.findViewById(R.id.auther_tv);
        WebView contentWV = (WebView) viewFlipper.findViewById(R.id.content_wv);
        TextView affiliateTv = (TextView) viewFlipper.findViewById(R.id.affiliate_tv);
        ImageView readFullStoryIV = (ImageView) viewFlipper.findViewById(R.id.read_full_story_iv);
        TextView publishTimeTV = (TextView) viewFlipper.findViewById(R.id.publish_time_tv);

        MyScrollView newsContentSV = (MyScrollView) viewFlipper.findViewById(R.id.news_content_sv);

        // With the flow bar allowed, a story with photos resets it and one without photos makes it
        // flow; otherwise the fake flow bar is hidden.
        if (BrandPermission.canCategoryBarFlow()) {
            if (!StringUtils.isEmpty(news.photosString)) {
                Log.i("hehe", " resetFlowBar");
                newsContentSV.resetFlowBar();
            } else {
                Log.i("hehe", " flowFlowBar");
                newsContentSV.flowFlowBar();
            }
        } else {
            ((RelativeLayout) viewFlipper.findViewById(R.id.flow_bar_rl_fake)).setVisibility(View.GONE);
        }

        RelativeLayout flowBar = (RelativeLayout) viewFlipper.findViewById(R.id.flow_bar_rl_fake);

        TextView categoryTvFake = (TextView) flowBar.findViewById(R.id.category_tv);

        LinearLayout news_detail_top_LL = (LinearLayout) viewFlipper.findViewById(R.id.news_detail_top_ll);

        LinearLayout flow_bar_container = (LinearLayout) viewFlipper.findViewById(R.id.flow_bar_container_ll);

        // The preference defaults to false, so unless it is set to true the category labels and
        // flow bar are hidden.
        _settings = getActivity().getSharedPreferences("SHARED_PREFERENCES_SHARE", 0);
        if (!_settings.getBoolean("IS_MYSECTION_DISPLAY_IN_MENU", false)) {
            categoryTv.setVisibility(View.GONE);
            categoryTvFake.setVisibility(View.GONE);
            flowBar.setVisibility(View.GONE);
            flow_bar_container.setVisibility(View.GONE);
        }
        if (fontFace != null) {
            newsHeaderTv.setTypeface(fontFace);
            affiliateTv.setTypeface(fontFace);
            authorTV.setTypeface(fontFace);
            authorFormTV.setTypeface(fontFace);
            publishTimeTV.setTypeface(fontFace);
        }

        // Clears the web view cache after each page finishes loading. When refreshNewsContent is
        // true, this client is replaced further down by one that opens links outside.
        contentWV.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.clearCache(true);
            }

        });

        // A long press on the story's top area pauses playback and starts voice input.
        news_detail_top_LL.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                enableVoice();
                return true;
            }
        });

        // Records a Linkoff action, then opens the source URL. Any failure, such as no app
        // handling the intent, is only logged.
        readFullStoryIV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    createActionRequest(news.id, "Linkoff");

                    Intent intent = new Intent();

                    intent.setAction(Intent.ACTION_VIEW);

                    Uri content_url = Uri.parse(news.sourceUrl);

                    intent.setData(content_url);

                    mainActivity.startActivity(intent);

                    TrackerUtil.onEvent(mainActivity, "NEWSSTORY", "Linkoff", news.id, null);
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
        });

        if (TextUtils.isEmpty(news.sourceUrl)) {
            readFullStoryIV.setVisibility(View.GONE);
        } else {
            readFullStoryIV.setVisibility(View.VISIBLE);
        }

        // The same share handler serves the flow-bar icon and the page icon. It sends the headline
        // as subject and the landing page link as plain text.
        OnClickListener shareOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    createActionRequest(news.id, "Share");

                    Intent sendIntent = new Intent();

                    sendIntent.setAction(Intent.ACTION_SEND);

                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, news.headline);

                    sendIntent.putExtra(Intent.EXTRA_TEXT, news.landingPageLink);

                    sendIntent.setType("text/plain");

                    mainActivity.startActivity(sendIntent);

                    TrackerUtil.onEvent(mainActivity, "NEWSSTORY", "Share", news.id, null);

                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }

            }
        };
        shareIVFlow = (ImageView) flowBar.findViewById(R.id.share_iv);
        shareIVFlow.setOnClickListener(shareOnClickListener);

        shareIV = (ImageView) viewFlipper.findViewById(R.id.share_iv);
        shareIV.setOnClickListener(shareOnClickListener);

        // Records Unlike or Like from the current value, then asks the manager to flip it. The
        // icons change when onFavoriteChange leads to updateFavoriteState, or on the next fill.
        OnClickListener favoriteonClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (news != null) {
                    if (news.isFavorite) {
                        createActionRequest(news.id, "Unlike");
                        TrackerUtil.onEvent(mainActivity, "NEWSSTORY", "Unlike", news.id, null);
                    } else {
                        createActionRequest(news.id, "Like");
                        TrackerUtil.onEvent(mainActivity, "NEWSSTORY", "Like", news.id, null);
                    }
                    NewsPlayApplication.getInstance().getNewsPlayManager()
                            .setNewsToFavorite(news, !news.isFavorite);
                }
            }
        };
        favoriteIVFlow = (ImageView) flowBar.findViewById(R.id.favorite_iv);
        favoriteIVFlow.setOnClickListener(favoriteonClickListener);
        favoriteIV = (ImageView) viewFlipper.findViewById(R.id.favorite_iv);
        favoriteIV.setOnClickListener(favoriteonClickListener);

        if (refreshNewsContent) {
            // The photo stays hidden unless a usable first URL is found below.
            photoIV.setVisibility(View.GONE);

            if (!StringUtils.isEmpty(news.photosString)) {
                // Example: "a.jpg;b.jpg" shows a.jpg, while ";" splits into an empty array and the
                // photo stays hidden.
                String[] photoUrlList = news.photosString.split(";");

                if (photoUrlList != null && photoUrlList.length != 0) {
                    photoIV.setVisibility(View.VISIBLE);

                    ImageLoader.getInstance().displayImage(photoUrlList[0], photoIV,
                            ImageLoderHelper.getOption(R.drawable.news_play_pnf_quick_updated));

                    // The test is a case-sensitive contains, so "Sponsored Content" matches and
                    // "sponsored" does not.
                    if (news.displayCategory != null && news.displayCategory.contains("Sponsored")) {
                        // A takeover story hides the normal header, photo, content and bars and
                        // shows the whole photosString, not just its first part, in the takeover
                        // image; a tap opens the landing page.
                        if (news.hasTakeoverImage) {
                            photoIV.setVisibility(View.GONE);
                            contentWV.setVisibility(View.GONE);
                            categoryTv.setVisibility(View.GONE);
                            publishTimeTV.setVisibility(View.GONE);
                            readFullStoryIV.setVisibility(View.GONE);
                            flow_bar_container.setVisibility(View.GONE);

                            LinearLayout header_view = (LinearLayout) viewFlipper.findViewById(R.id.header_view);
                            header_view.setVisibility(View.GONE);
                            newsHeaderTv.setVisibility(View.GONE);
                            flowBar.setVisibility(View.GONE);
                            ImageView sponsoredImageView = (ImageView) viewFlipper
                                    .findViewById(R.id.sponsored_takeover_photo);
                            sponsoredImageView.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(news.photosString, sponsoredImageView,
                                    ImageLoderHelper.getOption(R.drawable.news_play_pnf_quick_updated));

                            sponsoredImageView.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (news.landingPageLink != null) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.landingPageLink)));
                                    }
                                }
                            });
                        }

                        photoIV.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (news.landingPageLink != null) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.landingPageLink)));
                                }
                            }
                        });
                    }
                }
            }

            if (news.displayCategory != null && news.displayCategory.contains("Sponsored")) {

                photoIV.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (news.landingPageLink != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.landingPageLink)));
                        }
                    }
                });
            }

            // Each refreshed story starts at the top rather than at the scroll position of the
            // story the page showed before.
            if (newsContentSV != null) {
                newsContentSV.scrollTo(0, 0);
            }

            if (contentWV != null) {
                // Blanking first clears the previous story before the new HTML loads.
                contentWV.loadUrl("about:blank");

                StringBuilder sb = new StringBuilder();
                // The HTML is the brand's style prefix, then the story content when there is any,
                // then the closing body and html tags.
                sb.append(BrandPermission.getWebViewStyle());

                if (news != null && !TextUtils.isEmpty(news.content)) {
                    sb.append(news.content);
                }

                contentWV.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        enableVoice();
                        return true;
                    }
                });

                sb.append("</body></html>");
                contentWV.getSettings().setDefaultTextEncodingName("utf-8");
                // Any link tapped inside the story opens through ACTION_VIEW outside the page.
                // Returning true stops the web view from navigating itself, and a failure is only
                // logged.
                contentWV.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                        try {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            NewsDetailFragment.this.startActivity(intent);
                        } catch (final Exception e) {
                            Log.e(TAG, "open url failed ,url=" + url);
                        }
                        return true;
                    }
                });
                contentWV.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);

                contentWV.setOnTouchListener(null);
            }
        }

        if (newsHeaderTv != null) {
            if (!StringUtils.isEmpty(news.headline)) {
                newsHeaderTv.setText(news.headline.trim());
            } else {
                newsHeaderTv.setText("");
            }
        }

        // For an empty category, setText is not called, so this view keeps whatever text it showed
        // before.
        if (categoryTv != null) {
            if (!TextUtils.isEmpty(news.displayCategory)) {
                categoryTv.setText(news.displayCategory.toUpperCase());
            }
        }

        if (categoryTvFake != null) {
            if (!TextUtils.isEmpty(news.displayCategory)) {
                categoryTvFake.setText(news.displayCategory.toUpperCase());
            }
        }

        if (affiliateTv != null) {
            // A null affiliate shows as empty text.
            affiliateTv.setText(news.affiliate);
        }

        if (publishTimeTV != null) {
            if (!TextUtils.isEmpty(news.publishTime)) {
                // Prefixed with " | " to sit beside the affiliate, as in "Affiliate | " plus the
                // output of DateUtils.showSmartTime.
                publishTimeTV.setText(" | " + DateUtils.showSmartTime(news.publishTime));
            }
        }

        if (!StringUtils.isEmpty(news.author)) {

            // Only the first comma-separated name is shown, with its leading "By" or "by" removed.
            // Example: "By A. Writer, Staff" shows "A. Writer".
            String[] auther = news.author.split(",");

            if (authorFormTV != null) {
                authorFormTV.setText("");
            }

            if (authorTV != null) {
                authorTV.setText(auther[0].trim().replaceFirst("^[Bb]y\\s", "").trim());
            }
        } else if (authorTV != null) {
            authorTV.setText("");
        }

        // favoriteIVFlow was assigned above from this page's flow bar, so both icons belong to the
        // same page.
        if (favoriteIV != null) {
            if (news.isFavorite) {
                favoriteIV.setImageResource(R.drawable.news_play_interest_blue);
                favoriteIVFlow.setImageResource(R.drawable.news_play_interest_blue);
            } else {
                favoriteIV.setImageResource(R.drawable.news_play_interest);
                favoriteIVFlow.setImageResource(R.drawable.news_play_interest);
            }
        }
    }

    /**
     * Does nothing when there is no current user. The timestamp is epoch milliseconds, which the
     * UTC calendar does not shift.
     */
    private void createActionRequest(String currentNewsId, String action) {
        User user = UserHelper.getCurrentUser(mainActivity);
        if (user == null) {
            return;
        }
        CreateUserActionRequest.createActionRequest(user.userId, currentNewsId,
                "NEWSARTICLE", action, "article", Calendar
                        .getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getTimeInMillis());
    }

    /**
     * Moves currentNews to the new story and posts the page change to the handler, which does the
     * flipper work on its own thread.
     */
    @Override
    public void onNextNewsChange(News nextNews) {
        if (nextNews == null) {
            Log.i(TAG, "onNextNewsChange() ,nextNews is null");
            return;
        } else {

            Log.i(TAG, "onNextNewsChange method nextNews id" + nextNews.id);

            NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();

            if (newsPlayManager == null) {
                return;
            }

            // Falls back to the manager's current story when none has been set yet.
            if (currentNews == null) {
                currentNews = newsPlayManager.getCurrentNews();
            }

            // The same id as the shown story is ignored, so a repeated callback does not flip the
            // page twice.
            if (nextNews == null || currentNews == null || currentNews.id.equals(nextNews.id)) {
                return;
            }

            // The state listener moves with currentNews, so state messages always concern the
            // shown story.
            currentNews.unRegisterStateChangeListener(this);
            currentNews = nextNews;
            currentNews.registerStateChangeListener(this);
            if (handler != null) {
                handler.sendEmptyMessage(HANDLER_MESSAGE_NEXT_NEWS);
            }

            retryLoading();
        }

    }

    /**
     * Mirror of onNextNewsChange for moving back: it swaps currentNews, moves the state listener
     * and posts the last-news message.
     */
    @Override
    public void onLastNewsChange(News lastNews) {

        if (lastNews != null) {

            Log.i(TAG, "onLastNewsChange method lastNews id" + lastNews.id);

            if (currentNews == null) {
                currentNews = NewsPlayApplication.getInstance().getNewsPlayManager().getCurrentNews();
            }

            if (lastNews == null || currentNews == null || currentNews.id.equals(lastNews.id)) {
                return;
            }

            currentNews.unRegisterStateChangeListener(this);
            currentNews = lastNews;
            currentNews.registerStateChangeListener(this);
            if (handler != null) {
                handler.sendEmptyMessage(HANDLER_MESSAGE_LAST_NEWS);
            }
            retryLoading();
        }
    }

    @Override
    public void onCurrentNewsChange() {
    }

    /**
     * A state change for the shown story is posted to the handler with its id, and the page is
     * refreshed without reloading content. A change for any other story only re-anchors
     * currentNews to the manager's current story.
     */
    @Override
    public void onNewsStateChange(String newsId, NewsPlayState state) {

        if (StringUtils.isEmpty(newsId)) {
            Log.e(TAG, "newsId is empty");
            return;
        }
        // The manager may have had no current story to replace a stale one with.
        if (currentNews == null) {
            Log.e(TAG, "currentNews is null");
            return;
        }

        Log.i(TAG, "onNewsPlayStateChange method newId=" + newsId + "    currentNews.id=" + currentNews.id);
        if (!newsId.equals(currentNews.id)) {

            // Only the anchor changes here; no page is redrawn.
            currentNews.unRegisterStateChangeListener(this);
            currentNews = NewsPlayApplication.getInstance().getNewsPlayManager().getCurrentNews();
            Log.i(TAG, "onNewsPlayStateChange !newsId.equals(currentNews.id)");

        } else {
            Log.i(TAG, "onNewsPlayStateChange newsId.===equals(currentNews.id)");
            if (handler != null) {
                Message message = handler.obtainMessage(HANDLER_NEWS_STATE_CHANGE);
                message.obj = newsId;
                handler.sendMessage(message);

            }
        }
    }

    @Override
    public void onResume() {
        Log.i("hehe", "onResume");
        // Every resume rebuilds the pages from the manager, so stories that changed while paused
        // are shown.
        initControl();
        if (playControl != null) {
            playControl.updatePlayControl();
        }

        // Matches adView.pause in onPause.
        if (adView != null) {
            adView.resume();
        }

        super.onResume();
    }

    @Override
    public void onLoadDataDone(Context context, String category) {

        if (handler != null) {
            handler.sendEmptyMessage(HANDLE_MESSAGE_LOAD_DATA_CONTROL);
        }
    }

    @Override
    public void onAddMoreDataDone(int newsCount) {
        if (playManager != null && playManager.getCurrentNews() != null
                && playManager.getCurrentNews().isAllAudioResourcePlayCompleted()) {
            playManager.playNextNews(true);
        }

        if (handler != null) {
            handler.sendEmptyMessage(HANDLER_MESSAGE_ADD_MORE_NEWS_DONE);
        }
    }

    /**
     * Pauses playback, logging the pause, so the spoken prompt and recognition are not heard over
     * the news, then starts voice input.
     */
    private void enableVoice() {
        if (playManager != null && playManager.isPlaying()) {
            playManager.pauseNews();
            TrackerUtil.onEvent(mainActivity, "NEWSSTORY", "Pause", "VoiceEnabled", null);
        }

        sendRecognizeIntent();
        Log.i(TAG, "Long pressed enable the voice control  ");
    }

    private void cancelVoice() {
        // Re-reads the current story and resumes playback only when there is one and the manager
        // is not already playing.
        currentNews = NewsPlayApplication.getInstance().getNewsPlayManager().getCurrentNews();
        if (currentNews != null && playManager != null && (!playManager.isPlaying())) {
            playManager.continuePlayNews();
            TrackerUtil.onEvent(mainActivity, "NEWSSTORY", "Play", "VoiceDisabled", null);
        }
    }

    /**
     * Asks for free-form speech with up to 10 results and 1000 ms silence limits, speaks a prompt,
     * and starts the recognizer 2000 ms later. Results arrive in the inner listener class.
     */
    private void sendRecognizeIntent() {

        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "You can say: \nSkip,  Pause,  Play  or  Back");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
        intent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", new Long(1000));
        intent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", new Long(1000));
        intent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", new Long(1000));
        intent.putExtra("calling_package", "com.ixrovex.tdv.kcpq");

        // QUEUE_FLUSH drops any speech still queued, so the prompt plays at once.
        _tts.speak("Speak your Newsbeat command.", TextToSpeech.QUEUE_FLUSH, null);
        Log.d(TAG, "Alex: Speak your Newsbeat command.");

        Handler handler = new Handler();
        // A Handler bound to the calling thread runs the delayed start; a failure to start is only
        // logged.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    sr.startListening(intent);
                } catch (Exception e) {
                    if (e != null) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        }, 2000);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = _tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            }
        } else {
            Log.e("TTS", "Initilization Failed!");
        }

    }

    public void updatePlayButtons() {
        if (playControl != null) {
            playControl.updatePlayControl();
        }
    }

    /**
     * Hides only next and rewind; the other play controls stay visible.
     */
    private void disablePlayControls() {
        if (playControl != null) {
            playControl.playNextIV.setVisibility(View.GONE);
            playControl.rewindIV.setVisibility(View.GONE);
        }
    }

    private void enablePlayControls() {
        if (playControl != null) {
            playControl.playNextIV.setVisibility(View.VISIBLE);
            playControl.rewindIV.setVisibility(View.VISIBLE);
        }
    }

    public boolean isReloadShow() {
        return (reloadRL != null && reloadRL.getVisibility() == View.VISIBLE);
    }

    /**
     * Swaps the flipper for the reload panel, optionally sliding them, and tells the manager the
     * reload picture is showing. The reload icon shows reloading and cannot be tapped while the
     * manager loads; otherwise it is the normal, tappable icon.
     */
    private void showReload(boolean showAnimation) {
        if (reloadRL == null || viewFlipper == null) {
            return;
        }

        if (showAnimation) {
            if (inRightLeft == null) {
                inRightLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.in_right_to_left);
            }
            if (outRightLeft == null) {
                outRightLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.out_right_to_left);
            }

            reloadRL.startAnimation(inRightLeft);
            viewFlipper.startAnimation(outRightLeft);
        }
        reloadRL.setVisibility(View.VISIBLE);
        viewFlipper.setVisibility(View.GONE);

        NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
        if (newsPlayManager != null) {
            newsPlayManager.setShowReloadPicture(true);

            if (newsPlayManager.isLoadingData()) {
                if (reloadIV != null) {
                    reloadIV.setImageResource(R.drawable.news_play_icon_reloading);
                    reloadIV.setClickable(false);
                }
                if (reloadPB != null) {
                    reloadPB.setVisibility(View.VISIBLE);
                }
            } else {
                if (reloadIV != null) {
                    reloadIV.setImageResource(R.drawable.news_play_icon_reload);
                    reloadIV.setClickable(true);
                }
                if (reloadPB != null) {
                    reloadPB.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Swaps back from the reload panel to the flipper and clears the manager's reload-picture
     * flag.
     */
    private void hideReload(boolean showAnimation) {
        if (reloadRL == null || viewFlipper == null) {
            return;
        }
        if (showAnimation) {
            reloadRL.startAnimation(outLeftRight);
            viewFlipper.startAnimation(inLeftRight);
        }
        reloadRL.setVisibility(View.GONE);
        viewFlipper.setVisibility(View.VISIBLE);

        NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
        if (newsPlayManager != null) {
            newsPlayManager.setShowReloadPicture(false);
        }
    }

    @Override
    public void toFirst() {

    }

    @Override
    public void toEnd() {

        // Posts only when the panel is not already up, so repeated end events do not replay the
        // slide.
        if (!isReloadShow() && handler != null) {
            handler.sendEmptyMessage(HANDLER_MESSAGE_SHOW_RELOAD);
        }

    }

    @Override
    public void returnBackFromEnd() {
        // Posts only when the panel is up, so the flipper is not animated in again for nothing.
        if (isReloadShow() && handler != null) {
            handler.sendEmptyMessage(HANDLER_MESSAGE_HIDE_RELOAD);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }

    /**
     * A horizontal fling longer than 300 px changes story, and shorter flings are left unconsumed.
     * Example: from x 800 to x 400, the difference of 400 exceeds 300, so it skips forward; from
     * 400 to 800 gives -400 and goes back.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        boolean retValue = true;
        Log.i(TAG, "e1=" + e1.getX() + " e2=" + e2.getX() + " e1-e2=" + (e1.getX() - e2.getX()));
        if ((e1.getX() - e2.getX()) > 300) {

            // A skip is reported only when playing; the move to the next story happens either way.
            if (playManager != null) {
                if (playManager.isPlaying() && playManager.getCurrentNews() != null) {
                    sendSkipSignalToServer(playManager.getCurrentNews());
                }
                playManager.playNextNews(true);
            }
        } else if ((e1.getX() - e2.getX()) < -300) {

            if (playManager != null) {
                playManager.playLastNews(true);
            }
        } else {
            retValue = false;
        }

        return retValue;
    }

    /**
     * Reports a skip only when progress is strictly between 0 and 99. Example: 45 is sent, while
     * 0, 99 and 100 send nothing. The story's fields go out as custom dimensions 1 to 8 with an
     * app view, and a Skip event carries the progress value.
     */
    private void sendSkipSignalToServer(final News thisNews) {
        final int playProgress = playControl.getProgress();
        if (playControl != null && playProgress > 0 && playProgress < 99) {
            createSkipActionRequest(String.valueOf(playProgress), thisNews.id);

            EasyTracker easyTracker = EasyTracker.getInstance(mainActivity);
            easyTracker.set(Fields.customDimension(1), thisNews.affiliateCode);
            easyTracker.set(Fields.customDimension(2), thisNews.source);
            easyTracker.set(Fields.customDimension(3), thisNews.id);
            easyTracker.set(Fields.customDimension(4), thisNews.affiliate);
            easyTracker.set(Fields.customDimension(5), thisNews.displayCategory);
            easyTracker.set(Fields.customDimension(6), thisNews.author);
            easyTracker.set(Fields.customDimension(7), thisNews.publishTime);
            easyTracker.set(Fields.customDimension(8), BrandPermission.partnerId);
            easyTracker.send(MapBuilder.createAppView().build());


            TrackerUtil.onEvent(mainActivity, "NEWSSTORY", "Skip", thisNews.id, (long)playProgress);
        }
    }

    /**
     * Sends nothing when offline. The request runs on a new thread, and a missing user ends it
     * quietly.
     */
    private void createSkipActionRequest(final String progress, final String currentNewsId) {
        if (NewsPlayNetworkManager.isConnected(mainActivity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    User user = UserHelper.getCurrentUser(mainActivity);
                    if (user == null) {
                        return;
                    }
                    RecordUserActionRequest.sendSingleRequest(user.userId,
                            currentNewsId, "NEWSARTICLE", "Skip", progress, Calendar
                                    .getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getTimeInMillis());
                }
            }).start();
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // MainActivity passes its touch events here, and the detector calls back onFling for
        // swipes.
        return detector.onTouchEvent(event);
    }

    @Override
    public void onRetry() {
        // Posted so the retry spinner is updated on the handler's thread.
        if (handler != null) {
            handler.sendEmptyMessage(HANDLER_MESSAGE_RETRY);
        }
    }

    /**
     * Receives the recognizer's callbacks: it shows the listening dialog, hides it at the end of
     * speech, and maps the recognized phrases to play, pause, skip and back.
     */
    class listener implements RecognitionListener {

        @Override
        public void onReadyForSpeech(Bundle params) {
            // Replaces any voice dialog on screen with the mic dialog that lists the commands.
            initiatePopUpAlert("You can say: \n\nSkip,  Pause,  Play  or  Back\n");
            Log.d(TAG, "Alex: onReadyForSpeech");
        }

        @Override
        public void onBeginningOfSpeech() {
            Log.d(TAG, "Alex: onBeginningOfSpeech");
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            Log.d(TAG, "Alex: onRmsChanged");
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            Log.d(TAG, "Alex: onBufferReceived");
        }

        @Override
        public void onEndOfSpeech() {
            mDialog.dismiss();
            Log.d(TAG, "Alex: onEndofSpeech");
        }

        /**
         * Every recognizer error, whatever its code, shows the same alert with a Try again button.
         */
        @Override
        public void onError(int error) {

            initiateTwoButtonAlert("Command not recognized", "Try again", "Cancel");
            Log.d(TAG, "Alex: Command error " + error);
        }

        @Override
        public void onResults(Bundle results) {
            Log.i(TAG, "onResults");
            boolean foundCmdWord = false;

            // With no results bundle, the user is told nothing was heard and playback resumes
            // through cancelVoice.
            if (results == null) {
                _tts.speak("Heard nothing, Say your Newsbeat command.", TextToSpeech.QUEUE_FLUSH, null);
                cancelVoice();
            } else {

                ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches.size() == 0) {
                    _tts.speak("Heard nothing, Speak your Newsbeat command.", TextToSpeech.QUEUE_FLUSH, null);
                } else {
                    String magicWord = mainActivity.getResources().getString(R.string.magicword);
                    String commandPlay = mainActivity.getResources().getString(R.string.command_play);
                    String commandBack = mainActivity.getResources().getString(R.string.command_back);
                    String commandNext = mainActivity.getResources().getString(R.string.command_next);
                    String commandSkip = mainActivity.getResources().getString(R.string.command_skip);
                    String commandPause = mainActivity.getResources().getString(R.string.command_pause);
                    String mostLikelyThingHeard = null;

                    // Walks every candidate, not just the first. Each one exactly equal to a
                    // command string runs it, so two matching candidates run two commands in list
                    // order.
                    for (int i = 0; i < matches.size(); i++) {
                        mostLikelyThingHeard = matches.get(i);
                        Log.i(TAG, "Heard: " + mostLikelyThingHeard);

                        // The magic word only gets a spoken reply and does not count as a command,
                        // so the not-recognized alert still follows if nothing else matched.
                        if (mostLikelyThingHeard.equals(magicWord)) {
                            _tts.speak("You said the magic word!", TextToSpeech.QUEUE_FLUSH, null);
                        } else if (mostLikelyThingHeard.equals(commandPlay)) {
                            foundCmdWord = true;
                            Log.d(TAG, "Alex: PLAY " + mostLikelyThingHeard);
                            playManager.continuePlayNews();
                        } else if (mostLikelyThingHeard.equals(commandNext) || mostLikelyThingHeard.equals(commandSkip)) {
                            foundCmdWord = true;
                            if (playManager != null) {
                                Log.d(TAG, "Alex: SKIP " + mostLikelyThingHeard);
                                playManager.continuePlayNews();
                                playManager.playNextNews(true);
                                playManager.playNews();
                            }
                        } else if (mostLikelyThingHeard.equals(commandBack)) {
                            foundCmdWord = true;
                            if (playManager != null) {
                                Log.d(TAG, "Alex: BACK " + mostLikelyThingHeard);
                                playManager.playLastNews(true);
                                playManager.playNews();
                            }
                        } else if (mostLikelyThingHeard.equals(commandPause)) {
                            foundCmdWord = true;
                            Log.d(TAG, "Alex: PAUSE " + mostLikelyThingHeard);
                            playManager.pauseNews();
                        }
                    }

                    // After the loop, mostLikelyThingHeard holds the last candidate, which is the
                    // one logged.
                    if (!foundCmdWord) {
                        Log.d(TAG, "Alex: Not recognized " + mostLikelyThingHeard);
                        initiateTwoButtonAlert("Command not recognized", "Try again", "Cancel");
                        _tts.speak("Not recognized.  You can say Skip, Pause, Play, Back.", TextToSpeech.QUEUE_FLUSH,
                                null);
                    }
                }
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            Log.d(TAG, "Alex: onPartialResults");
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            Log.d(TAG, "Alex: onEvent " + eventType);
        }

    }

    /**
     * Shows an alert whose positive button restarts voice input and whose negative button only
     * closes it. The message, title and divider are then restyled.
     */
    private void initiateTwoButtonAlert(String displayText, String positiveButtonText, String negativeButtonText) {
        if (mDialog != null) {
            mDialog.dismiss();
        }

        mDialog = new AlertDialog.Builder(mainActivity)
                .setTitle(this.getResources().getString(R.string.app_name))
                .setMessage(displayText)
                .setIcon(R.drawable.icon_voice_error)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.dismiss();
                        sendRecognizeIntent();
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.dismiss();
                    }
                })
                .show();

        // Set color, alignment, padding, and border thickness.
        TextView messageView = (TextView) mDialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(getResources().getColor(R.color.blue_ivy));
        messageView.setPadding(0, 25, 0, 0);

        // The platform's title and divider ids are found by name at run time.
        int textViewId = mDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView tv = (TextView) mDialog.findViewById(textViewId);
        tv.setTextColor(getResources().getColor(R.color.black));
        int dividerId = mDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = mDialog.findViewById(dividerId);
        // Not every platform theme has a title divider.
        if (divider != null) {
            divider.setBackgroundColor(getResources().getColor(R.color.list_date_gray));
            divider.getLayoutParams().height = 1;
        }

        // Dim and blur the background
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // 0.3 dims the screen behind the dialog lightly.
        lp.dimAmount = 0.3f;
        mDialog.getWindow().setAttributes(lp);
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    /**
     * A button-less dialog shown while listening; onEndOfSpeech or the next alert dismisses it.
     */
    private void initiatePopUpAlert(String displayText) {
        if (mDialog != null) {
            mDialog.dismiss();
        }

        mDialog = new AlertDialog.Builder(mainActivity)
                .setTitle(this.getResources().getString(R.string.app_name))
                .setMessage(displayText)
                .setIcon(R.drawable.icon_voice_mic)
                .show();

        // Set color, alignment, and border thickness.
        TextView messageView = (TextView) mDialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(getResources().getColor(R.color.blue_ivy));

        int textViewId = mDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView tv = (TextView) mDialog.findViewById(textViewId);
        tv.setTextColor(getResources().getColor(R.color.black));
        int dividerId = mDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = mDialog.findViewById(dividerId);
        // Not every platform theme has a title divider.
        if (divider != null) {
            divider.setBackgroundColor(getResources().getColor(R.color.list_date_gray));
            divider.getLayoutParams().height = 1;
        }

        // Dim and blur the background
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.3f;
        mDialog.getWindow().setAttributes(lp);
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    @Override
    public void onPause() {
        // Pauses the AdMob view while the fragment is not in front; onResume resumes it.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the AdMob view when the fragment is destroyed.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onFavoriteChange() {
        if (handler != null) {
            handler.sendEmptyMessage(HANDLER_MESSAGE_FAVORITE_CHANGE);
        }
    }

    /**
     * The icon fields may point at the upcoming page filled last by updateControl, so they are
     * looked up again on the shown page before being redrawn from the manager's current story.
     */
    private void updateFavoriteState() {
        Log.e("hehe", "fuck");

        if (playManager != null) {
            currentNews = playManager.getCurrentNews();
        }
        if (viewFlipper != null && viewFlipper.getCurrentView() != null) {
            favoriteIV = (ImageView) viewFlipper.getCurrentView().findViewById(R.id.favorite_iv);
            View flowBar = viewFlipper.getCurrentView().findViewById(R.id.flow_bar_rl_fake);
            if (flowBar != null) {
                favoriteIVFlow = (ImageView) flowBar.findViewById(R.id.favorite_iv);
            }
        }

        if (favoriteIVFlow != null && favoriteIV != null && currentNews != null) {
            if (currentNews.isFavorite) {
                favoriteIV.setImageResource(R.drawable.news_play_interest_blue);
                favoriteIVFlow.setImageResource(R.drawable.news_play_interest_blue);

            } else {
                favoriteIV.setImageResource(R.drawable.news_play_interest);
                favoriteIVFlow.setImageResource(R.drawable.news_play_interest);
            }
        }
    }

    /**
     * After a video ad closes, a listened report is sent and the current story is marked complete
     * so playback moves on.
     */
    @Override
    public void adDismissed(Ad fetchedAd) {
        Log.d(TAG, "Ad dismissed");
        SendAdListenedRequest sendRequest = new SendAdListenedRequest(mainActivity);
        sendRequest.createAndSendRequest();
        towardsNextNews();
    }

    /**
     * A failed video ad still moves playback on, and when online a new FetchAdTask is started for
     * the next ad.
     */
    @Override
    public void adFetchFailed(Ad failedAd) {
        Log.d(TAG, "Video ad fetch failed");
        towardsNextNews();

        if (NewsPlayNetworkManager.isConnected(NewsPlayApplication.getInstance())) {
            FetchAdTask quickAdTask = new FetchAdTask(NewsPlayApplication.getInstance());
            quickAdTask.execute(TDVConstants.TRITON_URL);
        }
    }

    @Override
    public void adFetched(Ad fetchedAd) {
        // Video ads play as soon as they are fetched.
        fetchedAd.show();
    }

    @Override
    public Activity getAdActivity() {
        // The ad SDK shows video ads over this activity.
        return mainActivity;
    }

    @Override
    public void adDidCompletion() {
    }

    @Override
    public void adDidClick() {
    }

    @Override
    public void adDidImpression() {
    }

    @Override
    public void adDidFirstQuartile() {
    }

    @Override
    public void adDidMidpoint() {
    }

    @Override
    public void adDidThirdQuartile() {
    }

    /**
     * Reports the current story as finished to the manager by id and order, and clears the
     * application flag that a video ad is ready.
     */
    private void towardsNextNews() {
        String newsId = playManager.getCurrentNews().id;
        long newsOrder =  playManager.getCurrentNews().newsOrder;
        NewsPlayApplication.getInstance().getNewsPlayManager().onNewsPlayComplete(newsId, newsOrder);
        NewsPlayApplication.readyToPlayVideoAd = false;

    }
}
