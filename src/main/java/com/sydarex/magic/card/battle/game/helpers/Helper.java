/*
 * Static helpers an activity calls to size its WebView to the display, expire the WebView's
 * cookies for a domain, copy text to the clipboard and open the app's store listing. The methods
 * share no state, so each call stands alone and none must come before another.
 */
package com.sydarex.magic.card.battle.game.helpers;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

public class Helper {

    /**
     * Sizes the WebView for a 1024x640 game page on the activity's display.
     */
    public static void setScaleByWebView(Activity activity, WebView webView) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        // scale relative to a 640px-high layout
        Double scale = width / (640.0 * width / height);
        ViewGroup.LayoutParams pars = webView.getLayoutParams();
        pars.width = (int)(scale * 1024.0) - 4;
        webView.setLayoutParams(pars);
        Double initial = 100.0 * scale;
        webView.setPadding(0, 0, 0, 0);
        // The initial scale is a percentage, and intValue truncates 168.75 to 168.
        webView.setInitialScale(initial.intValue());
    }

    /**
     * Expires every cookie the WebView holds for the domain.
     */
    public static void clearCookiesForDomain(Context context, String domain) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(domain);
        // No cookies means nothing to expire, and the flush is skipped.
        if (cookies == null) return;
        for (String cookie : cookies.split(";")) {
            // Trimming strips the space that follows each ";" in the cookie header.
            String name = cookie.split("=")[0].trim();
            cookieManager.setCookie(domain, name + "=; Max-Age=0");
        }
        // Flush writes the expired cookies to persistent storage.
        cookieManager.flush();
    }

    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text serves as both the clip's label and its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /**
     * Opens the app's store listing.
     */
    public static void openStoreListing(Activity activity) {
        //go to market
        final String appPackageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
