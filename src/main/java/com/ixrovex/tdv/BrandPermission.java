package com.ixrovex.tdv;

/**
 * The brand's settings and feature switches.
 */
public class BrandPermission {

    /** Sent as X-PFN-Partner-ID and names the partner configuration. */
    public static String partnerId = "kcpq";

    /** The default music theme: assets sting_<theme>.mp3 and loop_<theme>.mp3. */
    public static String music_theme = "head";

    public static boolean hasAdmodPermission() {
        return true;
    }

    public static boolean canCategoryBarFlow() {
        return true;
    }

    /** The opening of the story page; the caller closes body and html. */
    public static String getWebViewStyle() {
        return "<html><head><style type=\"text/css\">"
                + "@font-face {font-family: Poly; src: url(\"file:///android_asset/fonts/Poly-Regular.ttf\")}"
                + "body {font-family: Poly; font-size: 17px; line-height: 1.5; color: #222222; margin: 0 12px;}"
                + "a {color: #1F5FA8;}"
                + "</style></head><body>";
    }
}
