/*
 * A publisher subscription with a name, a code and a paid flag, convertible to the MyPublication
 * model or to a three-key JSONObject. Equality and hashing use only publisherCode and
 * publisherName, so two objects that differ only in paid are equal and collapse to one entry in a
 * HashSet.
 */
package com.ixrovex.tdv.kcpq.json;

import android.util.Log;

import com.ixrovex.tdv.kcpq.model.MyPublication;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionJsonObject
{
  public String publisherName;
  public String publisherCode;
  public boolean paid;

  private static final String TAG = "[TDV]SubscriptionJsonObject";

  public MyPublication castToSubscription() {
    MyPublication s = new MyPublication();
    s.publisherName = this.publisherName;
    s.publisherCode = this.publisherCode;
    s.paid = this.paid;
    return s;
  }

  public JSONObject toJson() {
    JSONObject subcriptionJson = new JSONObject();
    try {
      // A null name or code removes its key under Android's JSONObject.put, while paid is always
      // written.
      subcriptionJson.put("publisherName", publisherName);
      subcriptionJson.put("publisherCode", publisherCode);
      subcriptionJson.put("paid", paid);
    } catch (JSONException e) {
      Log.e(TAG, e.getLocalizedMessage());
    }
    return subcriptionJson;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Combines the two fields with multiplier 31; with both null, the result is 31*(31*1+0)+0 =
    // 961.
    result = prime
        * result
        + ((publisherCode == null) ? 0 : publisherCode.hashCode());
    result = prime
        * result
        + ((publisherName == null) ? 0 : publisherName.hashCode());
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
    // Compares classes with getClass rather than instanceof, so a subclass instance never equals a
    // SubscriptionJsonObject.
    if (getClass() != obj.getClass()) {
      return false;
    }
    SubscriptionJsonObject other = (SubscriptionJsonObject) obj;
    if (publisherCode == null) {
      if (other.publisherCode != null) {
        return false;
      }
    } else if (!publisherCode.equals(other.publisherCode)) {
      return false;
    }
    if (publisherName == null) {
      if (other.publisherName != null) {
        return false;
      }
    } else if (!publisherName.equals(other.publisherName)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "SubscriptionJsonObject{" +
        "publisherName='" + publisherName + '\'' +
        ", publisherCode='" + publisherCode + '\'' +
        ", paid=" + paid +
        '}';
  }
}
