/*
 * Clears and reseeds the app's local content-provider tables for a newly created user, then
 * reports back when the seeding is done. isNeedLoadDate decides whether a load is due by checking
 * whether the news table is empty, and loadDate does the work on its own thread. That thread
 * deletes six tables, creates and inserts a user, and queries partner config. It may start a
 * quick-update task, then bulk-inserts the user's category, subscription and topic preferences,
 * each tagged with the user's id. Last it refreshes news and posts EVENT_LOAD_DATA_DONE. The
 * news-play manager's loading flag is true for the whole run and is reset in finally on every exit
 * path.
 */
package com.ixrovex.tdv.kcpq.favorite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.activities.SplashScreenActivity;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.httpclient.PartnerConfigRequest;
import com.ixrovex.tdv.kcpq.json.CategoryPreferenceJsonObject;
import com.ixrovex.tdv.kcpq.json.SubscriptionJsonObject;
import com.ixrovex.tdv.kcpq.json.TopicPreferenceJsonObject;
import com.ixrovex.tdv.kcpq.model.CategoryPreference;
import com.ixrovex.tdv.kcpq.model.MyInterest;
import com.ixrovex.tdv.kcpq.model.MyPublication;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.tasks.QuickUpdateTask;
import com.ixrovex.tdv.kcpq.utils.NewsHelper;
import com.ixrovex.tdv.kcpq.utils.UriHelper;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import java.util.ArrayList;

public class DataLoader {
	
	/**
	 * Base string for the insert URIs, which append "/" and a table name; deletes and queries
	 * build their URIs through UriHelper.getUri instead.
	 */
	private static final String CONTENT_NEWSPLAYPROVIDER = "content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider";
    
    public static DataLoader instance = new DataLoader();
	
	private static final String TAG = "[TDV]UserFavoriteManager";
	
	/**
	 * The instance field is public and not final, so it can be reassigned or set to null; this
	 * getter rebuilds it whenever it finds null.
	 */
	public static DataLoader getUserFavoriteManager()
	{
		if(instance == null)
		{
			instance = new DataLoader();
		}
		return instance;
	}
	
    /**
     * Returns the name in the first row of the category table, in the provider's default order. It
     * returns null when the query gives no cursor or no rows, and the cursor is closed on both
     * branches.
     */
    public String getUserLikeCategory(Context context) {
        Cursor cursor = context.getContentResolver().query(UriHelper.getUri(NewsPlayDBStore.CategoryTable.TABLE_NAME, null),
                new String[] {NewsPlayDBStore.CategoryTable.CATEGORY_NAME, NewsPlayDBStore.CategoryTable._ID}, null, null, null);

        String categoryName = null;
        if (cursor != null && cursor.moveToFirst()) {
            categoryName = cursor.getString(cursor.getColumnIndex(NewsPlayDBStore.CategoryTable.CATEGORY_NAME));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return categoryName;
    }
    
    /**
     * Only a null cursor or a zero row count gives true. If the query throws, the error is logged
     * and false is returned, so an unreadable table does not trigger a load.
     */
    public static boolean isNeedLoadDate(Context context)
    {
    	boolean ret = false;
		Cursor cursorNews = null;
		try
		{
			cursorNews = context.getContentResolver().query(UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME,null), new String[]{NewsPlayDBStore.NewsTable._ID}, null, null, null);
			if(cursorNews == null)
			{
				ret = true;
			}
			else if(cursorNews.getCount() == 0)
			{
				ret = true;
			}

		}
		catch(Exception ex)
		{
			Log.e(TAG,"isNeedLoadDate() : " +ex.getMessage());
		}
		finally
		{
			// A failure while closing is swallowed so it cannot replace the result already
			// computed.
			try {
				if(cursorNews != null && !cursorNews.isClosed())
				{
					cursorNews.close();
				}
			} catch (Exception e) {
			}
		}
		return ret;
	
    }
    
