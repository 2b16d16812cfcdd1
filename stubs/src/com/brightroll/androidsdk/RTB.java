/* Stand-in for the BrightRoll SDK's RTB targeting (not served by any registry): it keeps what is set. */
package com.brightroll.androidsdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RTB {

    public final Map<String, Object> targeting = new HashMap<String, Object>();

    public static void init(Context context) {
    }

    public void setAppUrl(String url) { targeting.put("appUrl", url); }
    public void setAppName(String name) { targeting.put("appName", name); }
    public void setHasPrivacyPolicy(boolean has) { targeting.put("privacyPolicy", has); }
    public void setPaid(boolean paid) { targeting.put("paid", paid); }
    public void setAppCategories(String[] categories) { targeting.put("appCategories", categories); }
    public void setSectionCategories(String[] categories) { targeting.put("sectionCategories", categories); }
    public void setPageCategories(String[] categories) { targeting.put("pageCategories", categories); }
    public void setContentLanguage(String language) { targeting.put("language", language); }
    public void setUserCity(String city) { targeting.put("city", city); }
    public void setUserCountry(String country) { targeting.put("country", country); }
    public void setUserRegion(String region) { targeting.put("region", region); }
    public void setUserZip(String zip) { targeting.put("zip", zip); }
}
