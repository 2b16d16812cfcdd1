/*
 * Holds one user action on an item and serializes it into an org.json object whose keys match the
 * field names, writing an explicit JSON null when the action value is missing.
 */
package com.ixrovex.tdv.kcpq.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActionJson {

	String userId;

	String itemId;

	String itemType;

	String actionType;

	String actionValue;

	long timeStamp;

	public UserActionJson(String userId, String itemId, String itemType,
			String actionType, String actionValue, long timeStamp) {
		this.userId = userId;
		this.itemId = itemId;
		this.itemType = itemType;
		this.actionType = actionType;
		this.actionValue = actionValue;
		this.timeStamp = timeStamp;
	}

	public JSONObject toJson() {

		JSONObject jsonObject = new JSONObject();

		try {

			jsonObject.put("userId", userId);

			jsonObject.put("itemId", itemId);

			jsonObject.put("itemType", itemType);

			jsonObject.put("actionType", actionType);

			// TextUtils.isEmpty is true for both null and "", so either becomes JSONObject.NULL;
			// putting a plain null would remove the key instead of writing null.
			if (TextUtils.isEmpty(actionValue)) {
				jsonObject.put("actionValue", JSONObject.NULL);
			} else {
				jsonObject.put("actionValue", actionValue);
			}

			jsonObject.put("timeStamp", timeStamp);

		} catch (JSONException e) {

			e.printStackTrace();

			// Callers get null rather than a partly built object when any put fails.
			return null;

		}

		return jsonObject;

	}

}