    public static void loadDate(final Context context,final Handler handler)
    {
    	
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try
				{
					Log.i(TAG, "**********start to load data");
					// Set before any delete; the finally block clears it again even after the
					// early return when user creation fails.
					NewsPlayApplication.getInstance().getNewsPlayManager().setLoadingData(true);
					// The deletes come before the user is created, so if creation fails every one
					// of these tables is left empty.
					context.getContentResolver().delete(UriHelper.getUri(NewsPlayDBStore.UserTable.TABLE_NAME,null), null, null);
					context.getContentResolver().delete(UriHelper.getUri(NewsPlayDBStore.CategoryTable.TABLE_NAME,null), null, null);
					context.getContentResolver().delete(UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME,null), null, null);
					context.getContentResolver().delete(UriHelper.getUri(NewsPlayDBStore.WeatherTable.TABLE_NAME,null), null, null);
					context.getContentResolver().delete(UriHelper.getUri(NewsPlayDBStore.MyPublicationTable.TABLE_NAME,null), null, null);
					context.getContentResolver().delete(UriHelper.getUri(NewsPlayDBStore.MyInterestTable.TABLE_NAME,null), null, null);
					User user = UserHelper.createUser(context);
					
	                if (user == null) {
	                    Log.e(TAG, "create user failed...");
	                    return;
	                }
	                // The user row goes in first, and every preference row below is stamped with
	                // this user's userId.
	                Uri uriUser = Uri.parse(CONTENT_NEWSPLAYPROVIDER + "/" + NewsPlayDBStore.UserTable.TABLE_NAME);
	                ContentResolver contentResolver = context.getContentResolver();
	                contentResolver.insert(uriUser, user.getContentValues());      
	                PartnerConfigRequest partnerConfig = new PartnerConfigRequest();
	        		partnerConfig.queryPartnerConfig();
	        		
	                // Only when quick updates are enabled, getMyLocation is called and then a
	                // QuickUpdateTask is executed; otherwise neither happens.
	                if(NewsPlayApplication.getInstance().getNewsPlayManager().getQuickUpdateManager().hasQuickUpdatesEnabled())
			        {
			        	NewsPlayApplication.getInstance().getMyLocation();
			        	QuickUpdateTask task = new QuickUpdateTask(NewsPlayApplication.getInstance(), false, 0);     	 
			        	task.execute();	
			        }
	                // Each preference list is checked on its own. A null list skips its table, and
	                // an empty list still calls bulkInsert with zero rows.
	                if(user.categoryPreferencesJsonObjectList != null)
	                {
	                	 // Passing a zero-length array makes toArray allocate one of the list's
	                	 // exact size; for example, three preferences give a three-element
	                	 // ContentValues array.
	                	 ContentValues[] cvs_category = new ContentValues[0];
	                	 ArrayList<ContentValues> cvs_categoryList = new ArrayList<ContentValues>();
	                	 for(CategoryPreferenceJsonObject catePreJson : user.categoryPreferencesJsonObjectList)
	                	 {
	                		 CategoryPreference categoryPreference = catePreJson.castToCategoryPreference();
	                		 categoryPreference.userId = user.userId;
	                		 cvs_categoryList.add(categoryPreference.getContentValues());
	                	 }
	                	 Uri uriCategory = Uri.parse(CONTENT_NEWSPLAYPROVIDER + "/" + NewsPlayDBStore.CategoryTable.TABLE_NAME);
	                	 context.getContentResolver().bulkInsert(uriCategory, cvs_categoryList.toArray(cvs_category));
	                }
	                if(user.subscriptionJsonObjectList != null)
	                {
	                	ContentValues[] cvs_subscriptionsArray = new ContentValues[0];
	                	ArrayList<ContentValues> cvs_subscriptionsList = new ArrayList<ContentValues>();
	                	for(SubscriptionJsonObject tpJson  : user.subscriptionJsonObjectList)
	                	{
	                		MyPublication myPublication = tpJson.castToSubscription();
	                		myPublication.userId = user.userId;
	                		// Every subscription from the user object is stored as selected, and
	                		// topics get the same treatment below.
	                		myPublication.isSelect = true;
	                		cvs_subscriptionsList.add(myPublication.getContentValues());
	                	}
	                	Uri uriCategory = Uri.parse(CONTENT_NEWSPLAYPROVIDER + "/" + NewsPlayDBStore.MyPublicationTable.TABLE_NAME);
	                	context.getContentResolver().bulkInsert(uriCategory, cvs_subscriptionsList.toArray(cvs_subscriptionsArray));
	                	Log.i(TAG, "save subscrtion subscriptionList size ="+cvs_subscriptionsList.size());
	                	
	                }
	                
	                if(user.topicPreferenceJsonObjectList != null)
	                {
	                	ContentValues[] cvs_topics = new ContentValues[0];
	                	ArrayList<ContentValues> cvs_topicList = new ArrayList<ContentValues>();
	                	for(TopicPreferenceJsonObject tpJson  : user.topicPreferenceJsonObjectList)
	                	{
	                		MyInterest myinterest = tpJson.castToMyInterest();
	                		myinterest.userId = user.userId;
	                		myinterest.isSelect = true;
	                		cvs_topicList.add(myinterest.getContentValues());
	                	}
	                	Uri uriCategory = Uri.parse(CONTENT_NEWSPLAYPROVIDER + "/" + NewsPlayDBStore.MyInterestTable.TABLE_NAME);
	                	context.getContentResolver().bulkInsert(uriCategory, cvs_topicList.toArray(cvs_topics));
	                }
	                
	                // Runs only after all three bulk inserts have been issued.
	                NewsHelper.refreshNews(context,user.userId,"PLAY_STATE_RELOAD_GREETING");
	                
	                if(handler != null)
	                {
	                	Log.i(TAG, "loading data is done");
	                	handler.sendEmptyMessage(SplashScreenActivity.EVENT_LOAD_DATA_DONE);
	                }
	           
				}
	            catch (Exception e) {
	            	// Only the message is logged. This return still passes through finally, so the
	            	// loading flag is cleared.
	            	Log.e(TAG, "loadDate(): " + e.getMessage());
					return ;
				}
                finally
                {
                	NewsPlayApplication.getInstance().getNewsPlayManager().setLoadingData(false);
                }
			}
		}).start();
	
    	
    }

}
