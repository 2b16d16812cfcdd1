/*
 * Mirrors a user record parsed from JSON and converts it two ways: castToUser copies its fields
 * onto a User model, and toJsonObject builds the outgoing JSON. The two directions are not
 * symmetric. toJsonObject fills most sections from helper classes keyed by userId rather than from
 * the fields. It also uses several list and object fields only as switches that decide whether a
 * section is included.
 */
package com.ixrovex.tdv.kcpq.json;

import android.util.Log;

import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.utils.CategoryHelper;
import com.ixrovex.tdv.kcpq.utils.DeviceHelper;
import com.ixrovex.tdv.kcpq.utils.LocationHelper;
import com.ixrovex.tdv.kcpq.utils.MyInterestHelper;
import com.ixrovex.tdv.kcpq.utils.MyNotificationHelper;
import com.ixrovex.tdv.kcpq.utils.MyPublicationHelper;
import com.ixrovex.tdv.kcpq.utils.StringUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class UserJsonObject {

    private final static String TAG = "[TDV]UserJsonObject";

    public String userId;

    public String userName;

    public LocationJsonObject homeLocation;

    public LocationJsonObject workLocation;

    public DeviceInfoJsonObject deviceInfo;

    public List<CategoryPreferenceJsonObject> categoryPreferencesJsonObjectList;

    public List<TopicPreferenceJsonObject> topicPreferenceJsonObjectList;

    public List<SubscriptionJsonObject> subscriptionJsonObjectList;

    public JSONObject notificationPreference;

    public String externalId;

    public boolean paidSubscriber;

    public String gcmRegistrationID;

    /**
     * Returns null when StringUtils.isEmpty reports userId empty. Otherwise it returns a User
     * holding the same list, location and JSONObject references, so a later change made through
     * either object is seen by both.
     */
    public User castToUser() {
        User user = null;
        if (!StringUtils.isEmpty(this.userId)) {
            user = new User();

            user.userId = this.userId;
            user.userName = this.userName;
            user.homeLocation = this.homeLocation;
            user.workLocation = this.workLocation;

            user.deviceInfo = this.deviceInfo;
            user.categoryPreferencesJsonObjectList = this.categoryPreferencesJsonObjectList;
            user.topicPreferenceJsonObjectList = this.topicPreferenceJsonObjectList;
            user.subscriptionJsonObjectList = this.subscriptionJsonObjectList;
            user.notificationPreference = this.notificationPreference;
            user.externalId = this.externalId;
            user.paidSubscriber = this.paidSubscriber;
            user.gcmRegistrationID = this.gcmRegistrationID;
        }

        return user;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The id is nested, so userId "u1" is written as {"userId":{"id":"u1"}}, unlike the
            // flat userName.
            JSONObject userIdJsonObject = new JSONObject();
            userIdJsonObject.put("id", this.userId);
            jsonObject.put("userId", userIdJsonObject);
            jsonObject.put("userName", this.userName);
            // Location and device data come from the helpers, not from the homeLocation,
            // workLocation and deviceInfo fields.
            jsonObject.put("homeLocation", LocationHelper.getHomeJsonObject());
            jsonObject.put("workLocation", LocationHelper.getWorkJsonObject());
            jsonObject.put("deviceInfo", DeviceHelper.getDeviceInfo().toJsonObject());
            jsonObject.put("categoryPreferences", CategoryHelper.getCategoryByUser(this.userId));

            // The field only decides whether topics are sent, and their content is looked up by
            // userId. Putting null removes the key, so a null field leaves topicPreferences
            // absent. The same holds for subscriptions and notificationPreferences below.
            if (this.topicPreferenceJsonObjectList != null) {
                jsonObject.put("topicPreferences", MyInterestHelper.getTopicsByUser(this.userId));
            } else {
                jsonObject.put("topicPreferences", null);
            }

            // Written as the strings "true" or "false", not as a JSON boolean.
            if(this.paidSubscriber){
                jsonObject.put("paidSubscriber", "true");
            } else {
                jsonObject.put("paidSubscriber", "false");
            }

            if (this.subscriptionJsonObjectList != null) {
                jsonObject.put("subscriptions", MyPublicationHelper.getSubscriptionByUser(this.userId));
            } else {
                jsonObject.put("subscriptions", null);
            }

            if (this.notificationPreference != null) {
                jsonObject.put("notificationPreferences", MyNotificationHelper.getNotificationPreferencesByUser(this.userId));
            } else {
                jsonObject.put("notificationPreferences", null);
            }

            if(this.gcmRegistrationID != null){
                jsonObject.put("gcmRegistrationID", this.gcmRegistrationID);
            } else {
                jsonObject.put("gcmRegistrationID", this.gcmRegistrationID);
            }

        } catch (Exception e) {
            // Any exception, including one thrown by a helper, is only logged, and the object is
            // returned with whatever keys were added before the failure.
            Log.e(TAG, e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing UserJsonObject to be created.
     */
    public class NotificationPreference {

        public boolean dailyEmail;

        public boolean weeklyEmail;

        public String dayOfWeek;

        public Date timeOfDay;

        public String emailAddress;

    }

}
