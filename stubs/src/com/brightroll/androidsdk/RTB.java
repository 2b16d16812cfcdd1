/* Stand-in for the BrightRoll SDK's RTB targeting (not served by any registry): no ad server is reached, so nothing is kept. */
package com.brightroll.androidsdk;

import android.content.Context;

public class RTB {

    public static void init(Context context) {
    }

    public void setAppUrl(String url) { }
    public void setAppName(String name) { }
    public void setHasPrivacyPolicy(boolean has) { }
    public void setPaid(boolean paid) { }
    public void setAppCategories(String[] categories) { }
    public void setSectionCategories(String[] categories) { }
    public void setPageCategories(String[] categories) { }
    public void setContentLanguage(String language) { }
    public void setUserCity(String city) { }
    public void setUserCountry(String country) { }
    public void setUserRegion(String region) { }
    public void setUserZip(String zip) { }
}
