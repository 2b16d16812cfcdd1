/*
 * A category preference with id, name and score that converts either to the CategoryPreference
 * model, which gets all three fields, or to JSON.
 */
package com.ixrovex.tdv.kcpq.json;

import android.util.Log;

import com.ixrovex.tdv.kcpq.model.CategoryPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryPreferenceJsonObject {
    public String categoryId;
    public String categoryName;
    public double categoryScore;

    private static final String TAG = "[TDV]CategoryPreferenceJsonObject";

    public CategoryPreference castToCategoryPreference() {
        CategoryPreference cp = new CategoryPreference();
        cp.categoryId = this.categoryId;
        cp.categoryName = this.categoryName;
        cp.categoryScore = this.categoryScore;
        return cp;
    }

    public JSONObject toJson() {
        // The JSON carries only categoryName and categoryScore; categoryId is left out.
        JSONObject categoryJson = new JSONObject();

        try {
            categoryJson.put("categoryName", categoryName);
            // JSONObject rejects a NaN or infinite score with a JSONException, which is logged and
            // leaves the object holding only the name.
            categoryJson.put("categoryScore", categoryScore);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return categoryJson;
    }
}
