/*
 * WebView subclass whose constructors all build the view on an adjusted context. On API levels 21
 * and 22 they use a configuration context created from an empty Configuration. On every other
 * level they use the caller's context unchanged.
 */
package com.sydarex.magic.card.battle.game;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {
    public LollipopFixedWebView(Context context) {
        super(getFixedContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs,
                   int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    static private Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22){
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
