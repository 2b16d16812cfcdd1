/*
 * A topic preference with an id, a name, a numeric score and a category. castToMyInterest turns it
 * into a MyInterest whose priority comes from turnToPriority, and it drops topicId. Equality and
 * hashing use categoryName and topicName only, ignoring topicId and prefScore.
 */
package com.ixrovex.tdv.kcpq.json;

import android.util.Log;

import com.ixrovex.tdv.kcpq.model.MyInterest;
import com.ixrovex.tdv.kcpq.model.MyInterestPriority;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicPreferenceJsonObject {
    public String topicId;
    public String topicName;
    public double prefScore;
    public String categoryName;

    private static final String TAG = "[TDV]TopicPreferenceJsonObject";

    public MyInterest castToMyInterest() {
        MyInterest mi  = new MyInterest();
        mi.topicName = topicName;
        mi.categoryName = categoryName;
        mi.interestPriority = turnToPriority();
        return mi;
    }

    /**
     * Only exact scores map: 1.0 to LOW, 2.0 to MEDIUM and 3.0 to LARGE. Any other value, such as
     * 0, 1.5, 4.0 or NaN, gives NONE.
     */
    public MyInterestPriority turnToPriority() {
        MyInterestPriority priority = MyInterestPriority.NONE;
        if(prefScore == 1.0) {
            priority = MyInterestPriority.LOW;
        } else if(prefScore == 2.0) {
            priority = MyInterestPriority.MEDIUM;
        } else if(prefScore == 3.0) {
            priority = MyInterestPriority.LARGE;
        }
        return priority;
    }

    public JSONObject toJson() {
        JSONObject tpJson = new JSONObject();
        try {
            // A null string drops its key, because Android's JSONObject.put removes the mapping
            // for a null value.
            tpJson.put("topicId", topicId);
            tpJson.put("topicName", topicName);
            // A NaN or infinite prefScore makes put throw a JSONException, which is logged, and
            // categoryName is then never written.
            tpJson.put("prefScore", prefScore);
            tpJson.put("categoryName", categoryName);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return tpJson;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With categoryName "Sports" and topicName null, the hash is 31*(31+"Sports".hashCode()).
        result = prime
                * result
                + ((categoryName == null) ? 0 : categoryName.hashCode());
        result = prime * result
                + ((topicName == null) ? 0 : topicName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares classes with getClass, so instances of a subclass never equal an instance of
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        TopicPreferenceJsonObject other = (TopicPreferenceJsonObject) obj;
        if (categoryName == null) {
            if (other.categoryName != null) {
                return false;
            }
        } else if (!categoryName.equals(other.categoryName)) {
            return false;
        }
        if (topicName == null) {
            if (other.topicName != null) {
                return false;
            }
        } else if (!topicName.equals(other.topicName)) {
            return false;
        }
        return true;
    }


}
